/*
 * Shows the aircraft configuration for the arrival or departure flight of a turnaround: type,
 * registration, and seats, booked and boarded passengers per class. presentData asks the business
 * presenter for the configuration of the selected flight and hands the result to display. A failed
 * request and an error carried inside the configuration both end in showError. getInstance builds
 * the arguments that the parent classes read in initParams.
 */
package com.dravelin.agoa.ui.fragments.turnaround.details

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dravelin.agoa.R
import com.dravelin.agoa.core.TrmApplication
import com.dravelin.agoa.data.model.AircraftConfiguration
import com.dravelin.agoa.data.model.Airport
import com.dravelin.agoa.data.model.Turnaround
import com.dravelin.agoa.misc.events.TrmMessageEvent
import com.dravelin.agoa.misc.observers.TrmLoadingObservableObserver
import com.dravelin.agoa.ui.widgets.TrmAircraftCapacityWidget
import com.dravelin.agoa.utils.visible

class TurnaroundAircraftConfigurationFragment : AbstractTurnaroundFlightDetailsFragment() {

    override fun inject() {
        TrmApplication.component.inject(this)
    }

    override fun getLayout() = R.layout.fragment_turnaround_aircraft_configuration

    private val tags: View by lazy { mView.findViewById<View>(R.id.tags) }
    private val type: TextView by lazy { mView.findViewById<TextView>(R.id.type) }
    private val registration: TextView by lazy { mView.findViewById<TextView>(R.id.registration) }
    private val capacityPerClass: TrmAircraftCapacityWidget by lazy { mView.findViewById<TrmAircraftCapacityWidget>(R.id.capacityPerClass) }
    private val paxBookedPerClass: TrmAircraftCapacityWidget by lazy { mView.findViewById<TrmAircraftCapacityWidget>(R.id.paxBookedPerClass) }
    private val paxBoardedPerClass: TrmAircraftCapacityWidget by lazy { mView.findViewById<TrmAircraftCapacityWidget>(R.id.paxBoardedPerClass) }

    override fun presentData() {
        // With no flight for the chosen type, nothing is requested and the views stay as laid out.
        getFlight()?.let {
            val configuration = mBusinessPresenter.getAircraftConfiguration(it)
            mCompositeDisposable.add(configuration.subscribeWith(object : TrmLoadingObservableObserver<AircraftConfiguration>(mActivity) {
                override fun onNext(t: AircraftConfiguration) {
                    display(t)
                }

                // The failure is shown in the error view and no data view is updated.
                override fun onFailure(t: Throwable, handleError: TrmMessageEvent?) {
                    showError(handleError)
                }
            }))
        }
    }

    private fun display(configuration: AircraftConfiguration) {
        // A configuration that carries an error is shown as a message instead of data, and none of
        // the views below are touched.
        if (configuration.error != null) {
            showError(TrmMessageEvent(configuration.error))
            return
        }

        // The tag row shows only when both values are non-empty; e.g. a type with a null
        // registration hides the row, while the type label itself stays visible.
        tags.visible(!configuration.type.isNullOrEmpty() && !configuration.registration.isNullOrEmpty())

        type.text = configuration.type
        type.visible(!configuration.type.isNullOrEmpty())

        registration.text = configuration.registration
        registration.visible(!configuration.registration.isNullOrEmpty())

        // All three widgets get the same flight type. Only the capacity widget gets false for the
        // boolean flag, while the booked and boarded widgets get true.
        capacityPerClass.display(configuration.configurationToCapacity(), flightType, false, R.string.capacity_per_class)
        paxBookedPerClass.display(configuration.bookedToCapacity(), flightType, true, R.string.pax_booked_per_class)
        paxBoardedPerClass.display(configuration.boardedToCapacity(), flightType, true, R.string.pax_boarded_per_class)
    }


    companion object {
        fun getInstance(airport: Airport, turnaround: Turnaround, type: String): TurnaroundAircraftConfigurationFragment {
            val fragment = TurnaroundAircraftConfigurationFragment()
            val args = Bundle()

            // The airport is keyed by its IATA code and the turnaround by its id. The type must be
            // FLIGHT_ARRIVAL or FLIGHT_DEPARTURE, or initParams rejects the fragment.
            args.putString(PARAM_SUBSTATION, airport.iataCode)
            args.putInt(PARAM_TURNAROUND, turnaround.id)
            args.putString(PARAM_TYPE, type)
            fragment.arguments = args
            return fragment
        }
    }

}
