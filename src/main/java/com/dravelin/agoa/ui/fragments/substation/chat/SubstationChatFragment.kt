/*
 * Shows the messages of one substation chat channel and sends new ones, on top of
 * AbstractMessagesFragment. getInstance packs the airport code, channel and name into arguments,
 * and initParams turns them back into fields. presentData sets the title and calls getData, which
 * subscribes to the presenter's channel stream and keeps the subscription in mDisposable so that
 * refreshData can restart it. Each emitted Channel goes to addMesagesTolist, which compares
 * message counts to either replace or extend the adapter's list, while sendMessage replaces the
 * list with the channel the send returns.
 */
package com.dravelin.agoa.ui.fragments.substation.chat

import android.os.Bundle
import com.dravelin.agoa.R
import com.dravelin.agoa.core.TrmApplication
import com.dravelin.agoa.data.model.Airport
import com.dravelin.agoa.data.model.Channel
import com.dravelin.agoa.data.model.CommentOrMessage
import com.dravelin.agoa.misc.observers.TrmLoadingObservableObserver
import com.dravelin.agoa.misc.observers.TrmObservableObserver
import com.dravelin.agoa.presenters.ChatPresenter
import com.dravelin.agoa.ui.fragments.core.AbstractMessagesFragment
import io.reactivex.disposables.Disposable
import java.io.File
import javax.inject.Inject

/**
 * Substation chat fragment
 */
class SubstationChatFragment : AbstractMessagesFragment() {

    companion object {
        val PARAM_SUBSTATION = "param-substation"
        val PARAM_CHANNEL = "param-channel"
        val PARAM_NAME = "param-name"
        val PARAM_TURNAROUND = "param-name"


        /**
         * Only the airport's IATA code is stored, not the Airport object; initParams looks the
         * airport up again from that code.
         */
        fun getInstance(airport: Airport, channel: String, name: String): SubstationChatFragment {
            val fragment = SubstationChatFragment()
            val bundle = Bundle()
            bundle.putString(PARAM_SUBSTATION, airport.iataCode)
            bundle.putString(PARAM_CHANNEL, channel)
            bundle.putString(PARAM_NAME, name)
            fragment.arguments = bundle
            return fragment
        }
    }

    @Inject
    lateinit var mChatPresenter: ChatPresenter
    protected lateinit var mAirport: Airport

    protected lateinit var mChannel: String

    protected lateinit var mName: String

    private var mDisposable: Disposable? = null

    /**
     * Returns false when no airport matches the stored code, or when the channel is missing or
     * blank; a missing name becomes an empty string and still passes.
     */
    override fun initParams(): Boolean {
        mAirport = mBusinessPresenter.getAirport(arguments?.getString(PARAM_SUBSTATION)) ?: return false
        mChannel = arguments?.getString(PARAM_CHANNEL, "") ?: ""
        mName = arguments?.getString(PARAM_NAME, "") ?: ""
        return super.initParams() && !mChannel.isBlank()
    }

    override fun inject() {
        TrmApplication.component.inject(this)
    }

    override fun refreshData() {
        getData()
    }

    override fun presentData() {
        mActivity.setTitle(mName)
        mActivity.hideBottomMenu()
        getData()
    }

    private fun getData() {
        // The former poll ends before a new one starts, so only one runs at a time.
        mDisposable?.let { mCompositeDisposable.remove(it) }
        mDisposable = mChatPresenter.getChannel(mChannel).subscribeWith(object : TrmObservableObserver<Channel>() {
            // Each emission also ends any swipe-refresh spinner; the safe call does nothing when
            // refresh is null.
            override fun onNext(t: Channel) {
                addMesagesTolist(t)
                refresh?.isRefreshing = false
            }
        })
        mCompositeDisposable.add(mDisposable!!)
    }

    override fun sendMessage(message: String?, files: List<File>) {
        // The channel returned by the send replaces the whole list instead of being merged, so any
        // count comparison starts fresh. After that the input is cleared, the channel is marked
        // read and the view scrolls to the newest message.
        mCompositeDisposable.add(mChatPresenter.sendMessage(mChannel, message).subscribeWith(object : TrmLoadingObservableObserver<Channel>(mActivity) {
            override fun onNext(t: Channel) {
                mAdapter.setList(t.messages?.map { CommentOrMessage(it) } ?: ArrayList())
                comment.setText("")
                mChatPresenter.markAsRead(t)
                goToLast()
            }
        }))
    }

    // Appends only the messages not shown yet by the adapter
    private fun addMesagesTolist(channel: Channel) {
        // Example: with 5 items shown and 8 in the channel, the else branch appends subList(5, 8),
        // the 3 newest, and scrolls with true. With 3 in the channel, the list is reset to those
        // 3. Equal counts change nothing and skip markAsRead.
        val messages = (channel.messages ?: ArrayList()).map { CommentOrMessage(it) }
        if (messages.size != mAdapter.itemCount) {
            // The first load, or one with fewer messages than shown, fills the whole list in one go.
            if(mAdapter.itemCount == 0 || messages.size < mAdapter.itemCount) {
                mAdapter.setList(messages)
                goToLast(false)
            } else {
                mAdapter.addItems(messages.subList(mAdapter.itemCount, messages.size))
                goToLast(true)
            }
            mChatPresenter.markAsRead(channel)
        }
    }

    override fun canDeleteMessage(): Boolean {
        return false
    }

    override fun canSendPhoto(): Boolean {
        return false
    }

    /**
     * Left empty; canDeleteMessage above returns false for this fragment.
     */
    override fun deleteMessage(message: CommentOrMessage) {
    }

    override fun getHint(): Int {
        return R.string.write_message
    }
}
