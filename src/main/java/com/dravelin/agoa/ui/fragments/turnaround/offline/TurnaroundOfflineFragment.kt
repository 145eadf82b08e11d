/*
 * Shows a turnaround for offline work: a connectivity header, the above-wing and below-wing task
 * lists with section headers, and time widgets for the gate and door events. Each time widget edit
 * is queued through the business presenter as a field update. Tapping a task highlights it and
 * swaps a task fragment into the side container. Leaving offline mode calls synchronizeOffline and
 * closes the activity once a turnaround is emitted; when there is no network, the user must
 * confirm first. The header decorator is rebuilt when the orientation changes, because its width
 * depends on the layout.
 */
package com.dravelin.agoa.ui.fragments.turnaround.offline

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dravelin.agoa.R
import com.dravelin.agoa.core.TrmApplication
import com.dravelin.agoa.data.model.Airport
import com.dravelin.agoa.data.model.Task
import com.dravelin.agoa.data.model.Turnaround
import com.dravelin.agoa.misc.observers.TrmLoadingObservableObserver
import com.dravelin.agoa.misc.observers.TrmObservableObserver
import com.dravelin.agoa.presenters.DevicePresenter
import com.dravelin.agoa.ui.adapters.turnarounds.TurnaroundsOfflineTaskListAdapter
import com.dravelin.agoa.ui.decorators.OfflineTasksDecorator
import com.dravelin.agoa.ui.fragments.turnaround.core.AbstractTurnaroundFragment
import com.dravelin.agoa.ui.fragments.turnaround.details.TurnaroundDetailsFragment
import com.dravelin.agoa.ui.widgets.TrmTimeWidget
import com.dravelin.agoa.utils.TrmUtils
import com.dravelin.agoa.utils.gone

import javax.inject.Inject

class TurnaroundOfflineFragment : AbstractTurnaroundFragment() {

    /**
     * Filled by inject() and used only for the stream of connectivity changes.
     */
    @Inject
    lateinit var mDevicePresenter: DevicePresenter
    private lateinit var mAdapter: TurnaroundsOfflineTaskListAdapter

    /**
     * Each lazy view is looked up in mView on first access and then cached, so none of them may be
     * read before mView exists.
     */
    private val switchToOnline by lazy { mView.findViewById<TextView>(R.id.switchToOnline) }
    private val toolbarTitle by lazy { mView.findViewById<TextView>(R.id.toolbarTitle) }
    private val icon by lazy { mView.findViewById<AppCompatImageView>(R.id.icon) }
    private val startWrapper by lazy { mView.findViewById<View>(R.id.startWrapper) }
    private val aa by lazy { mView.findViewById<TrmTimeWidget>(R.id.aa) }
    private val ado by lazy { mView.findViewById<TrmTimeWidget>(R.id.ado) }
    private val adct by lazy { mView.findViewById<TrmTimeWidget>(R.id.adct) }
    private val adc by lazy { mView.findViewById<TrmTimeWidget>(R.id.adc) }
    private val ad by lazy { mView.findViewById<TrmTimeWidget>(R.id.ad) }
    private val title by lazy { mView.findViewById<TextView>(R.id.title) }
    private val recyclerview by lazy { mView.findViewById<RecyclerView>(R.id.recyclerview) }

    /**
     * Kept so that setListDecorator can remove the old decorator before adding a new one; without
     * this, the headers would be drawn twice after a rebuild.
     */
    private var mDecorator: OfflineTasksDecorator? = null
    /**
     * Stays null until setListDecorator has run once, which keeps onConfigurationChanged from
     * touching the list before presentData.
     */
    private var mOrientation: Int? = null

