/*
 * Lists the vendor contacts for one vendor task at a substation. getInstance stores the airport
 * code under the base class's key and the task under PARAM_TASK. afterCreate wires a
 * VendorContactsAdapter into a vertical list. presentData titles the screen with the task and
 * fills the adapter directly from mBusinessPresenter, with no subscription and no refresh control.
 */
package com.dravelin.agoa.ui.fragments.substation.vendors

import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dravelin.agoa.R
import com.dravelin.agoa.core.TrmApplication
import com.dravelin.agoa.data.model.Airport
import com.dravelin.agoa.ui.adapters.vendors.VendorContactsAdapter
import com.dravelin.agoa.ui.fragments.substation.AbstractSubstationFragment

/**
 * Substation Vendor fragment
 */
class SubstationVendorFragment : AbstractSubstationFragment() {

    companion object {
        val PARAM_TASK = "param-task"

        fun getInstance(airport: Airport, task: String): SubstationVendorFragment {
            val fragment = SubstationVendorFragment()
            val bundle = Bundle()
            bundle.putString(AbstractSubstationFragment.PARAM_SUBSTATION, airport.iataCode)
            bundle.putString(PARAM_TASK, task)
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var mAdapter: VendorContactsAdapter
    private lateinit var mTask: String

    /**
     * Valid only if the base class accepts its parameters and the task is non-empty; a missing
     * task becomes an empty string and fails.
     */
    override fun initParams(): Boolean {
        mTask = arguments?.getString(PARAM_TASK, "") ?: ""
        return super.initParams() && !TextUtils.isEmpty(mTask)
    }

    override fun inject() {
        TrmApplication.component.inject(this)
    }

    override fun afterCreate() {
        mAdapter = VendorContactsAdapter(mActivity)
        recyclerview.layoutManager = LinearLayoutManager(mActivity)
        recyclerview.adapter = mAdapter
    }

    override fun presentData() {
        mActivity.setTitle(mTask)
        getData()
    }

    private fun getData() {
        mAdapter.setList(mBusinessPresenter.getVendorsFromTask(mTask))
    }

    override fun getLayout(): Int {
        return R.layout.fragment_vendor
    }

    /**
     * lazy keeps the first lookup, so each view stays bound to the mView present when it is first
     * read.
     */
    private val recyclerview: RecyclerView by lazy { mView.findViewById<RecyclerView>(R.id.recyclerview) }
    private val title: TextView by lazy { mView.findViewById<TextView>(R.id.title) }
}
