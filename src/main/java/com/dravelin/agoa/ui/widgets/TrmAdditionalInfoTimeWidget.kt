/*
 * Shows a date and time in a clickable row and lets the user pick a new one. init inflates the
 * layout into this view, applies the optional text color and hint from XML, and makes a click on
 * the whole widget open TrmUtils.onDateTimePicker. The picker is seeded with mDate and titled with
 * mTitle. A picked date is stored, handed to the callback, and then shown through setDate.
 */
package com.dravelin.agoa.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.dravelin.agoa.R
import com.dravelin.agoa.utils.TrmDateUtils
import com.dravelin.agoa.utils.TrmUtils

import java.util.Date

class TrmAdditionalInfoTimeWidget : RelativeLayout {

    lateinit var mData: TextView
    var mTitle: String? = null
    var mDate: Date? = null

    private var mCallback: (date: Date?) -> Unit = {}

    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {

        val view = View.inflate(context, R.layout.widget_trm_additional_info_time, this)
        mData = view.findViewById(R.id.data) as TextView

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TrmAdditionalInfoTimeWidget)
        // index 0: data text color, index 1: data hint
        val dataColor = typedArray.getColor(0, 0)
        val hint = typedArray.getString(1)
        typedArray.recycle()

        setOnClickListener { onTimeClick() }
        // A color of 0 is getColor's default when the attribute is absent, so it keeps the
        // layout's own color; a color set to 0 in XML is also skipped.
        if (dataColor != 0) {
            mData.setTextColor(dataColor)
        }
        mData.hint = hint
    }

    /**
     * The default empty lambda means calling setCallback() with no argument drops any earlier
     * callback.
     */
    fun setCallback(callback: (date: Date?) -> Unit = {}) {
        this.mCallback = callback
    }

    fun setTitle(title: String?) {
        this.mTitle = title
    }

    fun setDate(date: Date?) {
        mDate = date
        date?.let {
            // Compares against the current time, so whether the "today" format is used depends on
            // when setDate runs, not when the text is seen.
            if (TrmDateUtils.isSameDay(it, Date())) {
                mData.text = TrmDateUtils.formatTodayWithTime(context, it)
            } else {
                mData.text = TrmDateUtils.formatDateFullWithTime(it)
            }
        } ?: run {
            // Clearing the text lets the hint read from XML show through.
            mData.text = null
        }
    }

    private fun onTimeClick() {
        TrmUtils.onDateTimePicker(
            context,
            mDate,
            { date ->
                mDate = date
                // Runs before setDate, so during the callback mDate already holds the new value
                // while the label still shows the old one.
                mCallback(date)
                setDate(date)
            },
            true,
            title = mTitle
        )
    }
}
