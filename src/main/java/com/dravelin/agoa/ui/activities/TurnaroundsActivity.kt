package com.dravelin.agoa.ui.activities

import android.content.Context
import android.content.Intent
import com.dravelin.agoa.R
import com.dravelin.agoa.core.TrmApplication
import com.dravelin.agoa.core.TrmLoggedActivity
import com.dravelin.agoa.data.model.Airport
import com.dravelin.agoa.misc.events.TimezoneEvent
import com.dravelin.agoa.presenters.DevicePresenter
import com.dravelin.agoa.ui.fragments.substation.SubstationListFragment
import com.dravelin.agoa.utils.TrmDateUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import javax.inject.Inject

/**
 * An airport's screen: its turnaround list, and through the bottom menu its chat (when enabled
 * for the airport and user), its vendors and the profile. Choosing an airport starts here the
 * state kept per airport: the vendors are dropped and the chat channels are polled for it.
 */
class TurnaroundsActivity : TrmLoggedActivity() {

    companion object {

        /**
         * The same key as TurnaroundActivity, OfflineActivity and the substation fragments use
         * for the airport's IATA code.
         */
        val PARAM_SUBSTATION = "param-substation"

        /**
         * Only the airport IATA code travels in the intent; initParams looks the airport up again
         * through the business presenter.
         */
        fun getInstance(context: Context, airport: Airport): Intent {
            return Intent(context, TurnaroundsActivity::class.java).apply {
                putExtra(PARAM_SUBSTATION, airport.iataCode)
            }
        }
    }

    private lateinit var mAirport: Airport

    @Inject
    lateinit var mDevicePresenter: DevicePresenter

    /**
     * Reapplies the airport's timezone whenever the application timezone changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangeTimezoneEvent(event: TimezoneEvent) {
        if (mInitialized) {
            TrmDateUtils.setTimezone(mDevicePresenter.applicationTimezone, mAirport)
        }
    }

    /**
     * Returns false when the code finds no airport (the presenter's list is empty once the
     * process was recreated, for instance); the activity then stays uninitialised and onResume
     * finishes it.
     */
    override fun initParams(): Boolean {
        mAirport = mBusinessPresenter.getAirport(intent.getStringExtra(PARAM_SUBSTATION)) ?: return false
        return super.initParams()
    }

    override fun inject() {
        TrmApplication.component.inject(this)
    }

    override fun getLayout(): Int =
        R.layout.activity_turnarounds

    override fun getFragmentWrapper(): Int =
        R.id.fragmentWrapper

    override fun afterCreate() {
        // The day bounds of the chat requests below are formatted in the display timezone, so it
        // is set for this airport first (onResume sets it again).
        TrmDateUtils.setTimezone(mDevicePresenter.applicationTimezone, mAirport)

        // Another airport may have been shown before: its vendors go, and the chat channels are
        // polled for this one (the chat badge and the chat list read them).
        mBusinessPresenter.resetSubstation()
        mChatPresenter.init(mAirport)

        // With several airports the list of airports lies below this screen, and home goes back
        // to it; with a single one there is nothing to go back to.
        if (mBusinessPresenter.getAirports().size > 1) {
            mNavigation.setBackAction()
        } else {
            mNavigation.setNoHomeAction()
        }

        // The first bottom tab is titled with the airport IATA code. The chat tab shows only when
        // chat is enabled for this airport and user.
        bottommenu?.menu?.findItem(R.id.turnaroundBtn)?.apply {
            title = String.format(getString(R.string.turnarounds_title), mAirport.iataCode)
        }
        bottommenu?.menu?.findItem(R.id.chatBtn)?.apply {
            isVisible = mBusinessPresenter.isChatEnabled(mAirport, mUser)
        }
        bottommenu?.setOnNavigationItemSelectedListener { handleBottomMenuClick(it.itemId) }

        getChatBadge(mAirport)

        showList()
    }

    override fun onResume() {
        super.onResume()
        // Reapplies this airport's timezone each time the screen returns. An uninitialised
        // activity closes instead.
        if (mInitialized) {
            TrmDateUtils.setTimezone(mDevicePresenter.applicationTimezone, mAirport)
        } else {
            finish()
        }
    }

    /**
     * The turnarounds tab is handled here. Every other tab goes to the shared handler with this
     * airport.
     */
    private fun handleBottomMenuClick(id: Int): Boolean {
        return when (id) {
            R.id.turnaroundBtn -> {
                showList()
                true
            }

            else -> handleBottomMenuClick(mAirport, id)
        }
    }

    private fun showList() {
        setContent(SubstationListFragment.getInstance(mAirport))
    }
}
