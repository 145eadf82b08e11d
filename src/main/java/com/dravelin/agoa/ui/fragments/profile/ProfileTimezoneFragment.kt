/*
 * Lists the application timezone choices in a recycler view and applies the one the user taps. The
 * adapter is given the device presenter's stored timezone when it is created. A tap stores the
 * choice on the presenter, applies it to TrmDateUtils, posts a TimezoneEvent on the default
 * EventBus and then removes this fragment.
 */
package com.dravelin.agoa.ui.fragments.profile

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dravelin.agoa.R
import com.dravelin.agoa.core.TrmApplication
import com.dravelin.agoa.core.TrmLoggedFragment
import com.dravelin.agoa.misc.enums.ApplicationTimezone
import com.dravelin.agoa.misc.events.TimezoneEvent
import com.dravelin.agoa.presenters.DevicePresenter
import com.dravelin.agoa.ui.adapters.user.UserTimezoneAdapter
import com.dravelin.agoa.utils.TrmDateUtils
import com.dravelin.agoa.utils.TrmUtils

import javax.inject.Inject

import org.greenrobot.eventbus.EventBus

class ProfileTimezoneFragment: TrmLoggedFragment() {

    @Inject
    lateinit var mDevicePresenter: DevicePresenter

    private lateinit var mAdapter: UserTimezoneAdapter

    override fun inject() {
        TrmApplication.component.inject(this)
    }

    override fun getLayout(): Int {
        return R.layout.recyclerview_padding
    }

    override fun afterCreate() {
        // The adapter is built in afterCreate, so onTimezoneSelected can only run after the list
        // is set up.
        mAdapter = UserTimezoneAdapter(mActivity, mDevicePresenter.applicationTimezone) {
            onTimezoneSelected(it)
        }

        val manager = LinearLayoutManager(mActivity)
        TrmUtils.setListDivider(mActivity, recyclerview)
        recyclerview.layoutManager = manager
        recyclerview.adapter = mAdapter
    }

    override fun presentData() {
        mActivity.setTitle(R.string.choose_timezone_mode)
    }

    private fun onTimezoneSelected(timezone: ApplicationTimezone) {
        // The value is stored and applied before the event is posted, so subscribers that read the
        // presenter or TrmDateUtils see the new timezone.
        mDevicePresenter.applicationTimezone = timezone
        TrmDateUtils.setTimezone(timezone)
        EventBus.getDefault().post(TimezoneEvent(timezone))

        // The fragment closes itself as soon as a choice is made; there is no separate confirm
        // step.
        mActivity.removeContent(this)
    }

    /**
     * The lookup runs on first access, which must come after mView exists; afterCreate is the
     * first user.
     */
    private val recyclerview by lazy {
        mView.findViewById<RecyclerView>(R.id.recyclerview)
    }

}
