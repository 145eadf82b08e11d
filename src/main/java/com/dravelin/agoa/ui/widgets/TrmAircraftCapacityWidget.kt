/*
 * Shows a titled set of capacity tiles, each with a number, a label and a progress bar. display
 * calls visible with false for a null or empty list, clears earlier tiles, adds one tile per
 * AircraftCapacity from makeItem, and sets the title from a string resource. Passenger capacities
 * on the arrival flight are green and other passenger capacities are blue. Non-passenger
 * capacities use the primary color, and the number's color and the progress drawable always follow
 * the same choice. Each tile is a square a quarter as wide as the screen minus 32 dp.
 */
package com.dravelin.agoa.ui.widgets

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravelin.agoa.R
import com.dravelin.agoa.data.model.AircraftCapacity
import com.dravelin.agoa.ui.fragments.turnaround.details.AbstractTurnaroundFlightDetailsFragment
import com.dravelin.agoa.utils.TrmUtils
import com.dravelin.agoa.utils.visible

class TrmAircraftCapacityWidget : RelativeLayout {

    /**
     * Set first from the XML title attribute, then overwritten by every display call.
     */
    lateinit var title: TextView
    lateinit var wrapper: LinearLayout

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    /**
     * Reads the title at styleable index 0 and shows it through setTitle; a missing attribute
     * gives a null, empty title.
     */
    private fun init(attrs: AttributeSet) {
        val view = View.inflate(context, R.layout.widget_trm_aircraft_capacity, this)
        title = view.findViewById(R.id.title) as TextView
        wrapper = view.findViewById(R.id.wrapper) as LinearLayout

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TrmAircraftCapacityWidget)
        // index 0: title text
        val title = typedArray.getString(0)
        typedArray.recycle()

        setTitle(title)
    }

    fun setTitle(title: String?) {
        this.title.text = title
    }

    fun display(capacities: List<AircraftCapacity>?, flight: String, isPaxCapacity: Boolean, title: Int) {
        visible(capacities?.isNotEmpty() == true)

        // Clears the old tiles so that repeated display calls replace them rather than adding
        // more.
        wrapper.removeAllViews()
        capacities?.forEach { capacity ->
            wrapper.addView(makeItem(capacity, flight, isPaxCapacity))
        }

        // title is a string resource id here, not text.
        this.title.text = context.getString(title)
    }

    private fun makeItem(item: AircraftCapacity, flight: String, isPaxCapacity: Boolean): View {

        // Inflated with no parent, so the root's XML layout params are not kept; the square params
        // are set below instead.
        val view = View.inflate(context, R.layout.layout_aircraft_capacity, null)

        val capacity = view.findViewById(R.id.capacity) as TextView
        capacity.text = item.capacity.toString()
        if (isPaxCapacity) {
            // Any flight value other than FLIGHT_ARRIVAL gets the blue color, both here and for
            // the drawable below.
            if (flight == AbstractTurnaroundFlightDetailsFragment.FLIGHT_ARRIVAL)
                capacity.setTextColor(ContextCompat.getColor(capacity.context, R.color.agoaGreen))
            else
                capacity.setTextColor(ContextCompat.getColor(capacity.context, R.color.agoaBlue))
        } else {
            capacity.setTextColor(ContextCompat.getColor(capacity.context, R.color.colorPrimary))
        }

        val label = view.findViewById(R.id.label) as TextView
        label.text = item.label

        val progressBar = view.findViewById(R.id.progress) as ProgressBar
        val drawable: Drawable?
        if (isPaxCapacity) {
            if (flight == AbstractTurnaroundFlightDetailsFragment.FLIGHT_ARRIVAL)
                drawable = ContextCompat.getDrawable(context, R.drawable.aircraft_capacity_green_background)
            else
                drawable = ContextCompat.getDrawable(context, R.drawable.aircraft_capacity_blue_background)
        } else {
            drawable = ContextCompat.getDrawable(context, R.drawable.aircraft_capacity_primary_background)
        }
        progressBar.progressDrawable = drawable

        // The result is integer division. If 32 dp converts to 84 px on a 1080 px wide screen, the
        // width is (1080 - 84) / 4 = 249 px, with the remainder dropped.
        val width = (TrmUtils.getScreenWidth(context) - TrmUtils.convertDpToPixel(context, 32)) / 4

        // Using the same value for both sides makes every tile a square.
        val params = LinearLayout.LayoutParams(width, width)
        view.layoutParams = params

        return view
    }
}
