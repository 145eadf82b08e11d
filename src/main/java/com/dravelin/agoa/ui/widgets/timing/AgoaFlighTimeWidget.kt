/*
 * Shows a labelled time. The label text, a gravity shared by both texts and an optional shared
 * colour come from XML attributes. setDate fills the value with a formatted hour and a day offset
 * measured against a selected date. Only the constructors that take attributes inflate the layout
 * and assign the view fields. With the context-only constructor they stay unset, and setText or
 * setDate would throw.
 */
package com.dravelin.agoa.ui.widgets.timing

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dravelin.agoa.R
import com.dravelin.agoa.utils.TrmDateUtils
import com.dravelin.agoa.utils.TrmUtils
import java.util.Date

class AgoaFlighTimeWidget : RelativeLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    lateinit var wrapper: ConstraintLayout
    lateinit var label: TextView
    lateinit var value: TextView

    private fun init(attrs: AttributeSet) {
        val v = View.inflate(context, R.layout.widget_trm_flight_time, this)
        wrapper = v.findViewById(R.id.wrapper)
        label = v.findViewById(R.id.label)
        value = v.findViewById(R.id.value)
        // Attributes are read by raw styleable index, so these positions must match the
        // styleable's index order.
        val config = context.obtainStyledAttributes(attrs, R.styleable.AgoaFlighTimeWidget)
        val labelText = config.getString(2)
        val labelColor = config.getColor(0, 0)
        val labelGravity = config.getInt(1, Gravity.START)
        config.recycle()

        setText(labelText)
        label.gravity = labelGravity
        value.gravity = labelGravity
        // The value column is sized from a "00:00" sample with a day offset of zero.
        TrmUtils.setTextviewWidth(label, if (labelGravity == Gravity.END)4 else 3 )
        TrmUtils.setTextviewWidth(value, TrmUtils.makeTextWithIndice("00:00", 0))

        // A colour of 0 counts as unset, so an explicitly set fully transparent colour is also
        // ignored.
        if (labelColor != 0) {
            label.setTextColor(labelColor)
            value.setTextColor(labelColor)
        }
    }

    fun setDate(date: Date?, selectedDate: Date? = null) {
        val hour = TrmDateUtils.formatHour(date)
        val dayDiff = TrmDateUtils.getDayDiff(selectedDate,date)
        value.text = TrmUtils.makeTextWithIndice(hour, dayDiff)
    }

    fun setText(text: Int) {
        setText(context.getString(text))
    }

    fun setText (text: String?){
        label.text = text
    }
}
