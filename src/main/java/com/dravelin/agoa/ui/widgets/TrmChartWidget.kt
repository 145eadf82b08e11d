/*
 * Draws one task as a bar on a horizontal timeline. setMaxDuration sets the scale, mDuration units
 * across mWidth pixels. setProgress and setEnd use that scale to turn start and duration into
 * pixel margins and widths, so setMaxDuration must come first. showTask writes the status and
 * name, then splits the bar into done and remaining halves. The halves are weighted by
 * getProgression's 0 to 1 fraction and colored from the task's status color.
 */
package com.dravelin.agoa.ui.widgets

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravelin.agoa.R
import com.dravelin.agoa.data.model.Task
import com.dravelin.agoa.utils.TrmDateUtils
import com.dravelin.agoa.utils.TrmUtils
import com.dravelin.agoa.utils.gone
import com.dravelin.agoa.utils.visible
import java.util.Date

class TrmChartWidget : RelativeLayout {

    lateinit var mState: TextView
    lateinit var mLabel: TextView
    lateinit var mProgress: RelativeLayout
    lateinit var mProgress1: View
    lateinit var mProgress2: View
    lateinit var mWrapper: LinearLayout

    /**
     * Timeline width in pixels; stays 0 until setMaxDuration, so every computed margin and width
     * is 0 before that.
     */
    var mWidth = 0
    /**
     * Timeline length in the same units as the start and duration passed to setProgress and
     * setEnd.
     */
    var mDuration = 180

