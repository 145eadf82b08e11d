package com.dravelin.agoa.ui.fragments.turnaround.details

import android.os.Bundle

import com.dravelin.agoa.R
import com.dravelin.agoa.core.TrmApplication
import com.dravelin.agoa.data.model.Airport
import com.dravelin.agoa.data.model.Turnaround
import com.dravelin.agoa.ui.fragments.turnaround.core.AbstractTurnaroundFragment
import com.dravelin.agoa.ui.widgets.TrmIconButtonWidget

/**
 * This Fragment will display a menu on the screen, with buttons linked to the different submenus.
 */
class TurnaroundFlightFragment : AbstractTurnaroundFlightDetailsFragment() {

    /* ====================
       == View Components ==
       ==================== */

    /**
     * The [TrmIconButtonWidget] that, when clicked, will display the flight timings
     * in the screen.
     */
    protected val timings by lazy {
        // Resolved on first access and cached, so it must not be read before mView holds the
        // inflated layout.
        mView.findViewById<TrmIconButtonWidget>(R.id.timings)
    }

    /**
     * The [TrmIconButtonWidget] that, when clicked, will display the Type B messages
     * in the screen.
     */
    protected val typebmessages by lazy {
        mView.findViewById<TrmIconButtonWidget>(R.id.typebmessages)
    }

    /**
     * The [TrmIconButtonWidget] that, when clicked, will display the aircraft configuration
     * in the screen.
     */
    protected val configuration by lazy {
        mView.findViewById<TrmIconButtonWidget>(R.id.configuration)
    }

    /**
     * The [TrmIconButtonWidget] that, when clicked, will display the airport infrastructure
     * in the screen.
     */
    protected val infrastructure by lazy {
        mView.findViewById<TrmIconButtonWidget>(R.id.infrastructure)
    }

    /**
     * Redefines the `afterCreate` method to leverage this Fragment UI, more
     * specifically, the menu contained by it.
     *
     * This method will add the proper `onClick` listeners for each of the [TrmIconButtonWidget]
     * in the menu.
     */
    override fun afterCreate() {
        // The base setup runs first, before the listeners below are attached.
        super.afterCreate()

        // Every click builds a new detail fragment from the same mAirport, mTurnaround and
        // flightType, so each submenu opens for the same flight side as this menu.
        timings.setOnClickListener {
            mActivity.addContent(TurnaroundFlightTimingsFragment.getInstance(mAirport, mTurnaround, flightType))
        }

        typebmessages.setOnClickListener {
            mActivity.addContent(TurnaroundTypeBMessagesFragment.getInstance(mAirport, mTurnaround, flightType))
        }

        configuration.setOnClickListener {
            mActivity.addContent(TurnaroundAircraftConfigurationFragment.getInstance(mAirport, mTurnaround, flightType))
        }

        infrastructure.setOnClickListener {
            mActivity.addContent(TurnaroundAirportInfrastructureFragment.getInstance(mAirport, mTurnaround, flightType))
        }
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
     * Presents no data, as this Fragment only holds the flight details menu.
     */
    override fun presentData() = Unit

    /* ==========
       == View ==
       ========== */

    /**
     * @return The **fragment_turnaround_flight_menu** layout that represents the UI of this
     * Fragment.
     */
    override fun getLayout(): Int = R.layout.fragment_turnaround_flight_menu

    /* ==========================
       == Companion - Generics ==
       ========================== */

    companion object {

        /**
         * Returns a new instance of this Fragment, which was initialized with the Airport [Airport]
         * and the [Turnaround] instances given as arguments.
         */
        fun getInstance(airport: Airport, turnaround: Turnaround, type: String) : TurnaroundFlightFragment {
            val fragment = TurnaroundFlightFragment()
            val args = Bundle()
            // The same three arguments, stored under the same keys, are used by each detail
            // fragment's getInstance, so an instance can be recreated from its arguments alone.
            args.putString(AbstractTurnaroundFragment.PARAM_SUBSTATION, airport.iataCode)
            args.putInt(AbstractTurnaroundFragment.PARAM_TURNAROUND, turnaround.id)
            args.putString(AbstractTurnaroundFlightDetailsFragment.PARAM_TYPE, type)
            fragment.arguments = args
            return fragment
        }
    }

}
