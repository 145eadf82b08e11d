/*
 * Shows one task's timing in a turnaround: its actual and planned start and end times, a progress
 * bar tinted with the task's status colour, and the end-time difference. The full constructor
 * first calls init, which inflates the layout and wires the clicks, then stores the turnaround,
 * task and callbacks. The start and finish buttons run their callbacks, and tapping a time opens a
 * date-time picker that passes the chosen date to the matching modify callback. display() redraws
 * everything from the task, while setNotApplicable() blanks the times and progress instead.
 */
package com.dravelin.agoa.ui.widgets.timing

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat

import com.dravelin.agoa.R
import com.dravelin.agoa.data.model.Task
import com.dravelin.agoa.data.model.Turnaround
import com.dravelin.agoa.utils.TrmDateUtils
import com.dravelin.agoa.utils.TrmUtils

import java.util.Date

class AgoaTaskDurationWidget : RelativeLayout, AgoaTimingWidget {
    private lateinit var mTask: Task
    /**
     * The callbacks default to no-ops, so taps with no supplied callback do nothing.
     */
    private var mStartCallback = {}
    private var mFinishCallback = {}
    private var mModifyStartCallback = { _: Date? -> }
    private var mModifyFinishCallback = { _: Date? -> }
    lateinit var startTime: TextView
    lateinit var endTime: TextView
    lateinit var difference: TextView
    lateinit var progress: ProgressBar
    lateinit var plannedStartDate: TextView
    lateinit var plannedEndDate: TextView
    lateinit var start: AppCompatButton
    lateinit var finish: AppCompatButton
    private lateinit var mTurnaround: Turnaround

    constructor(context: Context) : super(context) {
        this.init()
    }

    constructor(
            context: Context,
            turnaround: Turnaround,
            task: Task,
            startCallback: () -> Unit = {},
            finishCallback: () -> Unit = {},
            modifyStartCallback: (Date?) -> Unit = {},
            modifyFinishCallback: (Date?) -> Unit = {}
    ) : super(context) {
        this.init()
        mTurnaround = turnaround
        mTask = task
        mStartCallback = startCallback
        mFinishCallback = finishCallback
        mModifyStartCallback = modifyStartCallback
        mModifyFinishCallback = modifyFinishCallback
    }

    /**
     * display, setNotApplicable and the pickers all use these views, so this must run before any
     * of them.
     */
    private fun init() {
        val root = inflate(context, R.layout.widget_agoa_timing_duration, this)
        this.startTime = root.findViewById(R.id.startTime)
        this.endTime = root.findViewById(R.id.endTime)
        this.difference = root.findViewById(R.id.difference)
        this.progress = root.findViewById(R.id.progress)
        this.plannedStartDate = root.findViewById(R.id.plannedStartDate)
        this.plannedEndDate = root.findViewById(R.id.plannedEndDate)

        this.start = root.findViewById(R.id.start)
        this.finish = root.findViewById(R.id.finish)

        // Each listener reads its callback field when clicked, so the callbacks stored after init
        // in the constructor are the ones that run.
        this.start.setOnClickListener { mStartCallback() }
        this.finish.setOnClickListener { mFinishCallback() }
        this.startTime.setOnClickListener { this.showStartPicker() }
        this.endTime.setOnClickListener { this.showEndPicker() }
    }

