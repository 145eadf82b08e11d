/*
 * Shows a flight title bar: a label, an icon, a close control and two tag widgets, all inflated
 * into this layout. Label and icon come from XML attributes when the view is built from XML. A tap
 * on the close view runs a callback that can be replaced. setTimings shows both tags and fills
 * them from a Timings value, colored by the flight type.
 */
package com.dravelin.agoa.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dravelin.agoa.R
import com.dravelin.agoa.data.model.Timings
import com.dravelin.agoa.utils.visible

class TrmFlightTitleWidget : RelativeLayout {
    lateinit var label: TextView
    lateinit var icon: ImageView
    lateinit var close: View
    lateinit var status: TrmFlightTagWidget
    lateinit var service: TrmFlightTagWidget
    /**
     * No-op until setCallback replaces it. The close listener reads this field on every tap, so a
     * callback set after init still takes effect.
     */
    private var mCallback = fun () {}

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs)
    }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    /**
     * Only the constructors that take attributes call this. The lateinit views are bound only when
     * the widget is created from XML.
     */
    private fun init(attrs: AttributeSet) {
        val view = inflate(context, R.layout.widget_trm_flight_title, this)
        label = view.findViewById(R.id.label)
        icon = view.findViewById(R.id.icon)
        close = view.findViewById(R.id.close)
        status = view.findViewById(R.id.status)
        service = view.findViewById(R.id.service)

        // Index 0 is the icon resource id and defaults to 0. Index 1 is the label, which is null
        // when the attribute is absent. recycle must come after both reads.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TrmFlighTitleWidget)
        val initialIcon = typedArray.getResourceId(0, 0)
        val initialLabel = typedArray.getString(1)
        typedArray.recycle()

        setLabel(initialLabel)
        setIcon(initialIcon)

        close.setOnClickListener { mCallback() }
    }

    fun setLabel(text: String?) {
        label.text = text
    }

    fun setIcon(src: Int) {
        icon.setImageResource(src)
    }

    /**
     * Both tags get the same flightType color. The status tag gets tag width 3 and the service tag
     * gets 1.
     */
    fun setTimings(timings: Timings, flightType: String) {
        status.visible()
        status.setTagWidth(3)
        status.setValue(timings.status)
        status.setColor(flightType)

        service.visible()
        service.setTagWidth(1)
        service.setValue(timings.serviceType)
        service.setColor(flightType)
    }

    /**
     * Calling this with no argument sets the close action back to a no-op.
     */
    fun setCallback(callback: () -> Unit = fun () {}) {
        mCallback = callback
    }
}
