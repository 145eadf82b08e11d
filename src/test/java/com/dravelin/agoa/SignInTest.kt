/*
 * Drives sign-in from the launcher: the username step, the password step, SSO in a WebView, token
 * refresh, forced sign-out, the update dialog and logout. Each outcome is judged by the activities
 * started, the snackbar text and the "application-pref" preferences. There the app keeps the user
 * and its tokens as JSON and writes the literal string "null" after sign-out. For SSO the test
 * posts the server's login form itself and hands the resulting cookie to CookieManager, then
 * replays the page-finished callback the WebView would make.
 */
package com.dravelin.agoa

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.dravelin.agoa.ui.activities.LoginActivity
import com.dravelin.agoa.ui.activities.ProfileActivity
import com.dravelin.agoa.ui.activities.SsoActivity
import com.dravelin.agoa.ui.activities.SubstationsActivity
import com.dravelin.agoa.ui.activities.TurnaroundsActivity
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

/** The sign-in and session jobs, from the launcher against the replacement server. */
@RunWith(RobolectricTestRunner::class)
class SignInTest : AppTest() {


    /**
     * Fetched on each access, so every read sees what the app has just written.
     */
    private val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("application-pref", Context.MODE_PRIVATE)

    private fun loginScreen(username: String): LoginActivity {
        // Accepts the login screen whether the launcher shows it directly or starts it next. The
        // password field starts hidden and only the username is submitted here.
        val login = launch().let { if (it is LoginActivity) it else next() } as LoginActivity
        assertEquals(View.GONE, login.findViewById<View>(R.id.password).visibility)
        type(login, R.id.username, username)
        click(login, R.id.login)
        return login
    }

    /** The text of the snackbar the screen shows, if any. */
    private fun snackbar(activity: Activity): String? {
        fun find(v: View): TextView? = if (v.id == com.google.android.material.R.id.snackbar_text) v as TextView
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(activity.window.decorView)?.text?.toString()
    }

    /** Presses the toolbar's home (user) icon. */
    private fun pressHome(activity: Activity) {
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
    }

    @Test
    fun signInWithAPassword() {
        val login = loginScreen("admin")
        val password = login.findViewById<TextView>(R.id.password)
        // The password field appears only after the server has answered for this username, and it
        // takes focus so the keyboard action submits.
        waitUntil { password.visibility == View.VISIBLE }
        assertTrue(password.hasFocus())
        password.text = "admin123"
        // The keyboard's done action submits the form just as the login button does.
        password.onEditorAction(EditorInfo.IME_ACTION_DONE)
        val airports = next()
        assertTrue(airports is SubstationsActivity)
        assertTrue(prefs.getString("user-tokens", null)!!.contains("access_token"))
        assertTrue(prefs.getString("user", null)!!.contains("alice.martin@example.com"))
        val list = airports.findViewById<RecyclerView>(R.id.recyclerview)
        waitUntil { list.adapter!!.itemCount == 3 }
    }

    @Test
    @Config(qualifiers = "hdpi")
    fun theLoginSpinnerIsSizedForTheDensity() {
        val login = loginScreen("admin")
        // 22 dp at 240 dpi.
        assertEquals(33, login.findViewById<Button>(R.id.login).compoundDrawables[2].bounds.width())
    }

    @Test
    fun aWrongPasswordOrAnUnknownUserKeepsTheLoginScreen() {
        // A known user with a wrong password and an unknown user must each get the same server
        // message, no new activity and no stored user. Finishing the screen lets the next loop
        // launch a fresh one.
        for (username in listOf("admin", "nobody")) {
            val login = loginScreen(username)
            val password = login.findViewById<TextView>(R.id.password)
            waitUntil { password.visibility == View.VISIBLE }
            password.text = "wrong"
            click(login, R.id.login)
            waitUntil { snackbar(login) != null }
            assertEquals("No active account found with the given credentials", snackbar(login))
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
            assertNull(prefs.getString("user", null))
            login.finish()
        }
    }

    /** Plays the sign-in page in the WebView: the form posted to the server, its cookie set, the redirect page finished. */
    private fun ssoScreen(password: String?): Pair<LoginActivity, SsoActivity> {
        val login = loginScreen("sso.user")
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var intent: android.content.Intent? = null
        // For an SSO user, the login screen starts the SSO activity. The test takes that intent
        // and starts the activity itself.
        waitUntil { intent = app.nextStartedActivity; intent != null }
        val sso = start(intent!!) as SsoActivity
        val webview = shadowOf(sso.findViewById<WebView>(R.id.webview))
        val page = webview.lastLoadedUrl
        assertTrue(page.startsWith("http://localhost:8765/sso/login?username=sso.user"))
        // The redirect address the app watches for, which is where the session cookie must be set.
        val done = sso.getString(R.string.sso_redirect)
        // Clears cookies from earlier steps, so that a null password really means no cookie is
        // present.
        CookieManager.getInstance().removeAllCookies(null)
        if (password != null) {
            val form = (URL(page).openConnection() as HttpURLConnection).apply {
                // Redirects are not followed, so the 302 and its Set-Cookie header come from the
                // form's own response.
                instanceFollowRedirects = false
                requestMethod = "POST"
                doOutput = true
                outputStream.write("username=sso.user&password=$password&next=${URLEncoder.encode(done, "UTF-8")}".toByteArray())
            }
            assertEquals(302, form.responseCode)
            CookieManager.getInstance().setCookie(done, form.getHeaderField("Set-Cookie"))
        }
        // Replays the WebView finishing the redirect page, which is when the activity reads the
        // cookie and finishes with a result.
        webview.webViewClient.onPageFinished(sso.findViewById(R.id.webview), done)
        waitUntil { sso.isFinishing }
        // Hands the SSO result back to the login screen explicitly, as if the activity result had
        // come back to it.
        shadowOf(login).receiveResult(intent, shadowOf(sso).resultCode, shadowOf(sso).resultIntent)
        return login to sso
    }

