/*
 * Shows a timing as a label and a value inside a wrapper whose gravity comes from the first
 * styleable attribute, defaulting to `START`. The label and value widths are set once in `init`
 * from fixed sample strings. `setLabel` and `setValue` only replace the text afterwards.
 */
package com.dravelin.agoa.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.GravityCompat
import com.dravelin.agoa.R
import com.dravelin.agoa.utils.TrmUtils

class TrmFlightTimingWidget : RelativeLayout {

    lateinit var wrapper: LinearLayout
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
        View.inflate(context, R.layout.widget_trm_flight_timing, this)

        // The array is read only after the views are bound and is recycled straight after the
        // gravity is read, so no attribute may be read from it below that point.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.AgoaFlightTimingWidget)

        wrapper = findViewById(R.id.wrapper)
        label = findViewById(R.id.label)
        value = findViewById(R.id.value)

        // First styleable attribute holds the content gravity
        val gravity = typedArray.getInt(0, GravityCompat.START)
        typedArray.recycle()

        // The widths are computed by `TrmUtils` from these fixed samples, not from any text set
        // later through `setLabel` and `setValue`.
        TrmUtils.setTextviewWidth(label, "TOBT")
        TrmUtils.setTextviewWidth(value, "00:00")
        // Uses the value read before recycling, which is `GravityCompat.START` when the layout
        // gives none.
        wrapper.gravity = gravity
    }

    /**
     * A null argument leaves the label empty.
     */
    fun setLabel(text: String?) {
        label.text = text
    }

    fun setValue(text: String?) {
        value.text = text
    }
}
