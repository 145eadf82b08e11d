/*
 * Loads the timings of the current flight, shows them in the title and in a list, then overlays
 * step labels on top of that list. presentData asks the business presenter for the flight's
 * timings, and display passes the result to the title and the list adapter. After a short timer it
 * places one label per known out, off, on and in timing in the wrapper, aligned with that timing's
 * row. Pull-to-refresh calls presentData again. afterCreate must run before presentData, because
 * the adapter is set up there and display uses it.
 */
package com.dravelin.agoa.ui.fragments.turnaround.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dravelin.agoa.R
import com.dravelin.agoa.core.TrmApplication
import com.dravelin.agoa.data.model.Airport
import com.dravelin.agoa.data.model.Timing
import com.dravelin.agoa.data.model.Timings
import com.dravelin.agoa.data.model.Turnaround
import com.dravelin.agoa.misc.events.TrmMessageEvent
import com.dravelin.agoa.misc.observers.TrmLoadingObservableObserver
import com.dravelin.agoa.ui.adapters.turnaround.TimingsAdapter
import com.dravelin.agoa.utils.TrmUtils
import java.util.Timer
import java.util.TimerTask

class TurnaroundFlightTimingsFragment: AbstractTurnaroundFlightDetailsFragment() {

    /**
     * Each view is looked up in mView the first time it is used, so it must not be read before
     * mView has been set.
     */
    private val refresh : SwipeRefreshLayout by lazy { mView.findViewById<SwipeRefreshLayout>(R.id.refresh) }
    internal val wrapper: RelativeLayout by lazy { mView.findViewById<RelativeLayout>(R.id.timingsWrapper) }
    internal val recyclerview: RecyclerView by lazy { mView.findViewById<RecyclerView>(R.id.timings) }

    private lateinit var adapter: TimingsAdapter

    override fun inject() {
        TrmApplication.component.inject(this)
    }

    override fun afterCreate() {
        super.afterCreate()
        adapter = TimingsAdapter()
        with(recyclerview) {
            layoutManager = LinearLayoutManager(mActivity)
            adapter = this@TurnaroundFlightTimingsFragment.adapter
        }
        // A swipe reloads everything, and the indicator is turned off again in onFailure or
        // onComplete.
        refresh.setOnRefreshListener {
            presentData()
        }
    }

    override fun presentData() {
        // If there is no flight, nothing is requested.
        getFlight()?.let { flight ->
            mCompositeDisposable.add(mBusinessPresenter.getTimings(flight).subscribeWith(object : TrmLoadingObservableObserver<Timings>(mActivity) {
                override fun onNext(t: Timings) {
                    display(t)
                }
                override fun onFailure(t: Throwable, handleError: TrmMessageEvent?) {
                    showError(handleError)
                    refresh.isRefreshing = false
                }

                override fun onComplete() {
                    super.onComplete()
                    refresh.isRefreshing = false
                }
            }))
        }
    }

    /**
     * Sets the title and the rows at once, but places the step labels only after a 10 ms timer,
     * once the rows have a height.
     */
    private fun display(timings: Timings) {
        title.setTimings(timings, flightType)
        adapter.setTimings(timings)
        // Short delay so the list rows are laid out before they are measured
        val timer = Timer()
        timer.schedule(object: TimerTask() {
            override fun run() {
                // One task only, so its thread ends here.
                timer.cancel()
                // TimerTask runs on the timer's own thread, so the view work is sent back to the
                // UI thread.
                mActivity.runOnUiThread {
                    // Clears the labels from any earlier load, so a refresh does not stack a
                    // second set.
                    wrapper.removeAllViews()
                    if (recyclerview.childCount > 0) {
                        // Average row height: the total scroll range divided by the number of
                        // rows, laid out or not, for example 600 px over 5 rows gives 120 px. The
                        // childCount check above keeps this from dividing by zero when no rows
                        // have been laid out yet.
                        val viewHeight = recyclerview.computeVerticalScrollRange() / adapter.itemCount
                        addSteps(timings, viewHeight)
                    }
                }
            }
        }, 10)

    }

