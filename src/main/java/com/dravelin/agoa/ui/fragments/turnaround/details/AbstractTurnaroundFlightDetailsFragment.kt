/*
 * Base for screens that show one flight of a turnaround, either arrival or departure. initParams
 * reads and checks the flight type from the arguments before the parent's setup, and getFlight,
 * afterCreate and showError then work from that type and the lazily found views.
 */
package com.dravelin.agoa.ui.fragments.turnaround.details

import android.widget.TextView
import com.dravelin.agoa.R
import com.dravelin.agoa.data.model.Flight
import com.dravelin.agoa.misc.events.TrmMessageEvent
import com.dravelin.agoa.ui.widgets.TrmFlighInfoWidget
import com.dravelin.agoa.ui.widgets.TrmFlightTitleWidget
import com.dravelin.agoa.utils.visible

abstract class AbstractTurnaroundFlightDetailsFragment : AbstractTurnaroundDetailsFragment() {

    /**
     * These views are looked up in mView on first use, so they must not be read before the
     * fragment's view exists.
     */
    protected val infos: TrmFlighInfoWidget by lazy { mView.findViewById<TrmFlighInfoWidget>(R.id.infos) }
    protected val title: TrmFlightTitleWidget by lazy { mView.findViewById<TrmFlightTitleWidget>(R.id.title) }
    protected val error: TextView by lazy { mView.findViewById<TextView>(R.id.error) }

    /**
     * Set only by initParams, so reading it before a successful initParams throws.
     */
    protected lateinit var mType: String

    protected val flightType: String get() = mType

    /**
     * Any type other than arrival picks the departure flight; initParams admits only the two
     * constants.
     */
    protected fun getFlight(): Flight? =
            if (mType == FLIGHT_ARRIVAL) mTurnaround.arrivalFlight
            else mTurnaround.departureFlight

    override fun initParams(): Boolean {
        val type: String? = arguments?.getString(PARAM_TYPE)
        // A missing argument or an unknown type makes initParams return false without running the
        // parent's setup.
        if (type == null || (type != FLIGHT_ARRIVAL && type != FLIGHT_DEPARTURE))
            return false

        mType = type
        return super.initParams()
    }

    protected fun showError(handleError: TrmMessageEvent?) {
        error.visible()
        // A null event sets null text, so the error view is shown with no message.
        error.text = handleError?.message
    }

    override fun afterCreate() {
        infos.setTurnaround(mTurnaround, flightType)
        title?.setCallback {
            mActivity.onBackPressed()
        }
    }

    companion object {
        val PARAM_TYPE = "param-type"
        val FLIGHT_ARRIVAL = "arrival"
        val FLIGHT_DEPARTURE = "departure"
    }
}
