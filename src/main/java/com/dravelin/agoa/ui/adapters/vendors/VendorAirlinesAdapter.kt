/*
 * Shows a fixed list of airlines as a row of items, each with its ICAO code as the label and an
 * image picked by the injected business presenter from the IATA code. The list is set once in the
 * constructor and never changed here. The presenter is filled by the application component in
 * init, so it is ready before any row binds.
 */
package com.dravelin.agoa.ui.adapters.vendors

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.dravelin.agoa.R
import com.dravelin.agoa.core.TrmApplication
import com.dravelin.agoa.data.model.TaskAircraftAirline
import com.dravelin.agoa.presenters.BusinessPresenter
import com.dravelin.agoa.utils.TrmUtils
import javax.inject.Inject

class VendorAirlinesAdapter(private val mContext: Context, private val mAirlines: List<TaskAircraftAirline>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    @Inject
    lateinit var mBusinessPresenter: BusinessPresenter

    init {
        // Fills mBusinessPresenter; bind calls it, so this must run before the first row binds.
        TrmApplication.component.inject(this)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return AirlineView(LayoutInflater.from(mContext).inflate(R.layout.adapter_vendor_airline, parent, false))
    }

    override fun getItemCount(): Int {
        return mAirlines.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AirlineView) {
            // Only AirlineView holders are created, so this check passes for every row.
            holder.bind(mAirlines[position])
        }
    }


    /**
     * Inner so bind can reach the adapter's mContext and mBusinessPresenter.
     */
    inner class AirlineView(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val name: TextView = itemView.findViewById(R.id.name)
        val image: AppCompatImageView = itemView.findViewById(R.id.image)

        fun bind(airline: TaskAircraftAirline) {
            // The label uses the ICAO code, but the image lookup below uses the IATA code of the
            // same airline.
            name.text = airline.icaoCode
            TrmUtils.displayImage(mContext, mBusinessPresenter.getCompanyLogo(airline.iataCode), image)
        }
    }

}
