/*
 * Shows one turnaround in detail: the arrival and departure airports, scheduled, estimated and
 * actual times, gates, aircraft, a special-operation switch, a departure countdown and a list or
 * chart of turnaround tasks. afterCreate wires the listeners, picks the opening pager page, loads
 * the detailed turnaround and starts watching connectivity. A turnaround from the detail load, a
 * time or gate edit, or a TurnaroundRefreshedEvent replaces mTurnaround and goes through
 * fillInfos, which redraws the views and reattaches the edit callbacks. The request observers, the
 * connectivity watcher and the countdown ticker are all held in mCompositeDisposable. When
 * connectivity is lost, the user is offered a switch to OfflineActivity.
 */
package com.dravelin.agoa.ui.fragments.turnaround.details

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.dravelin.agoa.R
import com.dravelin.agoa.core.TrmApplication
import com.dravelin.agoa.data.model.Airport
import com.dravelin.agoa.data.model.Turnaround
import com.dravelin.agoa.misc.events.TurnaroundRefreshedEvent
import com.dravelin.agoa.misc.observers.TrmLoadingObservableObserver
import com.dravelin.agoa.misc.observers.TrmObservableObserver
import com.dravelin.agoa.presenters.DevicePresenter
import com.dravelin.agoa.ui.activities.OfflineActivity
import com.dravelin.agoa.ui.fragments.turnaround.core.AbstractTurnaroundFragment
import com.dravelin.agoa.ui.fragments.turnaround.tasks.TurnaroundTasksChartFragment
import com.dravelin.agoa.ui.fragments.turnaround.tasks.TurnaroundTasksListFragment
import com.dravelin.agoa.ui.widgets.StaticViewPager
import com.dravelin.agoa.ui.widgets.TrmGateWidget
import com.dravelin.agoa.ui.widgets.TrmTimeWidget
import com.dravelin.agoa.utils.TrmDateUtils
import com.dravelin.agoa.utils.TrmUtils
import com.dravelin.agoa.utils.invisible
import com.dravelin.agoa.utils.visible
import com.dravelin.agoa.utils.visibleOrInvisible
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.Date
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TurnaroundDetailsFragment : AbstractTurnaroundDetailsFragment() {

    @Inject
    lateinit var mDevicePresenter: DevicePresenter

    /**
     * Set to true after the detail request delivers its first turnaround.
     */
    private var mLoaded = false

    /**
     * Planning blocks that showPlannings works on: on tablets they are hidden, and on phones they
     * are pages removed from pager.
     */
    private val turnaround_planning_1 by lazy { mView.findViewById<View>(R.id.turnaround_planning_1) }
    private val turnaround_planning_2 by lazy { mView.findViewById<View>(R.id.turnaround_planning_2) }
    private val turnaround_planning_3 by lazy { mView.findViewById<View>(R.id.turnaround_planning_3) }

    private val landing by lazy { mView.findViewById<AppCompatImageView>(R.id.landing) }
    private val takeoff by lazy { mView.findViewById<AppCompatImageView>(R.id.takeoff) }

    private val arrivalDate by lazy { mView.findViewById<TextView>(R.id.arrivalDate) }
    private val fromAirport by lazy { mView.findViewById<TextView>(R.id.fromAirport) }
    private val fromAirportRerouted by lazy { mView.findViewById<TextView>(R.id.fromAirportRerouted) }

    private val airport by lazy { mView.findViewById<TextView>(R.id.airport) }
    private val reroutedAirport by lazy { mView.findViewById<TextView>(R.id.reroutedAirport) }
    private val departureDate by lazy { mView.findViewById<TextView>(R.id.departureDate) }
    private val toAirport by lazy { mView.findViewById<TextView>(R.id.toAirport) }
    private val toAirportRerouted by lazy { mView.findViewById<TextView>(R.id.toAirportRerouted) }
    private val dl by lazy { mView.findViewById<TextView>(R.id.dl) }

    private val arrivalGate by lazy { mView.findViewById<TrmGateWidget>(R.id.arrivalGate) }
    private val departureGate by lazy { mView.findViewById<TrmGateWidget>(R.id.departureGate) }

    /**
     * Time widgets. aa, ado, adc, ad, rta and rtd can be edited by users with edit rights and
     * report changes through updateTime. The others only display values.
     */
    private val sta by lazy { mView.findViewById<TrmTimeWidget>(R.id.sta) }
    private val aa by lazy { mView.findViewById<TrmTimeWidget>(R.id.aa) }
    private val rta by lazy { mView.findViewById<TrmTimeWidget>(R.id.rta) }
    private val ado by lazy { mView.findViewById<TrmTimeWidget>(R.id.ado) }
    private val ea by lazy { mView.findViewById<TrmTimeWidget>(R.id.ea) }
    private val std by lazy { mView.findViewById<TrmTimeWidget>(R.id.std) }
    private val adct by lazy { mView.findViewById<TrmTimeWidget>(R.id.adct) }
    private val ed by lazy { mView.findViewById<TrmTimeWidget>(R.id.ed) }
    private val rtd by lazy { mView.findViewById<TrmTimeWidget>(R.id.rtd) }
    private val adc by lazy { mView.findViewById<TrmTimeWidget>(R.id.adc) }
    private val ad by lazy { mView.findViewById<TrmTimeWidget>(R.id.ad) }

    private val aircraft by lazy { mView.findViewById<TextView>(R.id.aircraft) }
    private val tailNumber by lazy { mView.findViewById<TextView>(R.id.tailNumber) }
    private val mtt by lazy { mView.findViewById<TextView>(R.id.mtt) }

    private val display by lazy { mView.findViewById<AppCompatImageView>(R.id.display) }

    private val filterAll by lazy { mView.findViewById<AppCompatRadioButton>(R.id.filterAll) }
    private val filterAbove by lazy { mView.findViewById<AppCompatRadioButton>(R.id.filterAbove) }
    private val filterBelow by lazy { mView.findViewById<AppCompatRadioButton>(R.id.filterBelow) }

    private val offline by lazy { mView.findViewById<AppCompatImageView>(R.id.offline) }

    private val specialOperation by lazy { mView.findViewById<SwitchCompat>(R.id.specialOperation) }
    private val specialOperationText by lazy { mView.findViewById<TextView>(R.id.specialOperationText) }

    private val indicators by lazy { mView.findViewById<TabLayout>(R.id.indicators) }
    private val pager by lazy { mView.findViewById<StaticViewPager>(R.id.pager) }

    private val countdownWrapper by lazy { mView.findViewById<LinearLayout>(R.id.countdownWrapper) }
    private val countdown by lazy { mView.findViewById<TextView>(R.id.countdown) }
    private val countdownIcon by lazy { mView.findViewById<ImageView>(R.id.countdownIcon) }

    /**
     * true shows the task list and false shows the Gantt chart. The display button toggles it.
     */
    private var mDisplayList: Boolean = true

    /**
     * Runs on the main thread because fillInfos writes to views. It does not call showDetails, so
     * the task fragment keeps its previous turnaround until the next rebuild.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTurnaroundRefreshed(event: TurnaroundRefreshedEvent) {
        mTurnaround = event.turnaround
        fillInfos()
    }

    override fun inject() {
        TrmApplication.component.inject(this)
    }

    override fun getLayout(): Int {
        return R.layout.fragment_turnaround_details
    }

    override fun afterCreate() {
        TrmUtils.stroke(reroutedAirport)
        TrmUtils.stroke(fromAirportRerouted)
        TrmUtils.stroke(toAirportRerouted)

        // Every checked-state change rebuilds the task fragment with the filter read back by
        // getFilter.
        filterAll.setOnCheckedChangeListener { _, _ -> showDetails() }
        filterAbove.setOnCheckedChangeListener { _, _ -> showDetails() }
        filterBelow.setOnCheckedChangeListener { _, _ -> showDetails() }

        display.setOnClickListener {
            mDisplayList = !mDisplayList
            showDetails()
        }

        offline.setOnClickListener { switchToOffline() }

        // Tab indicators follow the pager pages.
        indicators?.setupWithViewPager(pager, true)

        // Open on the second page once the aircraft is at the gate with doors opened and a departure is planned
        if (mTurnaround.arrivalFlight?.actualGateArrival != null && mTurnaround.anyDoorOpenedDate != null
                && mTurnaround.departureFlight != null) pager?.setCurrentIndex(1, false)
        else pager?.setCurrentIndex(0)

        // The detail load gives the first full fill and the first task fragment. It also stores
        // the id in mLoadedTurnaround and invalidates the options menu, so the activity can
        // rebuild the menu for a loaded turnaround.
        val turnaroundObservable = mBusinessPresenter.getTurnaroundDetail(mTurnaround)
        mCompositeDisposable.add(turnaroundObservable.subscribeWith(object : TrmLoadingObservableObserver<Turnaround>(mActivity) {
            override fun onNext(turnaround: Turnaround) {
                mTurnaround = turnaround
                fillInfos()
                showDetails()

                mLoaded = true
                mBusinessPresenter.mLoadedTurnaround = turnaround.id
                mActivity.invalidateOptionsMenu()
            }
        }))

        // Starts the connectivity watch only after the detail request is subscribed.
        offline()

        // Reserves the width of the sample text, so the date columns keep a steady size whatever
        // date they show.
        TrmUtils.setTextviewWidth(arrivalDate, "00MMM00")
        TrmUtils.setTextviewWidth(departureDate, "00MMM00")
    }

    override fun onShow() {
        mActivity.setTitle(mTurnaround.getName())
    }

    override fun presentData() {
        mActivity.setTitle(mTurnaround.getName())
    }

    /**
     * Redraws everything from mTurnaround and can run many times. Each run also replaces the
     * widget callbacks, so every widget keeps exactly one callback.
     */
    private fun fillInfos() {
        if (mTurnaround.arrivalFlight != null) landing.setColorFilter(mTurnaround.landingStateColor(mActivity))
        if (mTurnaround.departureFlight != null) takeoff.setColorFilter(mTurnaround.takeoffStateColor(mActivity))

        airport.text = mAirport.iataCode
        if (mTurnaround.arrivalFlight != null) {
            reroutedAirport.text = mTurnaround.arrivalFlight?.arrivalAirport?.iataCode
            reroutedAirport.visible(mTurnaround.arrivalFlight!!.isArrivalAirportChanged)
            fromAirport.text = mTurnaround.arrivalFlight?.getOriginAirport()?.iataCode
            fromAirportRerouted.text = mTurnaround.arrivalFlight?.departureAirport?.iataCode
            fromAirportRerouted.visible(mTurnaround.arrivalFlight!!.isDepartureAirportChanged)
            arrivalDate.text = TrmDateUtils.formatDateNotDot(mTurnaround.arrivalFlight?.scheduledTimeArrival)
        }
        // reroutedAirport is shared by both flights. This block runs after the arrival block, so
        // when both flights exist the departure values win. For example, if the arrival airport
        // changed but the departure airport did not, the label ends up hidden and holds the
        // departure airport.
        if (mTurnaround.departureFlight != null) {
            reroutedAirport.text = mTurnaround.departureFlight?.departureAirport?.iataCode
            reroutedAirport.visible(mTurnaround.departureFlight!!.isDepartureAirportChanged)
            toAirport.text = mTurnaround.departureFlight?.getDestinationAirport()?.iataCode
            toAirportRerouted.text = mTurnaround.departureFlight?.arrivalAirport?.iataCode
            toAirportRerouted.visible(mTurnaround.departureFlight!!.isArrivalAirportChanged)
            departureDate.text = TrmDateUtils.formatDateNotDot(mTurnaround.departureFlight?.scheduledTimeDeparture)
        }
        // visibleOrInvisible keeps the label's space in the layout when there are no delays. The
        // text is still set in that case.
        dl.visibleOrInvisible(!mTurnaround.delays.isEmpty())
        dl.text = TrmUtils.makeTextWithBold(getString(R.string.delay_label) + " ", mTurnaround.getDelaysFormatted(mActivity))

        sta.setDate(mTurnaround.arrivalFlight?.scheduledTimeArrival)
        ea.setDate(mTurnaround.arrivalFlight?.estimatedGateArrival)
        aa.setDate(mTurnaround.arrivalFlight?.actualGateArrival)
        rta.setDate(mTurnaround.arrivalFlight?.rescheduledTimeArrival)
        ado.setDate(mTurnaround.anyDoorOpenedDate)
        std.setDate(mTurnaround.departureFlight?.scheduledTimeDeparture)
        adct.setDate(mTurnaround.allDoorsClosedTargetDate)
        adc.setDate(mTurnaround.allDoorsClosedDate)
        rtd.setDate(mTurnaround.departureFlight?.rescheduledTimeDeparture)
        ad.setDate(mTurnaround.departureFlight?.actualGateDeparture)
        ed.setDate(mTurnaround.departureFlight?.estimatedGateDeparture)

        aircraft.text = mTurnaround.getAircraftName()
        tailNumber.text = mTurnaround.getAircraftTailNumber()
        // Without a minimum turnaround time the previous text stays in place, so a refresh does
        // not clear an earlier value.
        if (mTurnaround.minimumTurnaroundTime != null) {
            mtt.text = TrmDateUtils.timeToString((mTurnaround.minimumTurnaroundTime?.toLong()
                    ?: 0L), true)
        }

        // Edit rights are checked again on every fill.
        aa.setEditable(mUser.hasEditRights())
        ado.setEditable(mUser.hasEditRights())
        adc.setEditable(mUser.hasEditRights())
        ad.setEditable(mUser.hasEditRights())
        rta.setEditable(mUser.hasEditRights())
        rtd.setEditable(mUser.hasEditRights())

        // Each key names the turnaround field sent to updateTime. A date of null is passed through
        // unchanged.
        aa.setCallback { date -> updateTime("actual_gate_arrival_datetime", date) }
        ado.setCallback { date -> updateTime("any_door_opened_datetime", date) }
        adc.setCallback { date -> updateTime("all_doors_closed_datetime", date) }
        ad.setCallback { date -> updateTime("actual_gate_departure_datetime", date) }
        rta.setCallback { date -> updateTime("rescheduled_time_arrival_datetime", date) }
        rtd.setCallback { date -> updateTime("rescheduled_time_departure_datetime", date) }

        // These steps come last because they read the turnaround that was just assigned.
        showPlannings()
        showGates()
        showSpecialOperation()

        showCountdown()
    }

    /**
     * Only ever hides or removes views. On a phone a page removed here is not added back by this
     * code if a later turnaround has the flight. turnaround_planning_3 is never touched.
     */
    private fun showPlannings() {
        if (mTurnaround.arrivalFlight == null) {
            if (TrmUtils.isTablet(requireContext())) turnaround_planning_1?.invisible()
            else pager?.removeView(turnaround_planning_1)
            landing?.invisible()
        }
        if (mTurnaround.departureFlight == null) {
            if (TrmUtils.isTablet(requireContext())) turnaround_planning_2?.invisible()
            else pager?.removeView(turnaround_planning_2)
            takeoff?.invisible()
        }
    }

    private fun showGates() {
        arrivalGate.setGate(mTurnaround.arrivalFlight?.parkingStandArrival)
        departureGate.setGate(mTurnaround.departureFlight?.parkingStandDeparture)

        // When updateDefault is set, the other flight's parking-stand key is passed as copyField.
        // Otherwise copyField is null and only one field is updated.
        arrivalGate.setCallback { gate, updateDefault -> updateGate("parking_stand_arrival", gate, if (updateDefault) "parking_stand_departure" else null) }
        departureGate.setCallback { gate, updateDefault -> updateGate("parking_stand_departure", gate, if (updateDefault) "parking_stand_arrival" else null) }

        arrivalGate?.visibleOrInvisible(mTurnaround.arrivalFlight != null)
        departureGate?.visibleOrInvisible(mTurnaround.departureFlight != null)
    }

    private fun showSpecialOperation() {
        specialOperation.visible(mTurnaround.hasSpecialOperation())
        // The listener is detached while setChecked runs, so the stored state is not sent back as
        // a user change.
        specialOperation.setOnCheckedChangeListener(null)
        specialOperation.setChecked(mTurnaround.applySpecialOperation)
        specialOperation.setOnCheckedChangeListener { _, isChecked -> specialOperationChange(isChecked) }

        specialOperationText?.visible(mTurnaround.hasSpecialOperation())
        specialOperationText?.text = mTurnaround.getSpecialOperationText()
        // If the layout has no separate text view, the switch's own label carries the
        // special-operation text.
        if (specialOperationText == null) specialOperation.text = mTurnaround.getSpecialOperationText()
    }

    /**
     * Builds a new task fragment every time. commitNowAllowingStateLoss replaces it synchronously
     * and does not fail after the state is saved, so this is safe to call from asynchronous
     * results.
     */
    private fun showDetails() {
        val transaction = mFragmentManager.beginTransaction()

        transaction.replace(R.id.fragmentWrapper, getFragment())

        transaction.commitNowAllowingStateLoss()

        // The icon shows the other mode: the Gantt icon while the list is shown, and the list icon
        // while the chart is shown.
        if (mDisplayList) {
            display.setImageResource(R.drawable.gantt)
        } else {
            display.setImageResource(R.drawable.ic_list)
        }
    }

    private fun getFragment(): Fragment {
        return if (mDisplayList) TurnaroundTasksListFragment.getInstance(mAirport, mTurnaround, getFilter()) else {
            TurnaroundTasksChartFragment.getInstance(mAirport, mTurnaround, getFilter())
        }
    }

    /**
     * "Above" takes precedence over "below". With neither one checked, the result is FILTER_ALL.
     */
    private fun getFilter(): Int {
        return if (filterAbove.isChecked) FILTER_ABOVE else if (filterBelow.isChecked) FILTER_BELOW else FILTER_ALL
    }

    /**
     * Asks for confirmation first. Only the second action starts offline mode; the first does
     * nothing.
     */
    private fun switchToOffline() {
        TrmUtils.openChoice(mActivity, getString(R.string.offline),
                R.string.offline_desc,
                R.string.no, R.string.offline_switch, {}, { goToOffline() })
    }

    /**
     * Offline mode is started in the presenter before OfflineActivity opens for the same airport
     * and turnaround.
     */
    private fun goToOffline() {
        mBusinessPresenter.startOffline()
        mActivity.startActivity(OfflineActivity.getInstance(mActivity, mAirport, mTurnaround), false)
    }

    /**
     * On success, the turnaround returned by the presenter replaces the current one. The screen
     * and the task fragment are then rebuilt to show it.
     */
    private fun updateTime(field: String, date: Date?) {
        mCompositeDisposable.add(mBusinessPresenter.updateTime(mTurnaround, field, date).subscribeWith(object : TrmLoadingObservableObserver<Turnaround>(mActivity) {
            override fun onNext(t: Turnaround) {
                mTurnaround = t
                fillInfos()
                showDetails()
            }
        }))
    }

    private fun updateGate(field: String, gate: String?, copyField: String?) {
        mCompositeDisposable.add(mBusinessPresenter.updateGate(mTurnaround, field, gate, copyField).subscribeWith(object : TrmLoadingObservableObserver<Turnaround>(mActivity) {
            override fun onNext(t: Turnaround) {
                mTurnaround = t
                fillInfos()
                showDetails()
            }
        }))
    }

    private fun offline() {
        // Every false emission opens the offline prompt. true emissions are ignored.
        mCompositeDisposable.addAll(mDevicePresenter.getConnectivityChange().subscribeWith(object : TrmObservableObserver<Boolean>() {
            override fun onNext(online: Boolean) {
                if (!online) switchToOffline()
            }
        }))
    }

    /**
     * Only stores the returned turnaround, with no refill. The switch already shows the user's
     * choice, and redrawing would set its checked state again.
     */
    private fun specialOperationChange(value: Boolean) {
        mCompositeDisposable.add(mBusinessPresenter.updateSpecialOperation(mTurnaround, value).subscribeWith(object : TrmLoadingObservableObserver<Turnaround>(mActivity) {
            override fun onNext(t: Turnaround) {
                mTurnaround = t
            }
        }))
    }

    /**
     * The running countdown ticker. Kept so that a later showCountdown can stop it.
     */
    private var mCountdown: Disposable? = null

    /**
     * The countdown shows only while the turnaround is in progress, has no delays and has a
     * departure flight. The text is refreshed once even when the countdown is hidden.
     */
    private fun showCountdown() {
        val visible = mTurnaround.isInProgress() && mTurnaround.delays.isEmpty() && mTurnaround.departureFlight != null

        showCountdownText()
        countdownWrapper.visible(visible)

        // Ticks are observed on the main thread because showCountdownText writes to views. The
        // subscription is held in mCompositeDisposable with the other requests.
        // A refill replaces the former ticker rather than adding one.
        mCountdown?.let { it.dispose(); mCompositeDisposable.delete(it) }
        mCountdown = null
        // Ticks once per second. Each tick recomputes the whole text from the current time rather
        // than counting down from a stored value.
        if (visible) mCountdown = Observable.interval(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribeWith(object : TrmObservableObserver<Long>() {
            override fun onNext(aLong: Long) {
                showCountdownText()
            }
        }).also { mCompositeDisposable.add(it) }
    }

    private fun showCountdownText() {
        // Late means the departure reference is already in the past. A missing reference gives
        // false through the == true check. For example, with a reference of 10:00 and a current
        // time of 10:05, late is true and the error colour is used.
        val late = mTurnaround.departureFlight?.departureReference?.before(Date()) == true
        val color = ContextCompat.getColor(mActivity, if (late) R.color.errorColor else R.color.agoaBlue)

        countdown.text = TrmDateUtils.diffToString(Date(), mTurnaround.departureFlight?.departureReference, true, late)
        countdown.setTextColor(color)
        countdownIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    /**
     * The filter values passed to the list and chart task fragments. getFilter picks one from the
     * radio buttons.
     */
    companion object {
        const val FILTER_ALL = 0
        const val FILTER_ABOVE = 1
        const val FILTER_BELOW = 2

        /**
         * Only the airport's IATA code and the turnaround id go into the arguments. The full
         * objects are not stored in the bundle.
         */
        fun getInstance(airport: Airport, turnaround: Turnaround): TurnaroundDetailsFragment {
            val turnaroundDetailsFragment = TurnaroundDetailsFragment()

            val bundle = Bundle()
            bundle.putString(AbstractTurnaroundFragment.PARAM_SUBSTATION, airport.iataCode)
            bundle.putInt(AbstractTurnaroundFragment.PARAM_TURNAROUND, turnaround.id)
            turnaroundDetailsFragment.arguments = bundle

            return turnaroundDetailsFragment
        }
    }
}
