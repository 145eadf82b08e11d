package com.dravelin.agoa.ui.widgets.pickers

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.dravelin.agoa.R

import java.util.Calendar
import java.util.Date

/**
 * A dialog picking a day (date spinners) and a time (hour and minute wheels, 24 h, minutes by
 * minutesStep) between minDateRange and maxDateRange. Confirm answers the picked date, reset (when
 * asked for) answers null, cancel answers nothing.
 *
 * Dates are read and built in the device's timezone as they come: a caller wanting another
 * timezone's wall clock shifts the dates itself (see TrmUtils.onDateTimePicker and
 * TrmDateUtils.getDateTimezoned). A picked time outside the range is brought back to its nearest
 * bound, to the minute (seconds dropped).
 */
class TrmDateAndTimePickerDialog private constructor(private val mBuilder: Builder) {

    interface Listener {
        fun onDateSelected(date: Date?)
    }

    class Builder(private val mContext: Context) {

        internal var mMainColor: Int = Color.BLACK
        internal var mBackgroundColor: Int = Color.WHITE
        internal var mTitle: String? = null
        internal var mDate: Date = Date()
        internal var mHasReset: Boolean = false
        internal var mMaxDate: Date? = null
        internal var mMinDate: Date? = null
        internal var mMinutesStep: Int = 1
        internal var mListener: Listener? = null

        internal val context: Context
            get() = mContext

        fun mainColor(color: Int): Builder = apply { mMainColor = color }

        fun backgroundColor(color: Int): Builder = apply { mBackgroundColor = color }

        fun title(title: String?): Builder = apply { mTitle = title }

        fun setDate(date: Date?): Builder = apply { mDate = date ?: Date() }

        fun setHasReset(hasReset: Boolean): Builder = apply { mHasReset = hasReset }

        fun maxDateRange(date: Date?): Builder = apply { mMaxDate = date }

        fun minDateRange(date: Date?): Builder = apply { mMinDate = date }

        /**
         * Steps that do not divide an hour evenly still start at 0 (a step of 25 gives 0, 25, 50).
         */
        fun minutesStep(step: Int): Builder = apply { mMinutesStep = step.coerceIn(1, 60) }

        fun listener(listener: Listener?): Builder = apply { mListener = listener }

        fun display() {
            TrmDateAndTimePickerDialog(this).show()
        }
    }

    private val mContext: Context = mBuilder.context
    private val mStep = mBuilder.mMinutesStep

    private lateinit var mDatePicker: DatePicker
    private lateinit var mHourPicker: NumberPicker
    private lateinit var mMinutePicker: NumberPicker

    private fun show() {
        val dialog = AlertDialog.Builder(mContext)
            .setView(makeContent())
            .setPositiveButton(R.string.confirm) { _: DialogInterface, _: Int ->
                mBuilder.mListener?.onDateSelected(pickedDate())
            }
            .setNegativeButton(R.string.cancel) { dialogInterface: DialogInterface, _: Int ->
                dialogInterface.dismiss()
            }
            .apply {
                mBuilder.mTitle?.let { setCustomTitle(makeTitle(it)) }
                if (mBuilder.mHasReset) {
                    setNeutralButton(R.string.delete) { _: DialogInterface, _: Int ->
                        mBuilder.mListener?.onDateSelected(null)
                    }
                }
            }
            .create()

        dialog.setOnShowListener {
            listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL)
                .forEach { which -> dialog.getButton(which)?.setTextColor(mBuilder.mMainColor) }
        }
        dialog.show()
    }

    private fun makeTitle(title: String): TextView {
        return TextView(mContext).apply {
            text = title
            setTextColor(Color.WHITE)
            setBackgroundColor(mBuilder.mMainColor)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            val padding = dp(16)
            setPadding(padding, padding, padding, padding)
        }
    }

    private fun makeContent(): LinearLayout {
        val calendar = Calendar.getInstance()
        calendar.time = clamp(mBuilder.mDate)

        // The framework's plain date picker style shows spinners without the calendar, which keeps
        // the dialog short enough for the time wheels below.
        mDatePicker = DatePicker(mContext, null, 0, android.R.style.Widget_DatePicker).apply {
            // The maximum is set first: setting a minimum after a maximum below it would throw.
            mBuilder.mMaxDate?.let { maxDate = it.time }
            mBuilder.mMinDate?.let { min ->
                if (mBuilder.mMaxDate?.before(min) != true) minDate = min.time
            }
            updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { gravity = Gravity.CENTER_HORIZONTAL }
        }

        mHourPicker = makeWheel((0 until 24).toList()).apply {
            value = calendar.get(Calendar.HOUR_OF_DAY)
        }

        // The minute wheel holds the steps: its value times the step gives the minute.
        mMinutePicker = makeWheel((0 until 60 step mStep).toList()).apply {
            value = calendar.get(Calendar.MINUTE) / mStep
        }

        val separator = TextView(mContext).apply {
            text = ":"
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
            val padding = dp(8)
            setPadding(padding, 0, padding, 0)
        }

        val time = LinearLayout(mContext).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
            addView(mHourPicker)
            addView(separator)
            addView(mMinutePicker)
        }

        return LinearLayout(mContext).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(mBuilder.mBackgroundColor)
            val padding = dp(8)
            setPadding(padding, padding, padding, padding)
            addView(mDatePicker)
            addView(time, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ))
        }
    }

    /**
     * A wheel whose value is the index of the shown number (two digits). The values are chosen by
     * scrolling only, so no keyboard comes up.
     */
    private fun makeWheel(numbers: List<Int>): NumberPicker {
        return NumberPicker(mContext).apply {
            minValue = 0
            maxValue = numbers.size - 1
            displayedValues = numbers.map { String.format("%02d", it) }.toTypedArray()
            wrapSelectorWheel = true
            descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        }
    }

    private fun pickedDate(): Date {
        val calendar = Calendar.getInstance()
        calendar.clear()
        calendar.set(
            mDatePicker.year, mDatePicker.month, mDatePicker.dayOfMonth,
            mHourPicker.value, mMinutePicker.value * mStep, 0
        )
        return clamp(calendar.time)
    }

    /**
     * Brings a date back within the range: up to the maximum's minute (rounded down), or up to the
     * minimum's minute (rounded up).
     */
    private fun clamp(date: Date): Date {
        val max = mBuilder.mMaxDate
        val min = mBuilder.mMinDate
        return when {
            max != null && date.after(max) -> toMinute(max, false)
            min != null && date.before(min) -> toMinute(min, true)
            else -> date
        }
    }

    private fun toMinute(date: Date, up: Boolean): Date {
        val calendar = Calendar.getInstance()
        calendar.time = date
        val rest = calendar.get(Calendar.SECOND) * 1000 + calendar.get(Calendar.MILLISECOND)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        if (up && rest > 0) calendar.add(Calendar.MINUTE, 1)
        return calendar.time
    }

    private fun dp(value: Int): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), mContext.resources.displayMetrics
        ).toInt()
    }
}
