/*
 * Shows one turnaround at one airport, switching between a details fragment and arrival or
 * departure flight fragments through three menu widgets and a bottom navigation bar. initParams
 * resolves the turnaround and airport from intent extras through the business presenter.
 * afterCreate then sets up the bottom bar, shows the details fragment and wires the widget
 * callbacks. Those callbacks share mCurrentMenu, so content is replaced only when a different view
 * is chosen, and they act only while the presenter's mLoadedTurnaround equals this turnaround's
 * id. The application timezone is applied on resume and on each TimezoneEvent, and onDestroy
 * clears the loaded turnaround.
 */
package com.dravelin.agoa.ui.activities

import android.content.Context
import android.content.Intent
import android.view.View
import com.dravelin.agoa.R
import com.dravelin.agoa.core.TrmApplication
import com.dravelin.agoa.core.TrmFragment
import com.dravelin.agoa.core.TrmLoggedActivity
import com.dravelin.agoa.data.model.Airport
import com.dravelin.agoa.data.model.Turnaround
import com.dravelin.agoa.misc.events.TimezoneEvent
import com.dravelin.agoa.presenters.DevicePresenter
import com.dravelin.agoa.ui.fragments.turnaround.details.AbstractTurnaroundFlightDetailsFragment
import com.dravelin.agoa.ui.fragments.turnaround.details.TurnaroundDetailsFragment
import com.dravelin.agoa.ui.fragments.turnaround.details.TurnaroundFlightFragment
import com.dravelin.agoa.ui.widgets.TrmMenuWidget
import com.dravelin.agoa.utils.TrmDateUtils
import com.dravelin.agoa.utils.visible
import com.dravelin.agoa.utils.visibleOrInvisible
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import javax.inject.Inject

class TurnaroundActivity : TrmLoggedActivity() {

    companion object {

        val PARAM_TURNAROUND = "param-turnaround"
        val PARAM_SUBSTATION = "param-substation"

        /**
         * Builds the launch intent carrying only the turnaround id and the airport IATA code;
         * initParams later turns both back into model objects through the presenter.
         */
        fun getInstance(context: Context, airport: Airport, turnaround: Turnaround): Intent {
            return Intent(context, TurnaroundActivity::class.java).apply {
                putExtra(PARAM_TURNAROUND, turnaround.id)
                putExtra(PARAM_SUBSTATION, airport.iataCode)
            }
        }

        /**
         * Values kept in mCurrentMenu to record which content the three widgets last selected.
         */
        val MENU_TURN = 3
        val MENU_ARRIVAL = 1
        val MENU_DEPARTURE = 2
    }

    private lateinit var mTurnaround: Turnaround

    private lateinit var mAirport: Airport


    @Inject
    lateinit var mDevicePresenter: DevicePresenter


    /**
     * Delivered on the main thread; it reads mAirport, so it relies on initParams having set that
     * lateinit field.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangeTimezoneEvent(event: TimezoneEvent) {
        TrmDateUtils.setTimezone(mDevicePresenter.applicationTimezone, this@TurnaroundActivity.mAirport)

    }

    /**
     * Returns false as soon as either lookup yields null, leaving the lateinit fields unset; the
     * superclass result is returned only when both lookups succeed. A missing turnaround extra is
     * looked up as -1.
     */
    override fun initParams(): Boolean {
        mBusinessPresenter.getTurnaround(intent.getIntExtra(PARAM_TURNAROUND, -1))?.let {
            mTurnaround = it
        } ?: return false

        mBusinessPresenter.getAirport(intent.getStringExtra(TurnaroundsActivity.PARAM_SUBSTATION))?.let {
            mAirport = it
        } ?: return false

        return super.initParams()
    }

    override fun inject() {
        TrmApplication.component.inject(this)
    }

    override fun getLayout() = R.layout.activity_turnaround

    /**
     * The menu container is visible only for the details fragment and the flight details
     * fragments; any other pushed fragment hides it.
     */
    override fun onContentPushed(fragment: TrmFragment) {
        menu.visible(fragment is AbstractTurnaroundFlightDetailsFragment || fragment is TurnaroundDetailsFragment)
    }


    private val arrivalFlightMenu by lazy { findViewById<TrmMenuWidget>(R.id.arrivalFlightMenu) }
    private val turnaroundMenu by lazy { findViewById<TrmMenuWidget>(R.id.turnaroundMenu) }
    private val departureFlightMenu by lazy { findViewById<TrmMenuWidget>(R.id.departureFlightMenu) }
    private val menu by lazy { findViewById<View>(R.id.menu) }


