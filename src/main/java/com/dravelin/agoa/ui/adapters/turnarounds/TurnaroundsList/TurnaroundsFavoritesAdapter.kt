/*
 * Mixes turnarounds of every state in one RecyclerView by giving each row a view type from its
 * state and inflating a matching layout and holder for that type. RecyclerView calls
 * getItemViewType, then onCreateViewHolder with that type, then onBindViewHolder, which binds the
 * turnaround, the shared date and the injected BusinessPresenter and attaches tap and long-press
 * callbacks.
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

class TurnaroundsFavoritesAdapter(private var mList: MutableList<Turnaround>,
                                  private var mDate: Date,
                                  private val mClickListener:(Turnaround) -> Unit,
                                  private val mLongClickListener: (Turnaround) -> Boolean): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    @Inject
    lateinit var mBusinessPresenter: BusinessPresenter

    /**
     * View-type codes shared by getItemViewType and onCreateViewHolder; they only need to be
     * distinct from each other.
     */
    private val VIEWTYPE_PROGRESS = 1
    private val VIEWTYPE_INCOMING = 2
    private val VIEWTYPE_COMPLETED = 3
    private val VIEWTYPE_CANCELED = 4

    init {
        TrmApplication.component.inject(this)
    }

    override fun getItemCount(): Int {
        return this.mList.size
    }

    override fun getItemViewType(position: Int): Int {
        // Checks run in order and the first true one wins: a turnaround that is both completed and
        // canceled gets VIEWTYPE_COMPLETED (3), and one that is none of completed, canceled or in
        // progress falls through to VIEWTYPE_INCOMING (2).
        return if (this.mList[position].isCompleted()) {
            this.VIEWTYPE_COMPLETED
        } else if (this.mList[position].isCanceled()) {
            this.VIEWTYPE_CANCELED
        } else if (this.mList[position].isInProgress()) {
            this.VIEWTYPE_PROGRESS
        } else {
            this.VIEWTYPE_INCOMING
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == VIEWTYPE_PROGRESS) {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.adapter_turnaround_progress,parent,false)
            return ProgressTurnaroundView(v)
        } else if (viewType == VIEWTYPE_INCOMING) {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.adapter_turnaround_incoming,parent,false)
            return IncomingTurnaroundView(v)
        } else if (viewType == VIEWTYPE_COMPLETED) {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.adapter_turnaround_departed,parent,false)
            return DepartedTurnaroundView(v)
        } else {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.adapter_turnaround_canceled,parent,false)
            return CanceledTurnaroundView(v)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // One check on TurnaroundView covers whichever holder was created; a holder that is not
        // one is left unbound.
        if (holder is TurnaroundView) {
            val turn = this.mList[position]
            holder.bind(turn, this.mDate, mBusinessPresenter)
            holder.itemView.setOnClickListener { mClickListener(turn) }
            holder.itemView.setOnLongClickListener { mLongClickListener(turn) }
        }
    }

}