    /**
     * Each index is the timing's place in sortedTimings and also its row in the list, so the label
     * lines up with that row. An index of -1 means that step has no timing, and no label is added
     * for it. Labels are added in the order out, off, on, in.
     */
    internal fun addSteps(timings: Timings, viewHeight: Int) {
        if(timings.outTimingIndex > -1) {
            addStep(timings.sortedTimings[timings.outTimingIndex], timings.outTimingIndex, viewHeight)
        }
        if(timings.offTimingIndex > -1) {
            addStep(timings.sortedTimings[timings.offTimingIndex], timings.offTimingIndex, viewHeight)
        }
        if(timings.onTimingIndex > -1) {
            addStep(timings.sortedTimings[timings.onTimingIndex], timings.onTimingIndex, viewHeight)
        }
        if(timings.inTimingIndex > -1) {
            addStep(timings.sortedTimings[timings.inTimingIndex], timings.inTimingIndex, viewHeight)
        }
    }

    private fun addStep(timing: Timing, position: Int, viewHeight: Int) {
        // With a null parent the layout's own root layout params are not applied, so they are set
        // by hand below.
        val v = LayoutInflater.from(mActivity).inflate(R.layout.layout_timing_step, null, false)
        v.findViewById<TextView>(R.id.title).text = timing.getStep()
        // A MeasureSpec of 0 is UNSPECIFIED, so measuredHeight is the label's natural height with
        // no limit.
        v.measure(0, 0)
        val padding = mActivity.resources.getDimensionPixelSize(R.dimen.tiny_size) * 2
        // Places the label near the bottom of its row: it starts at the row's top, moves down by
        // the row height minus the label height and padding, then down by half the icon size plus
        // the extra margin. For example, with position 2, a 120 px row, a 30 px label, 16 px
        // padding, a 12 px icon and no extra margin: 240 + 74 + 6 = 320 px.
        val top = position * viewHeight + (viewHeight - v.measuredHeight - padding) + mActivity.resources.getDimensionPixelSize(R.dimen.quite_tiny_icon_size) / 2 + TrmUtils.convertDpToPixel(mActivity, EXTRA_MARGIN)
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            // The wrapper is a RelativeLayout, so the top margin alone sets the label's vertical
            // offset.
            setMargins(0, top, 0, 0)
        }
        v.layoutParams = params
        wrapper.addView(v)
    }

    private fun addBackgrounds(timings: Timings, viewHeight: Int) {
        val off = timings.offTimingIndex
        val on = timings.onTimingIndex
        if(off != -1 && on != -1) {
            val v = LayoutInflater.from(mActivity).inflate(R.layout.layout_timing_airplane, null, false)
            setBackground(v, viewHeight, off, on)
            setAircraft(v)
            wrapper.addView(v)
        }
    }

    private fun setBackground(v: View, viewHeight: Int, off: Int, on: Int) {
        v.setBackgroundColor(
            ContextCompat.getColor(
                mActivity,
                android.R.color.transparent
            )
        )
        val padding = mActivity.resources.getDimensionPixelSize(R.dimen.tiny_size) * 2
        val top = off * viewHeight + (viewHeight - v.measuredHeight - padding) + TrmUtils.convertDpToPixel(mActivity,
            EXTRA_MARGIN)
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (on - off) * viewHeight).apply {
            setMargins(0, top, 0, 0)
        }
        v.layoutParams = params
    }

    private fun setAircraft(v: View) {
        val resid = when(flightType) {
            AbstractTurnaroundFlightDetailsFragment.FLIGHT_ARRIVAL -> R.drawable.ic_airplane_timings_green
            else -> R.drawable.ic_airplane_timings_blue
        }
        v.findViewById<ImageView>(R.id.aircraft).setImageResource(resid)
    }

    override fun getLayout(): Int = R.layout.fragment_turnaround_flight_timings

    companion object {
        const val EXTRA_MARGIN: Int = 0
        /**
         * Puts the airport's IATA code, the turnaround id and the flight type into the arguments,
         * so they survive if the fragment is recreated.
         */
        fun getInstance(airport: Airport, turnaround: Turnaround, type: String) : TurnaroundFlightTimingsFragment {
            val fragment = TurnaroundFlightTimingsFragment()
            fragment.arguments = Bundle().apply {
                putString(PARAM_SUBSTATION, airport.iataCode)
                putInt(PARAM_TURNAROUND, turnaround.id)
                putString(PARAM_TYPE, type)
            }
            return fragment
        }
    }

}
