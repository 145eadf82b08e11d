/*
 * Shows a turnaround's timings as rows, each putting a formatted hour in the left widget for
 * departures or in the right widget otherwise. A line of delay codes appears when any exist.
 * setTimings copies the timings in their sortedTimings order and redraws every row.
 */
package com.dravelin.agoa.ui.adapters.turnaround

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dravelin.agoa.R
import com.dravelin.agoa.data.model.Timing
import com.dravelin.agoa.data.model.Timings
import com.dravelin.agoa.ui.widgets.TrmFlightTimingWidget
import com.dravelin.agoa.utils.TrmDateUtils
import com.dravelin.agoa.utils.gone
import com.dravelin.agoa.utils.invisible
import com.dravelin.agoa.utils.visible

class TimingsAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    ///////////////////////
    //region Components  //
    ///////////////////////

    ///////////////////////
    //endregion          //
    ///////////////////////

    ////////////////////
    //region Members  //
    ////////////////////

    private val list = mutableListOf<Timing>()

    ////////////////////
    //endregion       //
    ////////////////////

    ////////////////////////
    //region Initialize  //
    ////////////////////////

    fun setTimings(data: Timings) {
        list.clear()
        // Rows follow sortedTimings order; the list is refilled in place rather than replaced.
        list.addAll(data.sortedTimings)
        notifyDataSetChanged()
    }

    //endregion
    ////////////////////////

    ///////////////////
    //region Views   //
    ///////////////////

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.adapter_timing, parent, false)
        return TimingView(view)
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as TimingView).bind(list[position])
    }


    inner class TimingView(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val left: TrmFlightTimingWidget = itemView.findViewById(R.id.left)
        private val right: TrmFlightTimingWidget = itemView.findViewById(R.id.right)
        private val delays: TextView = itemView.findViewById(R.id.delays)

        fun bind(timing: Timing) {

            // Both widgets are touched on every bind, one filled and shown, the other hidden, so a
            // recycled row never shows a stale value on the other side.
            if (timing.isDeparture()) {
                set(left, timing, right)
            } else {
                set(right, timing, left)
            }

            setDelays(timing)
        }

        /**
         * Fills the chosen widget with the label and the hour from TrmDateUtils.formatHour, then
         * hides the other one with invisible(), while the delays line below uses gone().
         */
        private fun set(
            view: TrmFlightTimingWidget,
            timing: Timing,
            other: TrmFlightTimingWidget
        ) {
            view.setLabel(timing.label)
            view.setValue(TrmDateUtils.formatHour(timing.value))
            view.visible()
            other.invisible()
        }

        private fun setDelays(timing: Timing) {
            // Null or empty delay codes hide the line entirely; otherwise getDelaysFormatted is
            // placed into the dl_with_attr string.
            if (!timing.delayCodes.isNullOrEmpty()) {
                delays.visible()
                delays.text =
                    String.format(delays.context.getString(R.string.dl_with_attr), timing.getDelaysFormatted())
            } else {
                delays.gone()
            }
        }

    }

//endregion
///////////////////
}