    /**
     * Reads mTask and mTurnaround, which only the full constructor sets, and must be called again
     * whenever the task changes.
     */
    fun display() {
        this.start.isEnabled = mTask.canBeStarted()
        this.finish.isEnabled = mTask.canBeFinished()
        // The end time can be tapped only if all mandatory checks are done or an end is already
        // recorded, and even then only for an applicable task.
        this.endTime.isEnabled = when {
            mTask.allMandatoryCheckDone() || mTask.endTime != null -> mTask.isApplicable
            else -> false
        }

        this.startTime.text = this.makeTime(mTask.startTime)
        this.endTime.text = this.makeTime(mTask.endTime)
        // statusColor must be a string that Color.parseColor accepts, such as "#RRGGBB".
        this.progress.progressTintList = ColorStateList.valueOf(Color.parseColor(mTask.statusColor))
        this.progress.progress = this.calculateProgress()
        this.startTime.setTextColor(Color.parseColor(mTask.statusColor))
        this.endTime.setTextColor(Color.parseColor(mTask.statusColor))
        // Resource 0 clears the background, so only automatically recorded times get the
        // light-blue highlight.
        this.startTime.setBackgroundResource(
                if (mTask.hasAutoStartTime()) R.drawable.rounded_light_blue_background else 0
        )
        this.endTime.setBackgroundResource(
                if (mTask.hasAutoEndTime()) R.drawable.rounded_light_blue_background else 0
        )
        this.plannedStartDate.text = this.makeTime(mTask.plannedStartTime)
        this.plannedEndDate.text = this.makeTime(mTask.plannedEndTime)
        this.difference.text = mTask.getEndTimeDifference(mTurnaround)
    }

    /**
     * Leaves the buttons and planned times as the last display() set them.
     */
    override fun setNotApplicable() {
        this.startTime.text = this.makeTime(null)
        this.endTime.text = this.makeTime(null)
        this.startTime.setTextColor(ContextCompat.getColor(context, R.color.statusNotApplicable))
        this.endTime.setTextColor(ContextCompat.getColor(context, R.color.statusNotApplicable))
        this.progress.progressTintList = ColorStateList.valueOf(ContextCompat.getColor(
                context, R.color.notApplicableBackgroundColor
        ))
        this.progress.progress = 0
        this.difference.text = ""
    }

    /**
     * A missing time shows as the "--:--" placeholder.
     */
    private fun makeTime(date: Date?): String {
        return when {
            date != null -> TrmDateUtils.formatHour(date)
            else -> "--:--"
        }
    }

    /**
     * A passed date replaces the recorded start as the picker's initial value, and reset is true
     * only while the task has no end time.
     */
    fun showStartPicker(date: Date? = null) {
        this.showDatepicker(
                date ?: mTask.startTime,
                this.mModifyStartCallback,
                reset = mTask.endTime == null,
                title = String.format(context.getString(R.string.task_actual_start), mTask.name)
        )
    }

    /**
     * The recorded start time is passed as minDate for the end picker.
     */
    fun showEndPicker(date: Date? = null) {
        this.showDatepicker(
                date ?: mTask.endTime,
                this.mModifyFinishCallback,
                minDate = mTask.startTime,
                title = String.format(context.getString(R.string.task_actual_end), mTask.name)
        )
    }

    private fun showDatepicker(
            date: Date?,
            callback: (Date?) -> Unit,
            minDate: Date? = null,
            reset: Boolean = true,
            title: String? = null
    ) {
        // The current time is passed along with the initial date, and the picked date is forwarded
        // unchanged to the callback.
        TrmUtils.onDateTimePicker(
                context, date, { callback(it) }, reset, Date(), minDate, title
        )
    }

    /**
     * A finished task gives 100 and an unstarted one 0. Otherwise the result is the time elapsed
     * since the start divided by the planned duration, capped at 1 and scaled. For example, half
     * the planned span gives 50, and 1.5 times the span is capped to 100.
     */
    private fun calculateProgress(): Int {
        return when {
            mTask.endTime != null -> 100
            // Reached only when endTime is null, so this branch covers a task that has not
            // started.
            mTask.endTime != null || mTask.startTime == null -> 0
            else -> {
                val plannedEndTime = mTask.plannedEndTime
                val now = Date()
                val progress: Float = TrmDateUtils.difference(now, mTask.startTime).toFloat() /
                        TrmDateUtils.difference(plannedEndTime, mTask.startTime)
                (Math.min(progress, 1f) * 100).toInt()
            }
        }
    }
}
