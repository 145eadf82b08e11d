/*
 * Shows one airport's chat channels for a chosen date, and tapping a channel opens
 * SubstationChatFragment. presentData fills the list from the presenter's stored channels, then
 * getData subscribes to a date-filtered channel stream that replaces the list on each emission.
 * The calendar menu item opens a date picker; the picked date refreshes the menu and makes a new
 * request. Each subscription is added to the shared mCompositeDisposable, and mDisposable tracks
 * only the latest one so it can be removed before the next.
 */
package com.dravelin.agoa.ui.fragments.substation.chat

import android.view.Menu

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dravelin.agoa.R
import com.dravelin.agoa.core.TrmApplication
import com.dravelin.agoa.data.model.Airport
import com.dravelin.agoa.data.model.Channel
import com.dravelin.agoa.misc.observers.TrmObservableObserver
import com.dravelin.agoa.presenters.ChatPresenter
import com.dravelin.agoa.ui.adapters.chat.ChatChannelsAdapter
import com.dravelin.agoa.ui.fragments.substation.AbstractSubstationFragment
import com.dravelin.agoa.utils.TrmDateUtils
import com.dravelin.agoa.utils.TrmUtils

import io.reactivex.disposables.Disposable

import android.os.Bundle

import java.util.Date

import javax.inject.Inject

class SubstationChatChannelsFragment: AbstractSubstationFragment() {

    @Inject
    lateinit var mChatPresenter: ChatPresenter

    private lateinit var mAdapter: ChatChannelsAdapter

    /**
     * Holds only the newest channel subscription, so a fresh date request can take the older one
     * out of mCompositeDisposable.
     */
    private var mDisposable: Disposable? = null

    /**
     * Starts at the moment the fragment is created; only the date picker callback replaces it.
     */
    private var mDate = Date()

    override fun inject() {
        TrmApplication.component.inject(this)
    }

    override fun getLayout(): Int {
        return R.layout.fragment_chat
    }

    override fun getMenu(): Int {
        return R.menu.toolbar_calendar
    }

    override fun handleMenuClick(itemId: Int): Boolean {
        if (itemId == R.id.calendarMenu) {
            handleCalendarClick()
            return true
        }

        return super.handleMenuClick(itemId)
    }

    override fun styleMenu(menu: Menu) {
        // Only on tablets does the calendar item show the selected date as its title; phones keep
        // the item's default title.
        if(TrmUtils.isTablet(mActivity)) {
            val calendarItem = menu.findItem(R.id.calendarMenu)

            calendarItem?.title = TrmDateUtils.formatDateYearMontDays(mDate)
        }
    }

    override fun afterCreate() {
        mAdapter = ChatChannelsAdapter(mActivity) {
            onChannelClick(it)
        }

        recyclerview.layoutManager = LinearLayoutManager(mActivity)
        recyclerview.adapter = mAdapter
    }

    override fun presentData() {
        mActivity.showBottomMenu()
        mActivity.setTitle(R.string.chat)

        // Shows the presenter's stored channels right away, before the date query answers; the
        // first onNext then overwrites this list.
        mAdapter.setList(mChatPresenter.getChannels())

        getData()
    }

    private fun onChannelClick(channel: Channel) {
        // The chat fragment receives the airport together with the channel's id and name, and is
        // pushed on top of this screen.
        mActivity.addContent(SubstationChatFragment.getInstance(mAirport, channel.channelId, channel.name))
    }

    private fun getData() {
        // Drop the previous subscription before requesting channels for the current date
        mDisposable?.let {
            mCompositeDisposable.remove(it)
        }

        mDisposable = mChatPresenter.getChannelsObservable(mAirport, mDate).subscribeWith(object: TrmObservableObserver<List<Channel>>() {
            override fun onNext(t: List<Channel>) {
                // Every emission replaces the whole list rather than merging into it.
                mAdapter.setList(t)
            }

        })

        // The non-null assertion holds because mDisposable was assigned on the line above.
        mCompositeDisposable.add(mDisposable!!)
    }

    private fun handleCalendarClick()
    {
        TrmUtils.openDatepicker(mActivity, mDate) {
            // The date is stored first, so the menu refresh and the new request both use the
            // picked date.
            mDate = it
            mActivity.invalidateOptionsMenu()

            getData()
        }
    }

    private val recyclerview by lazy {
        mView.findViewById<RecyclerView>(R.id.recyclerview)
    }

    companion object {
        fun getInstance(airport: Airport): SubstationChatChannelsFragment {
            val fragment = SubstationChatChannelsFragment()

            val bundle = Bundle()
            // Only the IATA code is saved, and AbstractSubstationFragment.initParams looks the
            // airport up again from it.
            bundle.putString(PARAM_SUBSTATION, airport.iataCode)

            fragment.arguments = bundle

            return fragment
        }
    }
}
