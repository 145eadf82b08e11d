/*
 * Keeps the user's token pair as JSON under one preferences key. It wipes the pair when a
 * SignoutEvent is posted and renews the access token through ApiAuth using the stored refresh
 * token.
 */
package com.dravelin.agoa.presenters

import android.content.Context
import com.dravelin.agoa.data.model.Tokens
import com.dravelin.agoa.data.remote.request.user.RefreshTokenRequest
import com.dravelin.agoa.misc.events.SignoutEvent
import com.dravelin.agoa.network.services.ApiAuth
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TokensPresenter(
    private val mContext: Context,
    private val mSharedPrefPresenter: SharedPrefPresenter,
    private val mApiAuth: ApiAuth) {

    val STORAGE_TOKENS_KEY = "user-tokens"

    init {
        // Registration happens at construction and is not undone in this class, so the instance
        // receives events for as long as it lives.
        EventBus.getDefault().register(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSignoutEvent(event: SignoutEvent) {
        this.eraseTokens()
    }

    fun storeTokens(tokens: Tokens) {
        mSharedPrefPresenter.putObject(STORAGE_TOKENS_KEY, tokens)
    }

    fun eraseTokens() {
        mSharedPrefPresenter.putObject(STORAGE_TOKENS_KEY, null)
    }

    fun getTokens(): Tokens? {
        return mSharedPrefPresenter.getObject(STORAGE_TOKENS_KEY, Tokens::class.java)
    }

    fun refresh() {
        // With no stored tokens, no request is made. On success the new access token and expiry
        // are written into the same object and saved, which keeps its refresh token. Any error
        // clears all tokens.
        val tokens = this.getTokens()
        if (tokens != null) {
            mApiAuth.refresh(RefreshTokenRequest(tokens.refreshToken))
                .subscribe({
                    tokens.accessToken = it.accessToken
                    tokens.accessTokenExpiry = it.accessTokenExpiry
                    this.storeTokens(tokens)
                }, {
                    this.eraseTokens()
                })
        }
    }

}
