/*
 * Opens the offline view of one turnaround. getInstance packs the turnaround id and the airport
 * IATA code into the Intent, and initParams resolves both through mBusinessPresenter. afterCreate
 * then hosts a TurnaroundOfflineFragment built from them, while the toolbar hooks show or hide the
 * toolbar wrapper.
 */
package com.dravelin.agoa.ui.activities

import android.content.Context
import android.content.Intent
import android.view.View
import com.dravelin.agoa.R
import com.dravelin.agoa.core.TrmApplication
import com.dravelin.agoa.core.TrmLoggedActivity
import com.dravelin.agoa.data.model.Airport
import com.dravelin.agoa.data.model.Turnaround
import com.dravelin.agoa.ui.fragments.turnaround.offline.TurnaroundOfflineFragment
import com.dravelin.agoa.utils.gone
import com.dravelin.agoa.utils.visible

class OfflineActivity : TrmLoggedActivity() {

    companion object {

        val PARAM_TURNAROUND = "param-turnaround"
        val PARAM_SUBSTATION = "param-substation"

        /**
         * Only identifiers travel in the Intent; the full objects are looked up again in
         * initParams.
         */
        fun getInstance(context: Context, airport: Airport, turnaround: Turnaround): Intent {
            return Intent(context, OfflineActivity::class.java).apply {
                putExtra(PARAM_SUBSTATION, airport.iataCode)
                putExtra(PARAM_TURNAROUND, turnaround.id)
            }
        }

    }

    private val toolbarWrapper: View by lazy { findViewById<View>(R.id.toolbarWrapper) }
    private lateinit var mTurnaround: Turnaround
    private lateinit var mAirport: Airport

    override fun initParams(): Boolean {
        // A missing id reads as -1. If either lookup finds nothing, false is returned before the
        // base check runs, and afterCreate depends on both lateinit fields being set here.
        mTurnaround = mBusinessPresenter.getTurnaround(intent.getIntExtra(PARAM_TURNAROUND, -1))
                ?: return false
        mAirport = mBusinessPresenter.getAirport(intent.getStringExtra(PARAM_SUBSTATION)) ?: return false
        return super.initParams()
    }

    override fun inject() {
        TrmApplication.component.inject(this)
    }

    override fun getLayout(): Int = R.layout.activity_offline

    override fun getFragmentWrapper(): Int = R.id.fragmentWrapper

    override fun afterCreate() {
        setContent(TurnaroundOfflineFragment.getInstance(airport = mAirport, turnaround = mTurnaround))
    }

    /**
     * Showing the toolbar also switches navigation to a back action; hiding only collapses the
     * wrapper.
     */
    override fun showToolbar() {
        toolbarWrapper.visible()
        mNavigation.setBackAction()
    }

    override fun hideToolbar() {
        toolbarWrapper.gone()
    }

}
