/*
 * Exercises the login and user presenters directly, with no screen shown. Two activities are built
 * only so the app component can inject their presenter fields in inject, which runs before each
 * test. await subscribes to a presenter's Observable and waits until a value or an error arrives,
 * then returns it as a Result. The tests check how a wrong password, an expired access token and a
 * revoked refresh token leave the stored session.
 */
package com.dravelin.agoa

import com.dravelin.agoa.core.TrmApplication
import com.dravelin.agoa.misc.observers.TrmObserverErrorHandler
import com.dravelin.agoa.ui.activities.LoginActivity
import com.dravelin.agoa.ui.activities.SplashActivity
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The sign-in and session rules, through the app's presenters against the replacement server. */
@RunWith(RobolectricTestRunner::class)
class SessionRulesTest : AppTest() {
    private val login = LoginActivity()
    private val splash = SplashActivity()

    @Before
    fun inject() {
        TrmApplication.component.inject(login)
        TrmApplication.component.inject(splash)
    }

    private fun <T : Any> await(observable: Observable<T>): Result<T> {
        var result: Result<T>? = null
        // Whichever of value or error arrives first ends the wait; an error is kept as a failure
        // so exceptionOrNull can return it.
        observable.subscribe({ result = Result.success(it) }, { result = Result.failure(it) })
        waitUntil { result != null }
        return result!!
    }

    @Test
    fun aWrongPasswordFailsWithTheServersDetail() {
        val error = await(login.mLoginPresenter.login("admin", "wrong")).exceptionOrNull()
        // The error handler turns the server's error body into the message the app shows.
        assertEquals("No active account found with the given credentials", TrmObserverErrorHandler().handleError(error)?.message)
        assertFalse(splash.mUserPresenter.isConnected())
    }

    @Test
    fun anExpiredAccessTokenIsRefreshedAndTheRequestSucceeds() {
        await(login.mLoginPresenter.login("admin", "admin123")).getOrThrow()
        server.expireAccessTokens()
        assertEquals("admin", await(splash.mUserPresenter.loadUser()).getOrThrow().username)
    }

    @Test
    fun aRefusedRefreshSignsTheUserOut() {
        await(login.mLoginPresenter.login("admin", "admin123")).getOrThrow()
        assertNotNull(splash.mUserPresenter.getUser())
        server.expireAccessTokens()
        server.revokeRefreshTokens()
        assert(await(splash.mUserPresenter.loadUser()).isFailure)
        // Clearing the user can finish after the error has reached the subscriber, so the test
        // waits for it instead of asserting at once.
        waitUntil { splash.mUserPresenter.getUser() == null }
        assertFalse(splash.mUserPresenter.isConnected())
        assertNull(splash.mUserPresenter.getUser())
    }
}
