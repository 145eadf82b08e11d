/*
 * Declares the authentication and version-check endpoints. Token refresh and login yield Tokens,
 * SSO yields an SsoResponse, and mobileAllowedVersion yields an Update for the given app version.
 */
package com.dravelin.agoa.network.services

import com.dravelin.agoa.data.model.Tokens
import com.dravelin.agoa.data.model.Update
import com.dravelin.agoa.data.remote.request.user.RefreshTokenRequest
import com.dravelin.agoa.data.remote.request.user.SsoRequest
import com.dravelin.agoa.data.remote.response.SsoResponse

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiAuth {

    @POST("token/refresh")
    fun refresh(@Body refreshTokenRequest: RefreshTokenRequest): Observable<Tokens>

    @POST("sso")
    fun sso(@Body ssoRequest: SsoRequest): Observable<SsoResponse>

    /**
     * The caller supplies the whole Authorization header value, so any scheme prefix must already
     * be in the string.
     */
    @POST("login")
    fun login(@Header("Authorization") authorization: String): Observable<Tokens>

    /**
     * platform=ANDROID is fixed in the path, and version and build are appended as further query
     * parameters.
     */
    @GET("mobile_allowed_version?platform=ANDROID")
    fun mobileAllowedVersion(@Query("version") formattedVersion: String, @Query("build") buildVersion: Int): Observable<Update>
}