    companion object {
        /**
         * Only the airport's IATA code and the turnaround id go into the arguments, not the
         * objects themselves.
         */
        fun getInstance(airport: Airport, turnaround: Turnaround): TurnaroundOfflineFragment {
            val fragment = TurnaroundOfflineFragment()
            val bundle = Bundle()
            bundle.putString(PARAM_SUBSTATION, airport.iataCode)
            bundle.putInt(PARAM_TURNAROUND, turnaround.id)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val orientation = resources.configuration.orientation
        // Rebuilds only after a first setup and only when the orientation really differs, for
        // example a change from portrait to landscape.
        if(mOrientation != null && orientation != mOrientation) {
            setListDecorator()
        }
    }

    //region lifecycle
    override fun inject() {
        TrmApplication.component.inject(this)
    }

    override fun getLayout() = R.layout.fragment_turnaround_offline

    override fun afterCreate() {
        switchToOnline.setOnClickListener { backToOnline() }
        // Row clicks are routed to showTask with the clicked task.
        mAdapter = TurnaroundsOfflineTaskListAdapter(mActivity, { showTask(it) })
        recyclerview.layoutManager = LinearLayoutManager(mActivity)
        recyclerview.adapter = mAdapter

        // Each callback queues the widget's new value under its own field key; adct gets no
        // callback, so the target time is display-only.
        aa.setCallback { mBusinessPresenter.stackOfflineTurnaroundUpdate("actual_gate_arrival_datetime", it) }
        ado.setCallback { mBusinessPresenter.stackOfflineTurnaroundUpdate("any_door_opened_datetime", it) }
        adc.setCallback { mBusinessPresenter.stackOfflineTurnaroundUpdate("all_doors_closed_datetime", it) }
        ad.setCallback { mBusinessPresenter.stackOfflineTurnaroundUpdate("actual_gate_departure_datetime", it) }
    }

    override fun presentData() {
        mActivity.hideToolbar()
        showOnlineStatus()
        // Every connectivity emission ignores its Boolean and re-reads the network state through
        // showOnlineStatus; the subscription is held in mCompositeDisposable.
        mCompositeDisposable.addAll(
                mDevicePresenter.getConnectivityChange()
                        .subscribeWith(object : TrmObservableObserver<Boolean>() {
                            override fun onNext(t: Boolean) {
                                showOnlineStatus()
                            }
                        })
        )
        val aboveTaskList = mBusinessPresenter.getTasks(mTurnaround, TurnaroundDetailsFragment.FILTER_ABOVE)
        val belowTaskList = mBusinessPresenter.getTasks(mTurnaround, TurnaroundDetailsFragment.FILTER_BELOW)
        // The above-wing list comes first and the below-wing list second, the order the "below"
        // index assumes.
        mAdapter.setList(aboveTaskList, belowTaskList)
        // Must run after setList so the header positions match the rows just loaded.
        setListDecorator()
        fillInfos()
    }

    private fun setListDecorator() {
        // Re-read the above-wing task count from the presenter so the header split matches the
        // current lists.
        val index = mBusinessPresenter.getTasks(mTurnaround, TurnaroundDetailsFragment.FILTER_ABOVE).size
        if(mDecorator != null) {
            recyclerview.removeItemDecoration(mDecorator!!)
        }
        // Zero measure specs are UNSPECIFIED, so measuredWidth is the width the content asks for,
        // and that width is given to the header decorator.
        recyclerview.measure(0,0)
        var recyclerviewWidth = recyclerview.measuredWidth
        if(TrmUtils.isTablet(mActivity)) {
            // On tablets the width is a quarter of the screen instead, so a 1200 px wide screen
            // gives 300.
            val minWidth = TrmUtils.getScreenWidth(mActivity).toFloat()/4
            recyclerviewWidth = minWidth.toInt()
        }
        // Header at position 0 is "above", and the "below" header goes at index, the first row
        // after the above-wing tasks. With no above-wing tasks both keys are 0 and mapOf keeps the
        // later pair, so only "below" is shown.
        mDecorator = OfflineTasksDecorator(mActivity, recyclerviewWidth, mapOf(Pair(0, getString(R.string.filter_above)), Pair(index, getString(R.string.filter_below))))
        recyclerview.addItemDecoration(mDecorator!!)
        // Recorded here so onConfigurationChanged can compare against the orientation that the
        // current decorator was built for.
        mOrientation = resources.configuration.orientation
    }

    override fun handleBackClick()  = true
    //endregion

    //region header
    private fun showOnlineStatus() {
        // Both the label and the dot come from this one check, so they always agree.
        val isConnected = TrmUtils.isNetworkAvailable(mActivity)
        if(isConnected) {
            toolbarTitle.setText(R.string.connectivity_online)
            icon.setImageResource(R.drawable.dot_online)
        } else {
            toolbarTitle.setText(R.string.connectivity_offline)
            icon.setImageResource(R.drawable.dot_offline)
        }
    }

    private fun backToOnline() {
        // Offline, a confirmation dialog is shown whose cancel action does nothing and whose
        // confirm action syncs; online, the sync starts at once.
        if(!TrmUtils.isNetworkAvailable(mActivity)) {
            TrmUtils.openChoice(mActivity, getString(R.string.back_to_online), R.string.back_to_online_desc, R.string.cancel, R.string.back_to_online_go, {}) {
                switchToOnline()
            }
        } else {
            switchToOnline()
        }
    }
    //endregion

    //region content
    private fun switchToOnline() {
        val observable = mBusinessPresenter.synchronizeOffline(mTurnaround)
        // The loading observer is given mActivity, and the first emitted turnaround finishes the
        // activity, which closes this screen.
        mCompositeDisposable.add(observable.subscribeWith(object : TrmLoadingObservableObserver<Turnaround>(mActivity) {
            override fun onNext(t: Turnaround) {
                mActivity.finish()
            }
        }))
    }

    private fun fillInfos() {
        //Infos
        title.text = mTurnaround.getName()
        //Dates
        with (mTurnaround.arrivalFlight) {
            // arrivalFlight may be null, and then null is passed to setDate; the same holds for
            // departureFlight below.
            aa.setDate(this?.actualGateArrival)
        }
        with (mTurnaround) {
            ado.setDate(anyDoorOpenedDate)
            adct.setDate(allDoorsClosedTargetDate)
            adc.setDate(allDoorsClosedDate)
        }
        with (mTurnaround.departureFlight) {
            ad.setDate(this?.actualGateDeparture)
        }
    }
    //endregion

    //region task
    private fun showTask(task: Task) {
        // The row is highlighted before the detail fragment is swapped in.
        mAdapter.highlight(task)
        val transaction = mFragmentManager.beginTransaction()
        transaction.replace(R.id.fragmentWrapper, OfflineTurnaroundTaskFragment.getInstance(mAirport, mTurnaround, task))
        // commitNow applies the replacement synchronously, so the task fragment is already in
        // fragmentWrapper when the start placeholder is hidden.
        transaction.commitNow()
        startWrapper.gone()
    }
    //endregion

    override fun shoulfRefreshAfterRemove() = true
}
