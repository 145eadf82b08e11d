/*
 * Lists airports in a RecyclerView and passes a tapped row's airport to the click callback. Each
 * row shows the IATA code, the city and a round country flag. The application component injects
 * the business presenter when the adapter is built, and each row bind uses it to look up the flag.
 * setList replaces the data and redraws every row.
 */
package com.dravelin.agoa.ui.adapters.substations

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.dravelin.agoa.R
import com.dravelin.agoa.core.TrmApplication
import com.dravelin.agoa.data.model.Airport
import com.dravelin.agoa.presenters.BusinessPresenter
import com.dravelin.agoa.utils.TrmUtils

import javax.inject.Inject

class SubstationsListAdapter(private val mContext: Context, private val mClickListener:(airport: Airport)->Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    //////////////////////
    //region Components //
    //////////////////////

    init {
        // Runs at construction, so mBusinessPresenter is set before any row is bound; reading an
        // uninjected lateinit in bind would throw.
        TrmApplication.component.inject(this)
    }

    @Inject
    lateinit var mBusinessPresenter: BusinessPresenter

    //endregion
    //////////////////////

    ////////////////////
    //region Members //
    ////////////////////

    private var mList: List<Airport> = mutableListOf()

    //endregion
    ////////////////////

    //////////////////////
    //region Initialize //
    //////////////////////

    fun setList(list: List<Airport>) {
        // Keeps the caller's list itself; the adapter reads it again at every bind and every
        // click.
        this.mList = list
        notifyDataSetChanged()
    }

    //endregion
    //////////////////////

    //////////////////
    //region Views //
    //////////////////

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.adapter_substation, parent, false)
        return SubstationView(view)
    }

    override fun getItemCount() = mList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as SubstationView).bind(mList[position])
        // The listener is set anew on every bind and reads mList with the position captured then,
        // so a recycled row reports the airport it now shows.
        holder.itemView.setOnClickListener {
            mClickListener(mList[position])
        }
    }


    inner class SubstationView(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val name: TextView = itemView.findViewById(R.id.name)
        val description: TextView = itemView.findViewById(R.id.description)
        val image: AppCompatImageView = itemView.findViewById(R.id.image)

        fun bind(airport: Airport) {
            name.text = airport.iataCode
            description.text = airport.city
            // The flag image comes from the presenter by the airport's country and is cropped to a
            // circle.
            TrmUtils.displayImage(mContext, mBusinessPresenter.getFlag(airport.country),image, TrmUtils.getCircleTransformation())
        }

    }

    //endregion
    //////////////////

}
