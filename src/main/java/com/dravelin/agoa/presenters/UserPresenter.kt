/*
 * Loads, caches and clears the signed-in user, and sends password changes through Api. The user is
 * stored as JSON under the "user" key in SharedPrefPresenter, so getUser and isConnected answer
 * from that cache without a network call. loadUser refreshes the cache, and a SignoutEvent posted
 * on EventBus removes it. Network results are delivered on the Android main thread.
 */
package com.dravelin.agoa.presenters

import android.content.Context
import com.dravelin.agoa.R
import com.dravelin.agoa.data.model.User
import com.dravelin.agoa.data.remote.request.user.ResetPasswordRequest
import com.dravelin.agoa.misc.events.SignoutEvent
import com.dravelin.agoa.network.services.Api
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.HttpException

class UserPresenter(
    private val mContext: Context,
    private val mBusinessPresenter: BusinessPresenter,
    private val mSharedPrefPresenter: SharedPrefPresenter,
    private val mApi: Api
) {
    val SHAREDPREF_USER = "user"

    init {
        EventBus.getDefault().register(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSignoutEvent(event: SignoutEvent) {
        this.signout()
    }

    fun loadUser(): Observable<User> {
        return mApi.getUser()
            .map {
                // The cache write sits inside map, so it runs on the io thread chosen by
                // subscribeOn, before the user reaches the main thread.
                mSharedPrefPresenter.putObject(SHAREDPREF_USER, it)
                it
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun resetPassword(
        current: String,
        password: String,
        confirmation: String
    ): Observable<Boolean> {
        // A mismatch fails at once with a localized message and sends no request.
        if (password != confirmation) {
            return Observable.error(Exception(mContext.getString(R.string.new_password_does_not_match)))
        } else {
            return mApi.resetPassword(ResetPasswordRequest(current, password, confirmation))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap {
                    // A response outside the 2xx range becomes an HttpException error rather than
                    // false, so callers see only true or an error.
                    if (it.isSuccessful) {
                        Observable.just(true)
                    } else {
                        Observable.error(HttpException(it))
                    }
                }
        }
    }

    fun getUser(): User? {
        return mSharedPrefPresenter.getObject(SHAREDPREF_USER, User::class.java)
    }

    private fun signout() {
        this.setUser(null)
    }

    fun isConnected(): Boolean {
        return this.getUser() != null
    }

    fun setUser(user: User?) {
        mSharedPrefPresenter.putObject(SHAREDPREF_USER, user)
    }
}
