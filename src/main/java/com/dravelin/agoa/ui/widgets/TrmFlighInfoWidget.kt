/*
 * Renders one flight of a turnaround as a card with a direction icon, two formatted times, the
 * flight name, the origin and destination airport codes, and rerouted codes. `init` inflates the
 * layout and binds the view fields. `setTurnaround` then picks the arrival or departure flight
 * from `type`, fills every text and the rerouted views' visibility, and ends by calling
 * `setFlightType` to colour the card. Both methods branch on the same test, `type ==
 * FLIGHT_ARRIVAL`, so a given type always yields a matching icon, times and colour scheme.
 */
package com.dravelin.agoa.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravelin.agoa.R
import com.dravelin.agoa.data.model.Flight
import com.dravelin.agoa.data.model.Turnaround
import com.dravelin.agoa.ui.fragments.turnaround.details.AbstractTurnaroundFlightDetailsFragment
import com.dravelin.agoa.utils.TrmDateUtils
import com.dravelin.agoa.utils.TrmUtils
import com.dravelin.agoa.utils.visible

class TrmFlighInfoWidget : RelativeLayout {

    lateinit var leftDate: TextView
    lateinit var rightDate: TextView
    lateinit var fromAirport: TextView
    lateinit var fromReroutedAirport: TextView
    lateinit var toAirport: TextView
    lateinit var toReroutedAirport: TextView
    lateinit var flight: TextView
    lateinit var wrapper: View
    lateinit var image: ImageView

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    /**
     * Only the constructors that take an `AttributeSet` call this. It binds every `lateinit` field
     * that `setTurnaround` and `setFlightType` later read.
     */
    private fun init(attrs: AttributeSet) {
        View.inflate(context, R.layout.widget_trm_flight_info, this)

        leftDate = findViewById(R.id.leftDate)
        rightDate = findViewById(R.id.rightDate)
        fromAirport = findViewById(R.id.fromAirport)
        fromReroutedAirport = findViewById(R.id.fromAirportRerouted)
        toAirport = findViewById(R.id.toAirport)
        toReroutedAirport = findViewById(R.id.toReroutedAirport)
        flight = findViewById(R.id.flight)
        wrapper = findViewById(R.id.wrapper)
        image = findViewById(R.id.image)

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TrmFlighInfoWidget)
        typedArray.recycle()

        TrmUtils.stroke(fromReroutedAirport)
        TrmUtils.stroke(toReroutedAirport)
    }

    /**
     * Only an exact match with `FLIGHT_ARRIVAL` selects the arrival side. Any other string falls
     * to the departure branch, e.g. `type = "x"` gives the departure flight, the departure icon
     * and blue colours.
     */
    fun setTurnaround(turnaround: Turnaround, type: String) {
        val flightItem: Flight? = when (type) {
            AbstractTurnaroundFlightDetailsFragment.FLIGHT_ARRIVAL -> turnaround.arrivalFlight
            else -> turnaround.departureFlight
        }

        // For arrival, the left date comes from the arrival flight's departure time and the right
        // from the turnaround arrival time. For departure, the left comes from the turnaround
        // departure time and the right from the departure flight's arrival time.
        when (type) {
            AbstractTurnaroundFlightDetailsFragment.FLIGHT_ARRIVAL -> {
                image.setImageResource(R.drawable.ic_arrival_flight)
                leftDate.text = TrmDateUtils.formatDateNotDot(turnaround.getArrivalFlightTimeDeparture())
                rightDate.text = TrmDateUtils.formatDateNotDot(turnaround.getArrivalTime())
            }
            else -> {
                image.setImageResource(R.drawable.ic_departure_flight)
                leftDate.text = TrmDateUtils.formatDateNotDot(turnaround.getDepartureTime())
                rightDate.text = TrmDateUtils.formatDateNotDot(turnaround.getDepartureFlightTimeArrival())
            }

        }

        // When `flightItem` is null, every text here is set to null, which a `TextView` shows as
        // empty. The `?: false` fallbacks then hide both rerouted views.
        flight.text = flightItem?.name
        fromAirport.text = flightItem?.getOriginAirport()?.iataCode
        // The main code comes from `getOriginAirport()`, while the rerouted code comes from
        // `departureAirport`. The rerouted view appears only when `isDepartureAirportChanged` is
        // true.
        fromReroutedAirport.text = flightItem?.departureAirport?.iataCode
        fromReroutedAirport.visible(flightItem?.isDepartureAirportChanged ?: false)

        toAirport.text = flightItem?.getDestinationAirport()?.iataCode
        toReroutedAirport.text = flightItem?.arrivalAirport?.iataCode
        toReroutedAirport.visible(flightItem?.isArrivalAirportChanged ?: false)

        // Called after the texts are set; it changes only colours, so it does not depend on
        // `flightItem`.
        setFlightType(type)
    }

    /**
     * Arrival colours only the destination codes green, and departure colours only the origin
     * codes blue. The other pair keeps whatever text colour it had, including one left by an
     * earlier call with the other type.
     */
    private fun setFlightType(type: String) {
        when (type) {
            AbstractTurnaroundFlightDetailsFragment.FLIGHT_ARRIVAL -> {
                wrapper.setBackgroundColor(ContextCompat.getColor(context, R.color.agoaGreenTransparent))
                toAirport.setTextColor(ContextCompat.getColor(context, R.color.agoaGreen))
                toReroutedAirport.setTextColor(ContextCompat.getColor(context, R.color.agoaGreen))
            }
            else -> {
                wrapper.setBackgroundColor(ContextCompat.getColor(context, R.color.agoaBlueTransparent))
                fromAirport.setTextColor(ContextCompat.getColor(context, R.color.agoaBlue))
                fromReroutedAirport.setTextColor(ContextCompat.getColor(context, R.color.agoaBlue))
            }
        }
    }
}
