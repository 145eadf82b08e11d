/*
 * Signs the user in with basic credentials or with a refresh token, stores the returned tokens,
 * and then loads the user. It also starts SSO with the redirect taken from resources. Both login
 * paths emit true only after the user load emits. An error from the auth call or from the user
 * load reaches the subscriber.
 */
package com.dravelin.agoa.presenters

import android.content.Context
import com.dravelin.agoa.R
import com.dravelin.agoa.data.remote.request.user.RefreshTokenRequest
import com.dravelin.agoa.data.remote.request.user.SsoRequest
import com.dravelin.agoa.data.remote.response.SsoResponse
import com.dravelin.agoa.network.services.ApiAuth
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.Credentials

class LoginPresenter(private val mContext: Context,
                           private val mUserPresenter: UserPresenter,
                           private val mTokensPresenter: TokensPresenter,
                           private val mApiAuth: ApiAuth) {

    fun login(username: String, password: String): Observable<Boolean> {
        return mApiAuth.login(Credentials.basic(username, password))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                // Tokens are stored on the main thread before flatMap subscribes to loadUser.
                mTokensPresenter.storeTokens(it)
                true
            }
            .flatMap {
                mUserPresenter.loadUser()
            }
            .map { true }
    }

    fun loginWithRefresh(token: String): Observable<Boolean> {
        return mApiAuth.refresh(RefreshTokenRequest(token))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                mTokensPresenter.storeTokens(it)
                true
            }
            .flatMap {
                mUserPresenter.loadUser()
            }
            .map { true }
    }

    fun sso(username: String): Observable<SsoResponse> {
        return mApiAuth.sso(SsoRequest(username, mContext.getString(R.string.sso_redirect)))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
