/*
 * Shows a task's actual end time next to its planned end time, coloured by the task's status
 * colour, with the gap shown in either the early or the late label. The one-argument constructor
 * inflates the layout and wires the clicks. The longer constructor then stores the turnaround,
 * task and callbacks, so display() must be called after it to fill the views. Tapping finish runs
 * the finish callback, and tapping the time opens a date-time picker whose result goes to the
 * modify callback.
 */
package com.dravelin.agoa.ui.widgets.timing

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import com.dravelin.agoa.R
import com.dravelin.agoa.data.model.Task
import com.dravelin.agoa.data.model.Turnaround
import com.dravelin.agoa.utils.TrmDateUtils
import com.dravelin.agoa.utils.TrmUtils
import com.dravelin.agoa.utils.invisible
import com.dravelin.agoa.utils.visible
import java.util.Date

class AgoaTaskPonctualWidget : RelativeLayout, AgoaTimingWidget {
    
    lateinit var time: TextView
    lateinit var early: TextView
    lateinit var late: TextView
    lateinit var indicator: View
    lateinit var plannedTime: TextView
    lateinit var finish: AppCompatButton

    private lateinit var mTurnaround: Turnaround
    private lateinit var mTask: Task
    /**
     * Both callbacks default to no-op lambdas, so they can be invoked even when none was passed.
     */
    private var mFinishCallback: () -> Unit = {}

    private var mModifyFinishCallback: (Date?) -> Unit = {}

    constructor(context: Context) : super(context) { init() }

    constructor(context: Context,
                turnaround: Turnaround,
                task: Task,
                finishCallback: () -> Unit = {},
                modifyFinishCallback: (Date?) -> Unit = {}
    ) : this(context) {
        // Runs after init() has already run through this(context), so the child views exist but
        // stay empty until display() is called.
        mTurnaround = turnaround
        mTask = task
        mFinishCallback = finishCallback
        mModifyFinishCallback = modifyFinishCallback
    }

    private fun init() {
        // Passing this as the root attaches the layout to the widget, so the findViewById calls
        // below search its own children.
        val view = View.inflate(context, R.layout.widget_agoa_timing_without_duration, this)
        time = view.findViewById(R.id.time)
        early = view.findViewById(R.id.early)
        late = view.findViewById(R.id.late)
        indicator = view.findViewById(R.id.indicator)
        plannedTime = view.findViewById(R.id.plannedTime)
        finish = view.findViewById(R.id.finish)
        finish.setOnClickListener {
            mFinishCallback()
        }

        time.setOnClickListener { showEndPicker() }
    }

    fun display() {
        finish.isEnabled = mTask.canBeFinished()
        // The time stays disabled while mandatory checks are incomplete and no end time exists.
        // Otherwise isApplicable decides: with an end time set, an applicable task is editable.
        time.isEnabled = if (!mTask.allMandatoryCheckDone() && mTask.endTime == null) {
            false
        } else mTask.isApplicable

        time.text = makeTime(mTask.endTime)
        // A resource id of 0 removes the background, so only tasks with an automatic end time get
        // the light blue highlight.
        time.setBackgroundResource(if (mTask.hasAutoEndTime()) R.drawable.rounded_light_blue_background else 0)
        time.setTextColor(Color.parseColor(mTask.statusColor))
        early.setTextColor(Color.parseColor(mTask.statusColor))
        late.setTextColor(Color.parseColor(mTask.statusColor))

        indicator.setBackgroundResource(R.drawable.rounded_valid_background)
        // SRC_ATOP tints the rounded drawable's shape with the status colour.
        indicator.background.setColorFilter(Color.parseColor(mTask.statusColor), PorterDuff.Mode.SRC_ATOP)

        // Only one of the two labels is visible at a time, and invisible() keeps both labels'
        // space in the layout.
        if (mTask.isOnTime()) {
            early.visible()
            early.text = mTask.getEndTimeDifference(mTurnaround)
            late.invisible()
        } else {
            early.invisible()
            late.text = mTask.getEndTimeDifference(mTurnaround)
            late.visible()
        }

        plannedTime.text = makeTime(mTask.plannedEndTime)
    }

    /**
     * Only the time text and the colours change here; the enabled states, the difference labels
     * and the planned time keep what display() set.
     */
    override fun setNotApplicable() {
        time.text = makeTime(null)
        time.setTextColor(ContextCompat.getColor(context, R.color.statusNotApplicable))
        early.setTextColor(ContextCompat.getColor(context, R.color.statusNotApplicable))
        late.setTextColor(ContextCompat.getColor(context, R.color.statusNotApplicable))
        indicator.background.setColorFilter(ContextCompat.getColor(context, R.color.statusNotApplicable),
                PorterDuff.Mode.SRC_ATOP)
    }

    private fun makeTime(date: Date?): String {
        if (date == null) {
            return "--:--"
        }
        return TrmDateUtils.formatHour(date)
    }

    /* End actions */

    fun showEndPicker(date: Date? = null) = showDatepicker(date ?: mTask.endTime,
            mModifyFinishCallback, context.getString(R.string.task_actual_end).format(mTask.name))

    /**
     * The picked value is forwarded unchanged to callback, and the title comes from showEndPicker
     * formatted with the task name.
     */
    private fun showDatepicker(date: Date?, callback: (Date?) -> Unit, title: String? = null) {
        TrmUtils.onDateTimePicker(context, date, { callback(it) }, true, Date(), title = title)
    }
}
