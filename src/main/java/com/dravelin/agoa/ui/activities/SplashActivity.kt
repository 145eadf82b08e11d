/*
 * Decides the first screen. After stored favorites are cleared, a connected user is reloaded and
 * sent to SubstationsActivity, while a failed reload or no connection leads to LoginActivity.
 */
package com.dravelin.agoa.ui.activities

import com.dravelin.agoa.R
import com.dravelin.agoa.core.TrmActivity
import com.dravelin.agoa.core.TrmApplication
import com.dravelin.agoa.data.model.User
import com.dravelin.agoa.misc.events.TrmMessageEvent
import com.dravelin.agoa.misc.observers.TrmObservableObserver
import com.dravelin.agoa.presenters.BusinessPresenter
import com.dravelin.agoa.presenters.UserPresenter
import javax.inject.Inject

class SplashActivity : TrmActivity() {

    @Inject
    lateinit var mBusinessPresenter: BusinessPresenter
    @Inject
    lateinit var mUserPresenter: UserPresenter

    override fun inject() {
        TrmApplication.component.inject(this)
    }

    override fun getLayout(): Int = R.layout.activity_splash

    override fun getFragmentWrapper(): Int = 0

    override fun afterCreate() {
        // Favorites are cleared on every launch, before any routing happens.
        mBusinessPresenter.clearFavorites()
        goToNextScreen()
    }

    private fun goToNextScreen() {
        // Being connected is not enough to skip login: the user must load, and on failure the base
        // observer's error handling runs before the login screen opens. The subscription is kept
        // in mCompositeDisposable.
        if (mUserPresenter.isConnected()) {
            mCompositeDisposable.add(mUserPresenter.loadUser().subscribeWith(object : TrmObservableObserver<User>() {
                override fun onNext(t: User) {
                    startActivity(SubstationsActivity::class.java)
                }

                override fun onFailure(t: Throwable, handleError: TrmMessageEvent?) {
                    super.onFailure(t, handleError)
                    startActivity(LoginActivity::class.java)
                }
            }))
        } else startActivity(LoginActivity::class.java)
    }

}
