/*
 * Sends each request with the current access token as a Bearer header. On a 401 or 403 it asks
 * TokensPresenter to refresh and retries once. If the retry is also rejected, it posts a
 * SignoutEvent on the default EventBus but still returns that rejected response.
 */
package com.dravelin.agoa.network.interceptors

import com.dravelin.agoa.misc.events.SignoutEvent
import com.dravelin.agoa.presenters.TokensPresenter

import okhttp3.Interceptor
import okhttp3.Response

import org.greenrobot.eventbus.EventBus

class TrmAuthInterceptor(private val mTokensPresenter: TokensPresenter): Interceptor {
    val TAG = TrmAuthInterceptor::class.simpleName

    override fun intercept(chain: Interceptor.Chain): Response {

        // try the request
        var response = sendRequest(chain)

        // check if authorized, return if yes
        if(response.code() == 403 || response.code() == 401) {
            // Releases the rejected response before the chain is proceeded a second time.
            response.close()
            mTokensPresenter.refresh()
            response = sendRequest(chain)

           //if second response - the refresh token is probably wrong too. SignOut
            if (response.code() == 403 || response.code() == 401) {
                EventBus.getDefault().post(SignoutEvent())
            }
        }

        return response
    }

    private fun sendRequest(chain: Interceptor.Chain): Response {
        // Tokens are read on every call, so the retry carries whatever getTokens returns after
        // refresh(); with null tokens the request goes out without Authorization.
        val tokens = mTokensPresenter.getTokens()

        val request = chain.request()
        val requestBuilder = request.newBuilder()
        if(tokens != null){
            requestBuilder.addHeader("Authorization", "Bearer " + tokens.accessToken)
        }
        val newRequest = requestBuilder.build()
        return chain.proceed(newRequest)
    }
}
