/*
 * Draws a turnaround's tasks as a horizontal time chart, with a header row of arrival and
 * departure time markers and a vertical line for the current time, all on one pixel scale.
 * afterCreate attaches the two list views to their adapters and ties the two-way chart scroll to
 * the header's horizontal scroll. presentData fills both adapters, then places the markers and the
 * current-time line, then scrolls to a spot chosen by flight state. Every position comes from
 * calculateStart, which reads mBeginning, mDiff and mWidth from the tasks adapter, so setList must
 * run before any marker is placed. The refresh button reloads the detail, redraws and posts a
 * TurnaroundRefreshedEvent.
 */
package com.dravelin.agoa.ui.fragments.turnaround.tasks

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.dravelin.agoa.R
import com.dravelin.agoa.core.TrmApplication
import com.dravelin.agoa.data.model.Airport
import com.dravelin.agoa.data.model.Flight
import com.dravelin.agoa.data.model.Turnaround
import com.dravelin.agoa.misc.events.TurnaroundRefreshedEvent
import com.dravelin.agoa.misc.observers.TrmLoadingObservableObserver
import com.dravelin.agoa.ui.adapters.turnarounds.TurnaroundsTasksChartLinearAdapter
import com.dravelin.agoa.ui.adapters.turnarounds.TurnaroundsTimesChartLinearAdapter
import com.dravelin.agoa.ui.fragments.turnaround.core.AbstractTurnaroundFragment
import com.dravelin.agoa.ui.widgets.scroll.StaticListView
import com.dravelin.agoa.ui.widgets.scroll.TwoDScrollView
import com.dravelin.agoa.utils.TrmDateUtils
import com.dravelin.agoa.utils.TrmUtils

import java.util.Date
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus

class TurnaroundTasksChartFragment : AbstractTurnaroundFragment() {

    private lateinit var mAdapterTasks: TurnaroundsTasksChartLinearAdapter
    private lateinit var mAdapterTimes: TurnaroundsTimesChartLinearAdapter

    /**
     * Filter value from the arguments, passed only to the tasks adapter; it stays 0 when there are
     * no arguments or no key.
     */
    private var mFilter = 0

    private val tasks: StaticListView by lazy {
        mView.findViewById<StaticListView>(R.id.tasks)
    }

    private val times: StaticListView by lazy {
        mView.findViewById<StaticListView>(R.id.times)
    }

    private val flightTimes: RelativeLayout by lazy {
        mView.findViewById<RelativeLayout>(R.id.flightTimes)
    }

    private val scroll: TwoDScrollView by lazy {
        mView.findViewById<TwoDScrollView>(R.id.scroll)
    }

    private val hscroll: HorizontalScrollView by lazy {
        mView.findViewById<HorizontalScrollView>(R.id.hscroll)
    }

    private val refresh: AppCompatImageView by lazy {
        mView.findViewById<AppCompatImageView>(R.id.refresh)
    }

    private val now: View by lazy {
        mView.findViewById<View>(R.id.now)
    }

    override fun initParams() : Boolean {
        mFilter = arguments?.getInt(PARAM_FILTER, 0) ?: 0
        return super.initParams()
    }

    override fun inject() {
        TrmApplication.component.inject(this)
    }

    override fun getLayout(): Int {
        return R.layout.fragment_turnaround_details_chart
    }

    override fun afterCreate() {
        mAdapterTasks = TurnaroundsTasksChartLinearAdapter(mActivity) { task ->
            onTaskClick(task)
        }
        mAdapterTimes = TurnaroundsTimesChartLinearAdapter(mActivity)

        // Only the horizontal offset is copied to the header, so time labels stay aligned with the
        // chart columns while vertical scrolling moves the chart alone.
        scroll.setScrollChangeListner { _, x, y, oldX, oldY ->
            run {
                updateTimesScroll(x, y, oldX, oldY)
            }
        }

        tasks.setAdapter(mAdapterTasks)
        times.setAdapter(mAdapterTimes)

        refresh.setOnClickListener { refreshData() }
    }

    /**
     * Only x is used; the vertical and old offsets are ignored.
     */
    private fun updateTimesScroll(x: Int, y: Int, oldX: Int, oldY: Int) {
        hscroll.scrollX = x
    }

