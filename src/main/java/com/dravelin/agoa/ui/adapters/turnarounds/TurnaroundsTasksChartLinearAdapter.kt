/*
 * Draws a turnaround's tasks as a horizontal time chart in a list, with a header row followed by
 * one row per filtered task. setList works out a shared time window from all tasks, rounded out to
 * quarter hours and capped at 15 minutes after the turnaround's getAd() date. It stores that
 * window's length in minutes (mDiff) and a pixel width (mWidth) for it. Row views read these
 * fields when bound, so setList must run before any row is shown. Punctual tasks get a single mark
 * at their start offset, and other tasks get a bar covering their duration.
 */
package com.dravelin.agoa.ui.adapters.turnarounds

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.RelativeLayout
import com.dravelin.agoa.R
import com.dravelin.agoa.data.model.Task
import com.dravelin.agoa.data.model.Turnaround
import com.dravelin.agoa.ui.widgets.TrmChartWidget
import com.dravelin.agoa.utils.TrmDateUtils
import com.dravelin.agoa.utils.TrmUtils
import java.util.Date
import java.util.concurrent.TimeUnit

class TurnaroundsTasksChartLinearAdapter(
    private val mContext: Context,
    private val mClickListener: ((Task) -> Unit)
) : BaseAdapter() {

    var mList: List<Task> = ArrayList()
    var mBeginning = Date()
    var mEnd = Date()
    var mDiff: Int = 0
    var mTurnaround: Turnaround? = null

    fun setList(turnaround: Turnaround, filter: Int) {
        mTurnaround = turnaround
        // Number of 15-minute slots that fill one screen width; tablets show twice as much time
        // per screen.
        val quarters = if (TrmUtils.isTablet(mContext)) 8 else 4
        // The window starts at the earliest task start rounded down to a quarter; with no tasks it
        // falls back to the current time.
        mBeginning = TrmDateUtils.roundToPreviousQuarter(turnaround.getAllTasks().sortedBy { it.beginningDate() }.firstOrNull()?.beginningDate()
            ?: Date())

        // Sorting by end date and taking the last task gives the latest end, rounded up to a
        // quarter.
        mEnd = TrmDateUtils.roundToNextQuarter(turnaround.getAllTasks().sortedBy { it.endDate(turnaround) }.lastOrNull()?.endDate(turnaround) ?: Date())
        turnaround.getAd()?.let {
            // Time after 15 minutes past getAd() is cut off the chart.
            if (mEnd.after(TrmDateUtils.addMinutes(it, 15))) {
                mEnd = TrmDateUtils.addMinutes(it, 15)
            }
        }

        mDiff = calculateX(mBeginning, mEnd)
        // Scales the chart so that each screen width holds `quarters` slots, e.g. a 10:00–12:00
        // window is 120 minutes, 120/15/4 = 2, so on a phone it is twice the screen width.
        mWidth = (TrmUtils.getScreenWidth(mContext) * (TrmDateUtils.getDateDiff(mBeginning, mEnd, TimeUnit.MINUTES).toDouble() / 15 / quarters)).toInt()
        // The rows come from the filtered tasks while the window comes from all tasks, so changing
        // the filter keeps the time scale unchanged.
        mList = turnaround.getFilteredTasks(filter)
        notifyDataSetChanged()
    }

    var mWidth: Int = 0

    /**
     * convertView is ignored, so every call inflates a new row.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return if (position == 0) {
            HeaderView(mContext).apply { bind() }
        } else if (getItem(position).isPunctual) {
            PunctualView(mContext).apply { bind(getItem(position)) }
        } else {
            DurationView(mContext).apply { bind(getItem(position)) }
        }
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        // The extra row is the header.
        return mList.size + 1
    }

    // Row 0 is the header, so task rows are shifted by one.
    override fun getItem(position: Int): Task {
        return mList[position - 1]
    }

    /**
     * Returns whole minutes between the dates; rows use it both as an offset from mBeginning and
     * as a duration.
     */
    private fun calculateX(begin: Date, end: Date): Int {
        return TrmDateUtils.getDateDiff(begin, end, TimeUnit.MINUTES).toInt()
    }

    inner class PunctualView(context: Context) : RelativeLayout(context) {

        private val chart by lazy { findViewById<TrmChartWidget>(R.id.chart) }

        init {
            val inflater = LayoutInflater.from(mContext)
            inflater.inflate(R.layout.adapter_turnaround_details_chart, this, true)
        }

        fun bind(task: Task) {
            // Gives the widget the pixel width and the minute span so it can map minutes to
            // pixels.
            chart.setMaxDuration(mWidth, mDiff)
            val start = calculateX(mBeginning, task.beginDate())

            // A punctual task has one position only, so its start offset is passed as the end
            // mark.
            chart.setEnd(start)
            chart.showTask(task)

            chart.mProgress1.setOnClickListener {
                mClickListener.invoke(task)
            }
            chart.mLabel.setOnClickListener {
                mClickListener.invoke(task)
            }
        }
    }

    inner class DurationView(context: Context) : RelativeLayout(context) {

        private val chart by lazy { findViewById<TrmChartWidget>(R.id.chart) }

        init {
            val inflater = LayoutInflater.from(mContext)
            inflater.inflate(R.layout.adapter_turnaround_details_chart, this, true)
        }

        fun bind(task: Task) {

            chart.setMaxDuration(mWidth, mDiff)
            val start = calculateX(mBeginning, task.beginDate())
            // This is the task's length, not an offset from mBeginning, e.g. a 10:30–10:50 task in
            // a window starting at 10:00 gives start 30 and end 20.
            val end = calculateX(begin = task.beginDate(), end = task.endDate(mTurnaround))

            chart.setProgress(start, end)
            chart.showTask(task)

            chart.mProgress1.setOnClickListener {
                mClickListener.invoke(task)
            }
            chart.mProgress2.setOnClickListener {
                mClickListener.invoke(task)
            }
            chart.mLabel.setOnClickListener {
                mClickListener.invoke(task)
            }
        }
    }

    inner class HeaderView(context: Context) : RelativeLayout(context) {

        init {
            val inflater = LayoutInflater.from(mContext)
            inflater.inflate(R.layout.adapter_turnaround_details_chart_header, this, true)
        }

        /**
         * The header layout is static, so there is nothing to bind.
         */
        fun bind() {

        }
    }
}
