package com.dravelin.agoa.core

import com.dravelin.agoa.data.model.User
import com.dravelin.agoa.presenters.UserPresenter
import javax.inject.Inject

abstract class TrmLoggedFragment : TrmFragment() {

    protected lateinit var mUser: User

    @Inject
    lateinit var mUserPresenter: UserPresenter

    override fun initParams(): Boolean {
        if (!refreshUser()) return false
        return super.initParams()
    }

    protected fun refreshUser(): Boolean {
        mUser = mUserPresenter.getUser() ?: run {
            mActivity.logout()
            return false
        }
        return true
    }

}