    override fun presentData() {
        // Must come before showFlightTimes and showNow, which read the scale fields this call
        // leaves on the tasks adapter. The times adapter below always gets every task, whatever
        // the filter.
        mAdapterTasks.setList(mTurnaround, mFilter)
        tasks.notifyDataSetChanged()

        mAdapterTimes.setList(mTurnaround, mTurnaround.getAllTasks())
        times.notifyDataSetChanged()

        showFlightTimes()

        showNow()

        scrollToPosition()
    }

    /*
        Refresh
     */

    private fun refreshData() {
        // The subscription goes into mCompositeDisposable, so it is disposed with the rest. onNext
        // swaps in the new turnaround, redraws everything and posts the event so other listeners
        // see the same data.
        mCompositeDisposable.add(mBusinessPresenter.getTurnaroundDetail(mTurnaround, true)
                .subscribeWith(object: TrmLoadingObservableObserver<Turnaround>(mActivity) {

                    override fun onNext(data: Turnaround) {
                        mTurnaround = data
                        presentData()
                        EventBus.getDefault().post(TurnaroundRefreshedEvent(data))
                    }

                })
        )
    }

    /*
        Set Flight Times
     */

    private fun showFlightTimes() {

        // Clears old markers so repeated presentData calls do not stack labels.
        flightTimes.removeAllViews()

        // A marker is added only when the scheduled time exists, because the last fallback in
        // showArrival and showDeparture dereferences it with !!.
        if(mTurnaround.arrivalFlight?.scheduledTimeArrival != null) {
            showArrival(mTurnaround.arrivalFlight!!)
        }

        if(mTurnaround.departureFlight?.scheduledTimeDeparture != null) {
            showDeparture(mTurnaround.departureFlight!!)
        }

    }

    private fun showNow() {
        val start = calculateStart(mAdapterTasks.mBeginning, Date())
        // A 2dp wide, full-height line whose left margin is the pixel offset of the current time.
        val params = RelativeLayout.LayoutParams(TrmUtils.convertDpToPixel(mActivity, 2), ViewGroup.LayoutParams.MATCH_PARENT)
        params.setMargins(start, 0, 0, 0)
        now.layoutParams = params
    }

    private fun showArrival(arrivalFlight: Flight) {
        val resourceTime: Int; val start: Int; var color = ContextCompat.getColor(mActivity, R.color.agoaGrey)
        // Times are tried in order actual, estimated, rescheduled, scheduled. Only an actual time
        // gets the primary colour; the rest keep grey.
        if(arrivalFlight.actualGateArrival != null) {
            color = ContextCompat.getColor(mActivity, R.color.agoaPrimary)
            start = calculateStart(mAdapterTasks.mBeginning, arrivalFlight.actualGateArrival!!)
            resourceTime = R.string.aa
        } else if(arrivalFlight.estimatedGateArrival != null) {
            start = calculateStart(mAdapterTasks.mBeginning, arrivalFlight.estimatedGateArrival!!)
            resourceTime = R.string.ea
        } else if(arrivalFlight.rescheduledTimeArrival != null) {
            start = calculateStart(mAdapterTasks.mBeginning, arrivalFlight.rescheduledTimeArrival!!)
            resourceTime = R.string.rta
        } else {
            start = calculateStart(mAdapterTasks.mBeginning, arrivalFlight.scheduledTimeArrival!!)
            resourceTime = R.string.sta
        }

        showDate(resourceTime, color, start)
    }

