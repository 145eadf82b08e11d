/*
 * Checks where a launch lands: the login screen when nothing is stored, and the airports screen
 * after a sign-in has been stored. It also checks that login shows again once the server has
 * expired the access tokens and revoked the refresh tokens, so the stored user's profile cannot
 * load.
 */
package com.dravelin.agoa

import com.dravelin.agoa.ui.activities.LoginActivity
import com.dravelin.agoa.ui.activities.SubstationsActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest : AppTest() {

    @Test
    fun withNoStoredUserTheLoginScreenShows() {
        launch()
        assertTrue(next() is LoginActivity)
    }

    @Test
    fun aStoredUserReachesTheAirportsScreen() {
        signIn("admin", "admin123").finish()
        launch()
        assertTrue(next() is SubstationsActivity)
    }

    @Test
    fun aStoredUserWhoseProfileCannotLoadShowsTheLoginScreen() {
        signIn("admin", "admin123").finish()
        server.expireAccessTokens()
        server.revokeRefreshTokens()
        launch()
        assertTrue(next() is LoginActivity)
    }
}