    val POSITION_LEFT = 0
    val POSITION_RIGHT = 1
    val POSITION_FULL = 2
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs){
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        init(attrs)
    }


    private fun init(attrs: AttributeSet){
        val view = inflate(context, R.layout.widget_trm_chart, this)
        mState = view.findViewById(R.id.state)
        mLabel = view.findViewById(R.id.label)
        mProgress = view.findViewById(R.id.progress)
        mProgress1 = view.findViewById(R.id.progress1)
        mProgress2 = view.findViewById(R.id.progress2)
        mWrapper = view.findViewById(R.id.wrapper)

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TrmChartWidget)
        typedArray.recycle()
    }

    fun setMaxDuration(width: Int, duration: Int){
        mDuration = duration
        mWidth = width
        // LayoutParams here is RelativeLayout's nested class; it sets this widget's own width to
        // the whole timeline.
        layoutParams = LayoutParams(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
    }


    fun setProgress(start: Int, duration: Int){

        val params = LinearLayout.LayoutParams(calculateDuration(duration), ViewGroup.LayoutParams.WRAP_CONTENT)
        params.setMargins(calculateStart(start), 0, 0, 0)
        mProgress.layoutParams = params

        mProgress1.visible()
        mProgress2.visible()

        val paramsLabel = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        paramsLabel.setMargins(calculateStart(start), 0, 0, 0)
        mLabel.layoutParams = paramsLabel
    }

    fun setEnd(start: Int){

        // A 24dp square; width and height are equal, so the argument order in the params does not
        // matter.
        val height = TrmUtils.convertDpToPixel(context,24)
        val width = TrmUtils.convertDpToPixel(context,24)
        val params = LinearLayout.LayoutParams(height, width)
        params.setMargins(calculateStart(start), 0, 0, 0)
        mProgress.setPadding(0,0,0, 0)
        mProgress.layoutParams = params

        mProgress1.visible()
        mProgress2.gone()

        val paramsLabel = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        paramsLabel.setMargins(calculateStart(start), 0, 0, 0)
        mLabel.layoutParams = paramsLabel
    }


    fun showTask(task: Task){
        mState.text = task.status
        mLabel.text = task.name
        mState.visible(!task.isPunctual)

        showProgress(task)
    }

    private fun calculateStart(start: Int): Int{
        // Scales linearly: with mDuration 180 and mWidth 900, start 30 gives 30 / 180 * 900 = 150
        // px. If mDuration is 0, the double division gives NaN or Infinity, which toInt turns into
        // 0 or Int.MAX_VALUE.
        return (start.toDouble() / mDuration.toDouble() * mWidth.toDouble()).toInt()
    }

    private fun calculateDuration(duration: Int): Int{
        // Same scale as calculateStart: duration 60 on that timeline gives 300 px.
        return (duration.toDouble() / mDuration.toDouble() * mWidth.toDouble()).toInt()
    }


    private fun showProgress(task: Task){

        val progress: Float = getProgression(task)

        if(task.startTime == null && task.endTime == null && task.plannedEndTime != null) {
            val now = Date()
            if (now.before(task.plannedEndTime!!)) {
                setBakground(task, progress)
            } else {
                setBakground(task, progress)
            }
        }else{
            setBakground(task, progress)
        }

        // White only when progress is exactly 1, which happens when a task with startTime and
        // plannedEndTime also has endTime; otherwise agoaGrey.
        mState.setTextColor(if(progress ==  1f) Color.WHITE else ContextCompat.getColor(context, R.color.agoaGrey))
    }


    private fun setBakground(task: Task, progress: Float){

        // Color.parseColor throws IllegalArgumentException when statusColor is not a recognized
        // color string.
        val progressColor = Color.parseColor(task.statusColor)
        var borderColor = getBorderColor(task)
        val noProgressColor = ContextCompat.getColor(context, R.color.agoaGreyLight)

        // Punctual tasks use one fully rounded shape: status color without border once completed,
        // otherwise light grey with the getBorderColor border.
        if(task.isPunctual) {
            if(task.isCompleted())
                mProgress1.background = getPunctualView(progressColor, null)
            else mProgress1.background = getPunctualView(noProgressColor, borderColor)
        }else{
            // At 0 or 1, one half gets weight 0 and disappears, so the other is drawn with all
            // four corners rounded.
            val isBorder =   progress == 0f || progress == 1f
            mProgress1.background = getRoundedCornerBitmap(progressColor, position = if (isBorder) POSITION_FULL else POSITION_LEFT, borderColor)
            // Zero width plus weight splits the row by progress: 0.25 gives the done part 25% and
            // the remaining part 75%.
            mProgress1.layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, progress)

            mProgress2.background = getRoundedCornerBitmap(noProgressColor, position = if (isBorder) POSITION_FULL else POSITION_RIGHT, borderColor)
            mProgress2.layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, (1f - progress))
        }
    }


    /**
     * Measured from task.startTime toward plannedEndTime or now plus 15 minutes. A task with
     * endTime is always 1. If either time is null, the result is 0.
     */
    private fun getProgression(task : Task) :Float{
        val plannedEndTime: Date? = task.plannedEndTime
        val startTime: Date? = task.startTime

        return if (plannedEndTime != null && startTime != null) {
            if(task.endTime != null) {
                return 1f
            }
            val now = Date()
            val limitDate = TrmDateUtils.addMinutes(now, 15)
            // Started after its planned end: the denominator is elapsed time plus 15 minutes, so a
            // start 45 minutes ago gives 45 / 60 = 0.75.
            if (startTime.after(plannedEndTime) && task.endTime == null) {
                val nowDiff = (now.time - startTime.time).toFloat()
                val totalDiff = (limitDate.time - startTime.time).toFloat()
                nowDiff / totalDiff
            } else {
                val diff = (now.time - startTime.time).toFloat()
                // The denominator always exceeds elapsed time, so this stays below 1. Started 30
                // minutes ago with planned end at 60 minutes gives 30 / 60 = 0.5; at 70 minutes
                // the limit is 85, giving 70 / 85 ≈ 0.82.
                val totalDiff = (Math.max(plannedEndTime.time, limitDate.time) - startTime.time).toFloat()
                Math.min(diff / totalDiff, 1f)
            }
        } else {
            0f
        }
    }

    private fun getBorderColor(task : Task): Int?{
        // No border only while a started task is unfinished and now is at or past plannedEndTime;
        // the null checks short-circuit before Date().before runs.
        return if(task.startTime != null && task.plannedEndTime != null && !Date().before(task.plannedEndTime)  && task.endTime == null){
            null
        }else{
            Color.parseColor(task.statusColor)
        }
    }

    private fun getPunctualView(fillColor: Int, borderColor: Int?): GradientDrawable{
        val gradientDrawable = GradientDrawable()
        val radius = context.resources.getDimension(R.dimen.big_rounded_size)
        val borderWidth = TrmUtils.convertDpToPixel(context,2)

        gradientDrawable.setColor(fillColor)

        if(borderColor != null) gradientDrawable.setStroke(borderWidth, borderColor)

        gradientDrawable.cornerRadius = radius

        return  gradientDrawable
    }

    private fun getRoundedCornerBitmap(color: Int, position: Int, borderColor: Int? = null): LayerDrawable {

        val gradientDrawable = GradientDrawable()
        val radius = context.resources.getDimension(R.dimen.big_rounded_size)
        val borderWidth = TrmUtils.convertDpToPixel(context,1)
        // A negative 2dp inset extends the layer past one side of the view's bounds, moving that
        // side's stroke outward where the two halves meet.
        val offset = -1 * TrmUtils.convertDpToPixel(context,2)

        val layerList = arrayOf<Drawable>(gradientDrawable)
        val layerDrawable = LayerDrawable(layerList)

        gradientDrawable.setColor(color)

        if (borderColor != null) {
            gradientDrawable.setStroke(borderWidth, borderColor)

            when (position) {
                POSITION_LEFT -> layerDrawable.setLayerInset(0, 0, 0, offset, 0)
                POSITION_RIGHT -> layerDrawable.setLayerInset(0, offset, 0, 0, 0)
                else -> layerDrawable.setLayerInset(0, 0, 0, 0, 0)
            }
        }

        when (position) {
            // cornerRadii holds x and y pairs for top-left, top-right, bottom-right and
            // bottom-left, so LEFT rounds only the left corners and RIGHT only the right.
            POSITION_LEFT -> gradientDrawable.cornerRadii = floatArrayOf(radius, radius, 0f, 0f, 0f, 0f, radius, radius)
            POSITION_RIGHT ->  gradientDrawable.cornerRadii = floatArrayOf(0f, 0f, radius, radius, radius, radius, 0f, 0f)
            else -> gradientDrawable.cornerRadii = floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)
        }

        return layerDrawable
    }

}
