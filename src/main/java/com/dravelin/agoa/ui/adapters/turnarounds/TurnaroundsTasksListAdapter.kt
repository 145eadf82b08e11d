/*
 * Shows a turnaround's tasks as RecyclerView rows, with an extra header row first on tablets.
 * setList replaces the data and redraws every row. getItemViewType, getItemCount and getItem all
 * shift positions by one when the device is a tablet, so they must agree on that offset. Each
 * TaskView keeps the last bound Task in mTask, so its helper methods read that task and its
 * listeners pass it back to the caller-supplied lambdas. Timing labels and colours compare planned
 * times with actual times, and all per-row state is reset on every bind so recycled rows show no
 * leftovers.
 */
package com.dravelin.agoa.ui.adapters.turnarounds

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dravelin.agoa.R
import com.dravelin.agoa.core.TrmApplication
import com.dravelin.agoa.data.model.Task
import com.dravelin.agoa.presenters.BusinessPresenter
import com.dravelin.agoa.utils.TrmDateUtils
import com.dravelin.agoa.utils.invisible
import com.dravelin.agoa.utils.visible
import com.dravelin.agoa.utils.visibleOrInvisible
import com.dravelin.agoa.utils.TrmUtils

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import ru.nikartm.support.ImageBadgeView

class TurnaroundsTasksListAdapter constructor(
    private val mContext: Context,
    private val mClickListener: (Task) -> Unit,
    private val mCommentsClickListener: (Task) -> Unit,
    private val mApplicableClickListener: (Task) -> Unit,
    private val mStartEndClickListener: (Task) -> Unit
) : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

    /**
     * Filled by the injection call in init, which must run before any bind reads the logo through
     * it.
     */
    @Inject lateinit var mBusinessPresenter: BusinessPresenter
    private var mList: List<Task> = ArrayList()
    /**
     * Fixed at construction, so the header offset never changes for the adapter's lifetime.
     */
    private val mTablet: Boolean
    private val VIEWTYPE_ITEM = 1
    private val VIEWTYPE_HEADER = 0

    init {
        TrmApplication.component.inject(this)
        mTablet = TrmUtils.isTablet(mContext)
    }

    fun setList(list: List<Task>) {
        // Copies the caller's list, so later changes to the original do not reach the adapter
        // until setList is called again.
        mList = list.toMutableList()
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // Only position 0 on a tablet is a header; on phones every position is a task.
        if (mTablet && position == 0) return VIEWTYPE_HEADER
        return VIEWTYPE_ITEM
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        if (viewType == VIEWTYPE_ITEM) {
            val view: View = LayoutInflater.from(mContext).inflate(R.layout.adapter_turnaround_details_list, parent, false)
            return TaskView(view)
        } else {
            val view: View = LayoutInflater.from(mContext).inflate(R.layout.adapter_turnaround_details_header, parent, false)
            return HeaderView(view)
        }
    }

    // On tablets the first row is a header, so it is counted on top of the tasks
    override fun getItemCount(): Int {
        return mList.size + (if (mTablet) 1 else 0)
    }

    /**
     * Header holders are left as inflated and receive no data.
     */
    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        if (holder is TaskView) {
            holder.bind(getItem(position))
        }
    }

    private fun getItem(position: Int): Task {
        // On a tablet, position 1 maps to mList[0] because position 0 is the header.
        return mList[position - (if (mTablet) 1 else 0)]
    }

    inner class HeaderView(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView)

    inner class TaskView(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        val infos: View
        val image: AppCompatImageView
        val name: TextView
        val state: TextView
        val statusDot: AppCompatImageView
        val comments: ImageBadgeView
        /**
         * These six views are nullable, and every use goes through ?. or a null check, so a row
         * layout without them still binds.
         */
        val start: TextView?
        val end: TextView?
        val process: TextView?
        val startResult: TextView?
        val endResult: TextView?
        val processResult: TextView?
        lateinit var mTask: Task

        init {
            infos = itemView.findViewById(R.id.infos)
            image = itemView.findViewById(R.id.image)
            name = itemView.findViewById(R.id.name)
            state = itemView.findViewById(R.id.state)
            statusDot = itemView.findViewById(R.id.status_dot)
            comments = itemView.findViewById(R.id.comments)
            start = itemView.findViewById(R.id.start)
            startResult = itemView.findViewById(R.id.startResult)
            end = itemView.findViewById(R.id.end)
            endResult = itemView.findViewById(R.id.endResult)
            process = itemView.findViewById(R.id.process)
            processResult = itemView.findViewById(R.id.processResult)
        }

        fun getApplicableLabel(): Int {
            // Returns the label of the opposite state: an applicable task gets not_applicable, and
            // a not-applicable task gets applicable.
            return if (mTask.isApplicable) R.string.not_applicable else R.string.applicable
        }

        fun canStart(): Boolean {
            // True only for an applicable task that is not yet completed.
            return mTask.isApplicable && !mTask.isCompleted()
        }

        fun getStartLabel(): Int {
            // Shows finish once the task reports that it can be finished, and start otherwise.
            return if (mTask.canBeFinished()) R.string.finish else R.string.start
        }

        fun onApplicableClick() {
            mApplicableClickListener.invoke(mTask)
        }

        fun onStartEndClick() {
            mStartEndClickListener.invoke(mTask)
        }

        fun bind(task: Task) {
            mTask = task
            name.text = task.name
            state.text = task.status
            // parseColor throws IllegalArgumentException if statusColor is not a colour string it
            // accepts.
            state.setTextColor(Color.parseColor(task.statusColor))
            start?.text = TrmDateUtils.formatHour(task.plannedStartTime)
            startResult?.text = TrmDateUtils.diffToHumanReadableFormat(task.plannedStartTime, task.startTime)
            // Never reassigned, so every non-overrun case below uses validColor.
            var color = R.color.validColor
            // Valid colour only if the task started strictly before its planned start; a missing
            // start time or an equal time gives the error colour.
            if (startResult != null) startResult.setTextColor(ContextCompat.getColor(mContext, if (task.startTime?.before(task.plannedStartTime) ?: false) R.color.validColor else R.color.errorColor))
            end?.text = TrmDateUtils.formatHour(task.plannedEndTime)
            endResult?.text = TrmDateUtils.diffToHumanReadableFormat(task.plannedEndTime, task.endTime)
            // Uses the same rule for the end: for a planned end of 10:30, an actual end of 10:29
            // is valid, while 10:30 or no end at all shows the error colour.
            if (endResult != null) endResult.setTextColor(ContextCompat.getColor(mContext, if (task.endTime?.before(task.plannedEndTime) ?: false) R.color.validColor else R.color.errorColor))
            // Shows the planned duration; the line after it shows the actual duration, from the
            // start and end times.
            process?.text = TrmDateUtils.diffToString(task.plannedStartTime, task.plannedEndTime, true)
            processResult?.text = TrmDateUtils.diffToString(task.endTime, task.startTime, true)
            // The error colour needs all four times, and the !! below rely on this check; otherwise
            // the valid colour of a fresh row is set.
            if (task.endTime != null && task.startTime != null && task.plannedStartTime != null && task.plannedEndTime != null) {
                val actualDuration = TrmDateUtils.getDateDiff(task.startTime!!, task.endTime!!, TimeUnit.SECONDS)
                val plannedDuration = TrmDateUtils.getDateDiff(task.plannedStartTime!!, task.plannedEndTime!!, TimeUnit.SECONDS)
                // For a planned 10:00 to 10:30 (1800 s) and an actual 10:05 to 10:40 (2100 s),
                // 2100 > 1800 gives the error colour, and equal durations keep the valid colour.
                processResult?.setTextColor(ContextCompat.getColor(mContext, if (actualDuration > plannedDuration) R.color.errorColor else color))
            } else processResult?.setTextColor(ContextCompat.getColor(mContext, color))
            TrmUtils.displayImage(mContext, mBusinessPresenter.getLogo(task), image)
            comments.visibleOrInvisible(task.numberOfComments > 0)
            comments.setBadgeValue(task.numberOfComments).setBadgeOvalAfterFirst(false).setBadgeTextSize(10f).setMaxBadgeValue(999)
                    .setBadgeBackground(ContextCompat.getDrawable(mContext, R.drawable.background_badge)).setBadgePosition(1)
                    .setBadgeTextStyle(Typeface.NORMAL).setShowCounter(true).setBadgePadding(3)
            // Listeners are replaced on each bind and capture this task, so a recycled row reports
            // the task it now shows.
            comments.setOnClickListener({ mCommentsClickListener.invoke(task) })
            infos.setOnClickListener({ mClickListener.invoke(task) })
            // The background is set on every bind so that a recycled row does not keep the
            // previous task's background.
            itemView.setBackgroundResource(if (!task.isApplicable) R.drawable.not_applicable_background else R.drawable.applicable_background)

            // The dot appears only for applicable tasks with one of three known statuses; any
            // other value, or a not-applicable task, hides it.
            if(task.isApplicable && task.additionalInfoStatus == "ALL_COMPLETED"){
                statusDot.visible()
                statusDot.setBackgroundResource(R.drawable.dot_additional_infos_green)
            }else if(task.isApplicable && task.additionalInfoStatus == "REQUIRED_ADD_INFO_COMPLETED"){
                statusDot.visible()
                statusDot.setBackgroundResource(R.drawable.dot_additional_infos_yellow)
            }else if(task.isApplicable && task.additionalInfoStatus == "ADD_INFO_NOT_COMPLETED"){
                statusDot.visible()
                statusDot.setBackgroundResource(R.drawable.dot_additional_infos_red)
            }else{
                statusDot.invisible()
            }
        }
    }
}
