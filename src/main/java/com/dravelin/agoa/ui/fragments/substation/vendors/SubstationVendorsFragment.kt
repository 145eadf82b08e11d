/*
 * Shows a grid of vendor task names for the substation's airport; tapping a task opens
 * SubstationVendorFragment for it. afterCreate builds the adapter and a GridLayoutManager whose
 * column count depends on device type and orientation, and hooks swipe-to-refresh to getData.
 * presentData sets the title and calls getData, which loads the task list asynchronously through
 * mBusinessPresenter and pushes it into the adapter.
 */
package com.dravelin.agoa.ui.fragments.substation.vendors

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dravelin.agoa.R
import com.dravelin.agoa.core.TrmApplication
import com.dravelin.agoa.data.model.Airport
import com.dravelin.agoa.misc.observers.TrmLoadingObservableObserver
import com.dravelin.agoa.ui.adapters.vendors.VendorsAdapter
import com.dravelin.agoa.ui.fragments.substation.AbstractSubstationFragment
import com.dravelin.agoa.utils.TrmUtils
import com.dravelin.agoa.utils.visible

/**
 * Substation Vendors fragment
 */
class SubstationVendorsFragment : AbstractSubstationFragment() {

    companion object {

        fun getInstance(airport: Airport): SubstationVendorsFragment {
            val fragment = SubstationVendorsFragment()
            val bundle = Bundle()
            bundle.putString(AbstractSubstationFragment.PARAM_SUBSTATION, airport.iataCode)
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var mAdapter: VendorsAdapter

    override fun inject() {
        TrmApplication.component.inject(this)
    }

    override fun afterCreate() {
        // Task clicks go to onTaskClick; getGridSize is read again in the span lookup so that the
        // empty-state cell can cover a whole row.
        mAdapter = VendorsAdapter(mActivity, { onTaskClick(it) })
        val layoutManager = GridLayoutManager(mActivity, getGridSize())
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Example: on a phone the grid has 3 columns, so a VIEWTYPE_EMPTY cell gets span 3 and
            // fills the row, while each task cell takes 1.
            override fun getSpanSize(position: Int): Int {
                val type = mAdapter.getItemViewType(position)
                return if (type == mAdapter.VIEWTYPE_EMPTY) getGridSize() else 1
            }
        }
        recyclerview.layoutManager = layoutManager
        recyclerview.adapter = mAdapter
        refresh.setOnRefreshListener { getData() }
    }

    override fun presentData() {
        mActivity.setTitle(R.string.vendors)
        getData()
    }

    /**
     * Tablet in portrait gives 4 columns, tablet otherwise 5, and any other device 3. The checks
     * run on every call, so the result follows the orientation at that moment.
     */
    private fun getGridSize() = if (TrmUtils.isTablet(mActivity) && TrmUtils.isPortrait(mActivity)) {
        4
    } else if (TrmUtils.isTablet(mActivity)) {
        5
    } else {
        3
    }

    private fun getData() {
        // Runs on first show and on each swipe refresh, and each call adds another subscription to
        // mCompositeDisposable. The result replaces the list, stops the spinner and shows the
        // title only when at least one task came back.
        mCompositeDisposable.add(mBusinessPresenter.getVendorsTasks(mAirport).subscribeWith(object : TrmLoadingObservableObserver<List<String>>(mActivity) {
            override fun onNext(t: List<String>) {
                mAdapter.setList(t)
                refresh.isRefreshing = false
                title.visible(t.size > 0)
            }
        }))
    }

    private fun onTaskClick(task: String) {
        // Opens the contacts screen for the tapped task name at the same airport.
        mActivity.addContent(SubstationVendorFragment.getInstance(mAirport, task))
    }

    override fun getLayout(): Int {
        return R.layout.fragment_vendors
    }

    private val title: TextView by lazy { mView.findViewById<TextView>(R.id.title) }
    private val refresh: SwipeRefreshLayout by lazy { mView.findViewById<SwipeRefreshLayout>(R.id.refresh) }
    private val recyclerview: RecyclerView by lazy { mView.findViewById<RecyclerView>(R.id.recyclerview) }
}
