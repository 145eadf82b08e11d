/*
 * Presents turnarounds in a RecyclerView through IncomingTurnaroundView holders built from the
 * incoming layout. The item count follows the live size of the list passed in, and each bind gives
 * the holder the turnaround at that position, the shared date and a BusinessPresenter injected
 * during construction, then wires tap and long-press callbacks for that turnaround.
 */
package com.dravelin.agoa.ui.adapters.turnarounds.TurnaroundsList

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dravelin.agoa.R
import com.dravelin.agoa.core.TrmApplication
import com.dravelin.agoa.data.model.Turnaround
import com.dravelin.agoa.presenters.BusinessPresenter

import java.util.Date

import javax.inject.Inject

class TurnaroundsIncommingAdapter(private var mList: MutableList<Turnaround>,
                                  private var mDate: Date,
                                  private val mClickListener:(Turnaround) -> Unit,
                                  private val mLongClickListener: (Turnaround) -> Boolean): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    @Inject
    lateinit var mBusinessPresenter: BusinessPresenter

    init {
        TrmApplication.component.inject(this)
    }

    override fun getItemCount(): Int {
        // Reads the current size of the caller's list, so its changes show once RecyclerView is
        // notified of them.
        return this.mList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.adapter_turnaround_incoming,parent,false)
        return IncomingTurnaroundView(v)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is IncomingTurnaroundView) {
            val turn = this.mList[position]
            holder.bind(turn, this.mDate, mBusinessPresenter)
            holder.itemView.setOnClickListener { mClickListener(turn) }
            holder.itemView.setOnLongClickListener { mLongClickListener(turn) }
        }
    }

}
