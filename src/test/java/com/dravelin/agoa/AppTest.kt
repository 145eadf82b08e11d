package com.dravelin.agoa

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dravelin.agoa.core.TrmFragment
import com.dravelin.agoa.data.database.TrmDatabase
import com.dravelin.agoa.misc.enums.ApplicationTimezone
import com.dravelin.agoa.ui.widgets.TrmTurnaroundList
import com.dravelin.agoa.utils.TrmDateUtils
import io.reactivex.schedulers.Schedulers
import androidx.core.content.FileProvider
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.time.Duration
import java.time.LocalTime
import java.time.ZoneOffset
import java.util.TimeZone

/** Runs the app from its launcher against the replacement server of stubs/server. */
abstract class AppTest {
    lateinit var server: StubServer

    /** The app's ws_url names port 8765; another checkout's tests on this machine may hold it a while. */
    @Before
    fun startServer() {
        // A poll left running by an earlier test would reach this test's server with stale tokens.
        Schedulers.shutdown()
        Schedulers.start()
        TimeZone.setDefault(noonZone)
        TrmDateUtils.setTimezone(ApplicationTimezone.LOCAL)
        // The database is a process-wide singleton: start each test with it empty, as a new install.
        TrmDatabase.getInstance(RuntimeEnvironment.getApplication()).clearAllTables()
        val end = System.currentTimeMillis() + 600000
        while (true) {
            try {
                server = StubServer.start(8765)
                return
            } catch (busy: java.net.BindException) {
                if (System.currentTimeMillis() > end) throw busy
                Thread.sleep(100)
            }
        }
    }

    @After
    fun stopServer() {
        server.stop()
        // FileProvider keeps each authority's roots in a static cache, under this test's files folder.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // EventBus's default instance delivers MAIN events through the looper of the test that made
        // it: the next test's application makes its own.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        // Material's SnackbarManager is process-wide too: this test's last snackbar, never dismissed as
        // its window stays, would hold the next test's first snackbar back in the queue behind it.
        Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager")
            .apply { isAccessible = true }.set(null, null)
    }

    companion object {
        /**
         * The device's and the server's zone for a run: one where the run starts near noon, so that
         * the seed's day holds every status category whatever the hour the tests run at.
         */
        private val noonZone: TimeZone by lazy {
            val now = LocalTime.now(ZoneOffset.UTC)
            TimeZone.getTimeZone(ZoneOffset.ofHours(Math.round((720 - now.hour * 60 - now.minute) / 60.0).toInt()))
        }
    }

    /** One of the replacement server's stored collections, by its field name, as the server holds it. */
    @Suppress("UNCHECKED_CAST")
    fun <T> serverStore(field: String): T {
        val store = server.javaClass.getDeclaredField("db").apply { isAccessible = true }.get(server)
        return store.javaClass.getDeclaredField(field).apply { isAccessible = true }.get(store) as T
    }

    /** Lets the main thread run until [done] holds: network answers arrive from other threads. */
    fun waitUntil(timeoutMs: Long = 60000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "not reached in time" }
            Thread.sleep(20)
        }
    }

    /** [v] and every view under it. */
    fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: listOf())
    fun shownTexts(v: View) = all(v).filter { it.isShown }.mapNotNull { (it as? TextView)?.text?.toString() }
    fun rowOrNull(root: View, text: String) = all(root).filterIsInstance<RecyclerView>().filter { it.isShown }
        .flatMap { r -> (0 until r.childCount).map { r.getChildAt(it) } }.firstOrNull { shownTexts(it).any { t -> t.contains(text) } }

    /** How long [row] waits by default for its row. */
    open val rowTimeoutMs = 60000L

    /** Waits for a shown list row under [root] holding [text], and returns it. */
    fun row(root: View, text: String, timeoutMs: Long = rowTimeoutMs): View { waitUntil(timeoutMs) { rowOrNull(root, text) != null }; return rowOrNull(root, text)!! }
    fun shown(a: FragmentActivity) = a.supportFragmentManager.fragments.lastOrNull { it is TrmFragment && !it.isHidden }

    /** Waits until the top fragment of [a] is a [type], and returns its view. */
    fun <T> open(a: FragmentActivity, type: Class<T>): View { waitUntil { type.isInstance(shown(a)) }; return shown(a)!!.requireView() }

    /** Starts the app as the launcher does: its MAIN/LAUNCHER activity. */
    fun launch(): Activity {
        val context = RuntimeEnvironment.getApplication()
        return start(context.packageManager.getLaunchIntentForPackage(context.packageName)!!)
    }

    @Suppress("UNCHECKED_CAST")
    fun start(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    /** Waits until the app starts another activity, and starts it. */
    fun next(): Activity {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var intent: Intent? = null
        waitUntil { intent = app.nextStartedActivity; intent != null }
        return start(intent!!)
    }

    /** Types into [id] of [activity] and clicks [button]. */
    fun type(activity: Activity, id: Int, text: String) {
        activity.findViewById<TextView>(id).text = text
    }

    fun click(activity: Activity, id: Int) {
        check(activity.findViewById<View>(id).performClick())
    }

    /** Taps the title bar of the turnaround section [id]: a closed section opens, an open one closes. */
    fun toggle(screen: Activity, id: Int) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // a closed section folds 10 ms after it is filled
        screen.findViewById<TrmTurnaroundList>(id).titleWrapper.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** Signs in through the login screen and returns the screen that follows it. */
    fun signIn(username: String, password: String): Activity {
        val login = launch().let { if (it is com.dravelin.agoa.ui.activities.LoginActivity) it else next() }
        type(login, R.id.username, username)
        click(login, R.id.login)
        val passwordField = login.findViewById<View>(R.id.password)
        waitUntil { passwordField.visibility == View.VISIBLE }
        type(login, R.id.password, password)
        click(login, R.id.login)
        return next()
    }
}
