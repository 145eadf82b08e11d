/*
 * A labelled time field that shows an hour string, or a placeholder when empty, and opens a
 * date-time picker on tap when editable. Layout attributes set the title, popup title, text
 * colour, text size, the arrow, the future-date rule and the picker's reset flag. A picked value
 * is stored in mDate, passed to the callback and then rendered by setDate, while mClickable gates
 * the click path.
 */
package com.dravelin.agoa.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.dravelin.agoa.R
import com.dravelin.agoa.utils.TrmDateUtils
import com.dravelin.agoa.utils.TrmUtils
import com.dravelin.agoa.utils.visibleOrInvisible
import java.util.Date

class TrmTimeWidget : RelativeLayout {

    private var mCallback: (date: Date?) -> Unit = {}
    var mClickable: Boolean = false

    lateinit var mLabel: TextView
    lateinit var mData: TextView
    lateinit var mEditable: AppCompatImageView

    var mDate: Date? = null
    var mShowArrow = true
    var mFuture = true
    var mTimingSize = 14
    var mReset = false
    var mTitle: String? = null
    var mPopupTitle: String? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs)
    }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet) {
        val view = View.inflate(context, R.layout.widget_trm_time, this)
        mLabel = view.findViewById(R.id.label) as TextView
        mData = view.findViewById(R.id.data) as TextView
        mEditable = view.findViewById(R.id.editable) as AppCompatImageView

        val arr = context.obtainStyledAttributes(attrs, R.styleable.TrmTimeWidget)
        // A colour of 0 counts as unset below, so the layout's own text colours stay.
        val textColor = arr.getColor(0, 0)
        mTitle = arr.getString(1)
        mPopupTitle = arr.getString(4)
        mClickable = arr.getBoolean(2, false)
        mShowArrow = arr.getBoolean(6, true)
        mFuture = arr.getBoolean(3, true)
        mReset = arr.getBoolean(5, false)
        // Size in pixels, defaulting to medium_text_size, applied with COMPLEX_UNIT_PX so it is
        // not scaled again.
        mTimingSize = arr.getDimensionPixelSize(7,
                resources.getDimensionPixelSize(R.dimen.medium_text_size))
        arr.recycle()

        setLabel(mTitle)
        setEditable(mClickable)
        setOnClickListener { onTimeClick() }
        if (textColor != 0) {
            mLabel.setTextColor(textColor)
            mData.setTextColor(textColor)
        }
        mData.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTimingSize.toFloat())
    }

    fun setCallback(callback: (date: Date?) -> Unit = {}) {
        mCallback = callback
    }

    fun setLabel(text: String?) {
        mLabel.text = text
    }

    fun setDate(date: Date?) {
        mDate = date
        if (date != null) mData.text = TrmDateUtils.formatHour(date)
        else mData.text = "--:--"
    }

    /**
     * Takes a colour resource id, unlike the raw colour read from attributes.
     */
    fun setColor(color: Int) {
        mLabel.setTextColor(ContextCompat.getColor(context, color))
        mData.setTextColor(ContextCompat.getColor(context, color))
    }

    fun setEditable(editable: Boolean) {
        // The arrow needs both flags; editable with mShowArrow false hides it but still allows
        // taps.
        mEditable.visibleOrInvisible(editable && mShowArrow)
        mClickable = editable
    }

    private fun onTimeClick() {
        if (!mClickable)
            return

        // With mFuture false the picker is capped at TrmDateUtils.makeNewDate(), otherwise it has
        // no upper bound, and the title falls back to mTitle.
        val maxDate = if (mFuture) null else TrmDateUtils.makeNewDate()
        TrmUtils.onDateTimePicker(context, mDate, {
            mDate = it
            mCallback(it)
            setDate(it)
        }, mReset, maxDate, title = if (mPopupTitle != null) mPopupTitle else mTitle)
    }
}