    /**
     * Starts at MENU_TURN because afterCreate shows the details fragment first. For example, a
     * first tap on the arrival widget replaces the content and stores MENU_ARRIVAL; a second tap
     * only re-activates the widgets without rebuilding the fragment.
     */
    private var mCurrentMenu = MENU_TURN

    override fun afterCreate() {
        mBusinessPresenter.resetTurnaround()
        mNavigation.setBackAction()
        getChatBadge(mAirport)

        // Item 0 is titled with the turnarounds string formatted with the airport IATA code, and
        // item 1 is shown only when chat is enabled for this airport and user.
        bottommenu?.menu?.getItem(0)?.apply {
            title = String.format(getString(R.string.turnarounds_title), mAirport.iataCode)
        }

        bottommenu?.menu?.getItem(1)?.apply {
            isVisible = mBusinessPresenter.isChatEnabled(mAirport, mUser);

        }

        bottommenu?.setOnNavigationItemSelectedListener { return@setOnNavigationItemSelectedListener handleBottomMenuClick(it.itemId) }

        setContent(TurnaroundDetailsFragment.getInstance(mAirport, mTurnaround))
        turnaroundMenu.activate()


        // Menu callbacks only act once this turnaround is the one loaded by the presenter
        turnaroundMenu.setCallback {
            mBusinessPresenter
                .mLoadedTurnaround
                ?.takeIf { it == mTurnaround.id }?.let {
                    turnaroundMenu.activate()
                    arrivalFlightMenu.reset()
                    departureFlightMenu.reset()
                    if (mCurrentMenu != MENU_TURN) {
                        setContent(TurnaroundDetailsFragment.getInstance(mAirport, mTurnaround))
                        mCurrentMenu = MENU_TURN
                    }
                }
        }

        // Each flight widget is hidden when the turnaround has no flight of that kind.
        arrivalFlightMenu.visibleOrInvisible(mTurnaround.arrivalFlight != null)
        arrivalFlightMenu.setCallback {
            mBusinessPresenter
                .mLoadedTurnaround?.takeIf { it == mTurnaround.id }?.let {
                    arrivalFlightMenu.activate()
                    turnaroundMenu.reset()
                    departureFlightMenu.reset()
                    if (mCurrentMenu != MENU_ARRIVAL) {
                        setContent(
                            TurnaroundFlightFragment.getInstance(
                                mAirport, mTurnaround,
                                AbstractTurnaroundFlightDetailsFragment.FLIGHT_ARRIVAL
                            )
                        )
                        mCurrentMenu = MENU_ARRIVAL
                    }
                }
        }

        departureFlightMenu.visibleOrInvisible(mTurnaround.departureFlight != null)
        departureFlightMenu.setCallback {
            mBusinessPresenter
                .mLoadedTurnaround
                ?.takeIf { it == mTurnaround.id }?.let {
                    departureFlightMenu.activate()
                    turnaroundMenu.reset()
                    arrivalFlightMenu.reset()
                    if (mCurrentMenu != MENU_DEPARTURE) {
                        setContent(
                            TurnaroundFlightFragment.getInstance(
                                mAirport, mTurnaround,
                                AbstractTurnaroundFlightDetailsFragment.FLIGHT_DEPARTURE
                            )
                        )
                        mCurrentMenu = MENU_DEPARTURE
                    }
                }
        }
    }

    /**
     * mInitialized comes from the superclass; when it is false the activity finishes instead of
     * applying the timezone with an mAirport that may never have been set.
     */
    override fun onResume() {
        super.onResume()
        if (mInitialized) {
            TrmDateUtils.setTimezone(mDevicePresenter.applicationTimezone, this@TurnaroundActivity.mAirport)
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // After this, no widget callback guarded by mLoadedTurnaround can match until the
        // presenter sets it again.
        mBusinessPresenter.mLoadedTurnaround = null
    }

    override fun getFragmentWrapper() = R.id.fragmentWrapper

    /**
     * Only turnaroundBtn is handled here; every other id goes to the superclass handler together
     * with the airport.
     */
    private fun handleBottomMenuClick(id: Int): Boolean {
        return when {
            id == R.id.turnaroundBtn -> {
                showDetails()
                true
            }

            else -> super.handleBottomMenuClick(mAirport, id)
        }
    }

    /**
     * Unlike the turnaround widget callback, this always replaces the content, even when the
     * details fragment is already shown. It then resets both flight widgets and mCurrentMenu.
     */
    private fun showDetails() {
        setContent(TurnaroundDetailsFragment.getInstance(mAirport, mTurnaround))
        turnaroundMenu.activate()
        mCurrentMenu = MENU_TURN

        arrivalFlightMenu.reset()
        departureFlightMenu.reset()
    }

}
