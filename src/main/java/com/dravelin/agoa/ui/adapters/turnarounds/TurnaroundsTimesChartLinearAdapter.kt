/*
 * Builds a list of time labels at 15-minute steps that span all of a turnaround's tasks, for a
 * horizontal time chart. setList computes the time range and a fixed label width from the screen
 * width. getView then creates a TimeView for each date, and that view takes the width set by
 * setList. So setList must run before views are created.
 */
package com.dravelin.agoa.ui.adapters.turnarounds

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.dravelin.agoa.R
import com.dravelin.agoa.data.model.Task
import com.dravelin.agoa.data.model.Turnaround
import com.dravelin.agoa.utils.TrmDateUtils
import com.dravelin.agoa.utils.TrmUtils

import java.util.Date

class TurnaroundsTimesChartLinearAdapter constructor(private val mContext: Context) : BaseAdapter() {

    var mList: List<Date> = ArrayList()
    var mWidth: Int = 0

    // Builds one slot per quarter hour, from the earliest task start to the latest task end
    fun setList(turnaround: Turnaround, list: List<Task>) {
        val step = 15
        val numberOfTime = if (TrmUtils.isTablet(mContext)) 8 else 4
        // An empty task list falls back to the current time for both the start and the end.
        var dateStart: Date = list.sortedBy { task -> task.beginningDate() }.firstOrNull()?.beginningDate() ?: Date()
        dateStart = TrmDateUtils.roundToPreviousQuarter(dateStart)
        val dateEnd: Date = TrmDateUtils.roundToNextQuarter(list.sortedBy { task -> task.endDate(turnaround) }.lastOrNull()?.endDate(turnaround) ?: Date())
        val newList: MutableList<Date> = ArrayList()
        // With a start of 09:00 and an end of 10:30, the loop adds 09:00 through 10:15, six slots,
        // because the end is excluded by the strict check.
        while (dateStart < dateEnd) {
            newList.add(dateStart)
            dateStart = TrmDateUtils.addMinutes(dateStart, step)
        }
        mList = newList
        // Integer division splits the screen into 4 labels on phones and 8 on tablets; a 1080 px
        // screen gives 270 px per phone label.
        mWidth = TrmUtils.getScreenWidth(mContext) / numberOfTime
        notifyDataSetChanged()
    }

    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        // The recycled view argument is ignored, so each call builds and inflates a fresh
        // TimeView.
        val timeView = TimeView (mContext)
        timeView.bind(getItem(position))
        return timeView
    }

    override fun getCount(): Int {
        return mList.size
    }

    override fun getItem(pos: Int): Date {
        return mList[pos]
    }

    override fun getItemId(pos: Int): Long {
        return pos.toLong()
    }

    inner class TimeView (context: Context) : RelativeLayout(context) {
        /**
         * Lazy, because this property is initialised before the init block inflates the layout,
         * and an eager lookup would run first.
         */
        private val text by lazy { findViewById<TextView>(R.id.text)}

        init {
            LayoutInflater.from(mContext).inflate(R.layout.adapter_turnaround_details_chart_time, this, true)
            this.layoutParams = LinearLayout.LayoutParams(mWidth, LinearLayout.LayoutParams.MATCH_PARENT)
        }

        fun bind(date: Date) {
            text.text = TrmDateUtils.formatHour(date)
        }
    }
}
