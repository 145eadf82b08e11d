package com.dravelin.agoa.core

import com.dravelin.agoa.R
import com.dravelin.agoa.data.model.Airport
import com.dravelin.agoa.data.model.Channel
import com.dravelin.agoa.data.model.Update
import com.dravelin.agoa.data.model.User
import com.dravelin.agoa.misc.observers.TrmObservableObserver
import com.dravelin.agoa.presenters.BusinessPresenter
import com.dravelin.agoa.presenters.ChatPresenter
import com.dravelin.agoa.presenters.SettingsPresenter
import com.dravelin.agoa.presenters.UserPresenter
import com.dravelin.agoa.ui.fragments.profile.ProfileInfoFragment
import com.dravelin.agoa.ui.fragments.substation.chat.SubstationChatChannelsFragment
import com.dravelin.agoa.ui.fragments.substation.vendors.SubstationVendorsFragment
import com.dravelin.agoa.utils.TrmUtils
import java.util.Date
import javax.inject.Inject

abstract class TrmLoggedActivity : TrmActivity() {

    protected lateinit var mUser: User

    @Inject
    lateinit var mUserPresenter: UserPresenter

    @Inject
    lateinit var mBusinessPresenter: BusinessPresenter

    @Inject
    lateinit var mSettingsPresenter: SettingsPresenter

    @Inject
    lateinit var mChatPresenter: ChatPresenter

    override fun initParams(): Boolean {
        mUser = mUserPresenter.getUser() ?: run {
            logout()
            return false
        }
        return super.initParams()
    }

    protected fun checkUpdate(callback: (Update) -> Unit) {
        mCompositeDisposable.add(mSettingsPresenter.getUpdate()
            .subscribeWith(object : TrmObservableObserver<Update>() {
                override fun onNext(update: Update) {
                    TrmUtils.showUpdateDialog(this@TrmLoggedActivity, update)
                    callback(update)
                }
            }))
    }

    protected open fun handleBottomMenuClick(airport: Airport, id: Int): Boolean {
        when (id) {
            R.id.vendorsBtn -> setContent(SubstationVendorsFragment.getInstance(airport))
            R.id.chatBtn -> setContent(SubstationChatChannelsFragment.getInstance(airport))
            R.id.profileBtn -> setContent(ProfileInfoFragment())
        }
        return true
    }

    protected fun getChatBadge(airport: Airport, date: Date = Date()) {
        if (mBusinessPresenter.isChatEnabled(airport, mUser)) {
            mCompositeDisposable.add(mChatPresenter.getChannelsObservable(airport, date)
                .subscribeWith(object : TrmObservableObserver<List<Channel>>() {
                    override fun onNext(channels: List<Channel>) {
                        showChatBadge(channels)
                    }
                }))
        }
    }

    protected fun showChatBadge(channels: List<Channel>) {
        val chatBtnBadge = bottommenu?.getOrCreateBadge(R.id.chatBtn)
        val channelMessages = mChatPresenter.getNumberOfUnreadMessages(channels)
        chatBtnBadge?.let {
            if (channelMessages > 0) {
                it.isVisible = true
                it.number = channelMessages
            } else {
                it.isVisible = false
                it.clearNumber()
            }
        }
    }
}
