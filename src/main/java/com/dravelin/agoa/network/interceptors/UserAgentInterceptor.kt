/*
 * Sets the User-Agent header of each outgoing request to a fixed app prefix followed by the JVM's
 * http.agent system property, replacing any existing value.
 */
package com.dravelin.agoa.network.interceptors

import okhttp3.Interceptor
import okhttp3.Response

class UserAgentInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val defaultUserAgent = System.getProperty("http.agent")
        val customUserAgent = "AGOA/161 $defaultUserAgent"

        val request = chain.request()
        val newRequest = request.newBuilder()
                .header("User-Agent", customUserAgent)
                .build()

        return chain.proceed(newRequest)
    }

}