    private fun showDeparture(departureFlight: Flight) {
        val resourceTime: Int; val start: Int; var color = ContextCompat.getColor(mActivity, R.color.agoaGrey)
        // Same priority and colouring as showArrival, using the departure fields.
        if(departureFlight.actualGateDeparture != null) {
            color = ContextCompat.getColor(mActivity, R.color.agoaPrimary)
            start = calculateStart(mAdapterTasks.mBeginning, departureFlight.actualGateDeparture!!)
            resourceTime = R.string.ad
        } else if(departureFlight.estimatedGateDeparture != null) {
            start = calculateStart(mAdapterTasks.mBeginning, departureFlight.estimatedGateDeparture!!)
            resourceTime = R.string.ed
        } else if(departureFlight.rescheduledTimeDeparture != null) {
            start = calculateStart(mAdapterTasks.mBeginning, departureFlight.rescheduledTimeDeparture!!)
            resourceTime = R.string.rtd
        } else {
            start = calculateStart(mAdapterTasks.mBeginning, departureFlight.scheduledTimeDeparture!!)
            resourceTime = R.string.std
        }

        showDate(resourceTime, color, start)
    }

    private fun showDate(resourceTime: Int, color: Int, start: Int) {
        // Inflated without a parent, so layout params are set by hand before adding it to
        // flightTimes.
        val item = LayoutInflater.from(mActivity).inflate(R.layout.adapter_turnaround_details_chart_header_time, null, false)

        val tvTime = item.findViewById<TextView>(R.id.time)
        val sep = item.findViewById<View>(R.id.sep)

        tvTime.setText(resourceTime)
        tvTime.setTextColor(color)
        sep.setBackgroundColor(color)

        // The label is measured so it can be centred on its time point. For example, start 300 and
        // a measured width of 60 give a left margin of 270. Near the chart start the margin can go
        // negative.
        tvTime.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        params.setMargins(start - (tvTime.measuredWidth / 2), 0, 0, 0)

        item.layoutParams = params
        flightTimes.addView(item)

    }

    /**
     * Minute difference from TrmDateUtils.getDateDiff, narrowed to Int.
     */
    private fun calculateX(beginning: Date, end: Date): Int {
        return TrmDateUtils.getDateDiff(beginning, end, TimeUnit.MINUTES).toInt()
    }

    /**
     * Maps minutes onto pixels in proportion to the chart width. For example, 90 minutes with
     * mDiff 360 and mWidth 1200 gives 90/360 = 0.25, and 0.25 × 1200 = 300 px. The division is in
     * Double, so an mDiff of 0 gives infinity or NaN, which toInt turns into Int.MAX_VALUE or 0.
     */
    private fun calculateStart(beginning: Date, end:Date) : Int {
        val x = calculateX(beginning, end).toDouble()
        val oneStep = x / mAdapterTasks.mDiff
        return (oneStep * mAdapterTasks.mWidth).toInt()
    }

    private fun scrollToPosition() {

        // Measuring with UNSPECIFIED gives the full content width, not the visible width.
        scroll.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // When getAd() is set, the view scrolls to the right end: content width minus screen
        // width. When only getAa() is set, it centres the current-time line. Otherwise the scroll
        // position is left alone.
        if(mTurnaround.getAd() != null) {
            setScroll(scroll.measuredWidth - TrmUtils.getScreenWidth(mActivity))
        } else if(mTurnaround.getAd() == null && mTurnaround.getAa() != null) {
            val start = calculateStart(mAdapterTasks.mBeginning, Date())
            setScroll(start - TrmUtils.getScreenWidth(mActivity) / 2)
        }
    }

    /**
     * Handler() with no arguments binds to the calling thread's Looper, so this must run on a
     * thread that has one, such as the main thread.
     */
    private fun setScroll(value: Int) {
        // Short delay so the scroll happens after the layout pass
        Handler().postDelayed({ scroll.scrollToPosition(value, 0) }, 5)
    }

    companion object {

        /**
         * Bundle key for the filter, read back in initParams.
         */
        val PARAM_FILTER = "param-filter"

        /**
         * Puts the airport's IATA code, the turnaround id and the filter into the arguments. This
         * class reads only the filter key itself; the other two keys are not read here.
         */
        fun getInstance(airport: Airport, turnaround: Turnaround, filter: Int = 0) : TurnaroundTasksChartFragment {
            val frag = TurnaroundTasksChartFragment()

            val bundle = Bundle()
            bundle.putString(PARAM_SUBSTATION, airport.iataCode)
            bundle.putInt(PARAM_TURNAROUND, turnaround.id)
            bundle.putInt(PARAM_FILTER, filter)

            frag.arguments = bundle
            return frag
        }
    }
}