    @Test
    fun signInThroughSso() {
        val (_, sso) = ssoScreen("sso123")
        assertEquals(Activity.RESULT_OK, shadowOf(sso).resultCode)
        assertTrue(next() is SubstationsActivity)
        assertTrue(prefs.getString("user", null)!!.contains("chloe.durand@example.com"))
    }

    @Test
    fun anSsoPageWithNoCookieCancels() {
        val (login, sso) = ssoScreen(null)
        // With no cookie, the SSO screen finishes canceled and the login screen stays with nothing
        // stored.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(sso).resultCode)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        assertFalse(login.isFinishing)
        assertNull(prefs.getString("user", null))
    }

    @Test
    fun anExpiredAccessTokenIsRefreshed() {
        signIn("admin", "admin123").finish()
        // The stored token string from the first sign-in; after the relaunch it must differ, which
        // proves a refresh replaced it.
        val token = prefs.getString("user-tokens", null)
        server.expireAccessTokens()
        launch()
        val airports = next()
        assertTrue(airports is SubstationsActivity)
        val list = airports.findViewById<RecyclerView>(R.id.recyclerview)
        waitUntil { list.adapter!!.itemCount == 3 }
        assertTrue(prefs.getString("user-tokens", null) != token)
    }

    @Test
    fun aRefusedRefreshReturnsToLogin() {
        val airports = signIn("admin", "admin123")
        val list = airports.findViewById<RecyclerView>(R.id.recyclerview)
        waitUntil { list.adapter!!.itemCount == 3 }
        server.expireAccessTokens()
        server.revokeRefreshTokens()
        // Laying the list out at 1080 by 1920 pixels creates its first row so it can be clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        assertTrue(list.getChildAt(0).performClick())
        // Opening the airport still starts the turnarounds screen; its request then meets the
        // expired token and the refused refresh, which signs the user out.
        assertEquals(TurnaroundsActivity::class.java, next().javaClass)
        waitUntil { prefs.getString("user", null) == "null" }
        assertEquals("null", prefs.getString("user-tokens", null))
        pressHome(airports)
        assertTrue(next() is ProfileActivity)
        // The profile screen of a signed-out user passes on to login.
        assertTrue(next() is LoginActivity)
    }

    @Test
    fun theUpdateCheckShowsItsDialog() {
        // The app's version is the 0.11.0 shown on the profile. With both values at 0.12.0 the
        // dialog is mandatory, and with 0.10.0 first it is only offered.
        server.setVersions("0.12.0", "0.12.0")
        val airports = signIn("admin", "admin123")
        waitUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        val mandatory = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("Update needed", mandatory.title)
        assertEquals("This version is no longer supported, please update to 0.12.0.", mandatory.message)
        assertFalse(mandatory.isCancelable)
        // Half a second plus an idle gives any pending load time to land, showing that the
        // mandatory dialog keeps the airports list empty.
        Thread.sleep(500)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(0, airports.findViewById<RecyclerView>(R.id.recyclerview).adapter!!.itemCount)
        // Its only way out, the positive button, finishes the airports screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(airports.isFinishing)

        server.setVersions("0.10.0", "0.12.0")
        launch()
        val again = next()
        val list = again.findViewById<RecyclerView>(R.id.recyclerview)
        waitUntil { list.adapter!!.itemCount == 3 }
        val optional = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("Update available", optional.title)
        assertEquals("Version 0.12.0 is available.", optional.message)
    }

    @Test
    fun logOutFromTheProfile() {
        val airports = signIn("admin", "admin123")
        shadowOf(android.os.Looper.getMainLooper()).idle()
        pressHome(airports)
        val profile = next()
        assertTrue(profile is ProfileActivity)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        click(profile, R.id.logout)
        assertTrue(next() is LoginActivity)
        // Logout writes "null" under both keys, and a relaunch then goes straight to login.
        assertEquals("null", prefs.getString("user", null))
        assertEquals("null", prefs.getString("user-tokens", null))
        launch()
        assertTrue(next() is LoginActivity)
    }
}
