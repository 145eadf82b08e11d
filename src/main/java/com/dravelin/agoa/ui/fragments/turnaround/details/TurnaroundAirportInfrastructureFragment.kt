package com.dravelin.agoa.ui.fragments.turnaround.details

import android.os.Bundle

import com.dravelin.agoa.R
import com.dravelin.agoa.core.TrmApplication
import com.dravelin.agoa.data.model.Airport
import com.dravelin.agoa.data.model.AirportInfrastructure
import com.dravelin.agoa.data.model.Flight
import com.dravelin.agoa.data.model.Gate
import com.dravelin.agoa.data.model.ParkingStand
import com.dravelin.agoa.data.model.Terminal
import com.dravelin.agoa.data.model.Turnaround
import com.dravelin.agoa.misc.events.TrmMessageEvent
import com.dravelin.agoa.misc.observers.TrmLoadingObservableObserver
import com.dravelin.agoa.ui.fragments.turnaround.core.AbstractTurnaroundFragment
import com.dravelin.agoa.ui.widgets.TrmAirportInfrastructureWidget

/**
 * [AbstractTurnaroundFlightDetailsFragment] implementation, that presents
 * the arrival and departure allocated Airport Infrastructure for one
 * [Flight] instance.
 */
class TurnaroundAirportInfrastructureFragment : AbstractTurnaroundFlightDetailsFragment() {

    /* ====================
       == View Components ==
       ==================== */

    /**
     * The [TrmAirportInfrastructureWidget] that will present the
     * [ParkingStand]-related information.
     */
    protected val parkingStand by lazy {
        // Looked up once on first access and cached by lazy, so it must not be read before mView
        // holds the inflated layout.
        mView.findViewById<TrmAirportInfrastructureWidget>(R.id.parkingStand)
    }

    /**
     * The [TrmAirportInfrastructureWidget] that will present the
     * [Gate]-related information.
     */
    protected val gate by lazy {
        mView.findViewById<TrmAirportInfrastructureWidget>(R.id.gate)
    }

    /**
     * The [TrmAirportInfrastructureWidget] that will present the
     * [Terminal]-related information.
     */
    protected val terminal by lazy {
        mView.findViewById<TrmAirportInfrastructureWidget>(R.id.terminal)
    }

    /* ================
       == Dependency ==
       ================ */

    /**
     * Injects this Fragment.
     */
    override fun inject() {
        TrmApplication.component.inject(this)
    }

    /* ================
       == Data Setup ==
       ================ */

    /**
     * Initiates the process to get the [AirportInfrastructure] from the [Flight]
     * that this Fragment was created for.
     */
    override fun presentData() {
        // With no flight, nothing is requested and the widgets keep whatever the layout shows.
        getFlight()?.also { flight ->
            mCompositeDisposable.add(mBusinessPresenter.getAirportInfrastructure(flight).subscribeWith(object : TrmLoadingObservableObserver<AirportInfrastructure>(mActivity) {
                override fun onNext(t: AirportInfrastructure) {
                    // Qualified so the call targets this fragment's display, not a member of the
                    // anonymous observer.
                    this@TurnaroundAirportInfrastructureFragment.display(t)
                }

                // handleError may be null; it is passed to showError unchanged.
                override fun onFailure(t: Throwable, handleError: TrmMessageEvent?) = showError(handleError)
            }))
        }
    }

    /**
     * Displays the input [AirportInfrastructure] that was retrieved by the business
     * layer.
     *
     * This method will display the information in the different [TrmAirportInfrastructureWidget]
     * contained in this Fragment.
     */
    private fun display(infrastructure: AirportInfrastructure) {
        // Each side may be null when that item has no arrival or departure allocation, and the
        // null reaches the widget as is. The same flightType is passed to all three widgets.
        parkingStand.setValues(infrastructure.parkingStand?.arrival, infrastructure.parkingStand?.departure, flightType)
        gate.setValues(infrastructure.gate?.arrival, infrastructure.gate?.departure, flightType)
        terminal.setValues(infrastructure.terminal?.arrival, infrastructure.terminal?.departure, flightType)
    }

    /* ==========
       == View ==
       ========== */

    /**
     * @return The **fragment_turnaround_airport_infrastructure** layout that represents the UI of this
     * Fragment.
     */
    override fun getLayout(): Int = R.layout.fragment_turnaround_airport_infrastructure

    /* ==========================
       == Companion - Generics ==
       ========================== */

    companion object {

        /**
         * Returns a new instance of this Fragment, which was initialized with the Airport [Airport]
         * and the [Turnaround] instances given as arguments.
         */
        fun getInstance(airport: Airport, turnaround: Turnaround, type: String) : TurnaroundAirportInfrastructureFragment {
            val fragment = TurnaroundAirportInfrastructureFragment()
            val args = Bundle()
            // Only the airport IATA code, turnaround id and flight type are stored, so the
            // fragment can be rebuilt from its arguments alone.
            args.putString(AbstractTurnaroundFragment.PARAM_SUBSTATION, airport.iataCode)
            args.putInt(AbstractTurnaroundFragment.PARAM_TURNAROUND, turnaround.id)
            args.putString(AbstractTurnaroundFlightDetailsFragment.PARAM_TYPE, type)
            fragment.arguments = args
            return fragment
        }
    }

}
