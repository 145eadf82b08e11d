/*
 * Shows a label and a value as a tag. The label comes from the first styleable attribute at
 * inflation or from `setLabel`. The value is filled by callers, its rounded background is chosen
 * by flight type and its width is set through `TrmUtils.setTextviewWidth`.
 */
package com.dravelin.agoa.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.dravelin.agoa.R
import com.dravelin.agoa.ui.fragments.turnaround.details.AbstractTurnaroundFlightDetailsFragment
import com.dravelin.agoa.utils.TrmUtils

class TrmFlightTagWidget : RelativeLayout {

    lateinit var label: TextView
    lateinit var value: TextView

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet) {
        View.inflate(context, R.layout.widget_trm_flight_tag, this)

        label = findViewById(R.id.label)
        value = findViewById(R.id.value)

        // The `try/finally` recycles the typed array even if reading the string throws. A missing
        // attribute yields null, which leaves the label empty.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TrmFlightTagWidget)
        // First styleable attribute holds the label text
        val text = try {
            typedArray.getString(0)
        } finally {
            typedArray.recycle()
        }

        setLabel(text)
    }

    fun setLabel(text: String?) {
        label.text = text
    }

    fun setValue(text: String?) {
        value.text = text
    }

    /**
     * Only an exact `FLIGHT_ARRIVAL` match gets the green background; every other string gets the
     * blue one.
     */
    fun setColor(flightType: String) {
        when (flightType) {
            AbstractTurnaroundFlightDetailsFragment.FLIGHT_ARRIVAL -> {
                value.setBackgroundResource(R.drawable.rounded_agoa_green_background)
            }
            else -> {
                value.setBackgroundResource(R.drawable.rounded_agoa_blue_background)
            }
        }
    }

    /**
     * `length` is passed through unchanged, so its unit and meaning are those of
     * `TrmUtils.setTextviewWidth(TextView, Int)`.
     */
    fun setTagWidth(length: Int) {
        TrmUtils.setTextviewWidth(value, length)
    }

}
