/*
 * Robolectric tests of the offline mode. Connectivity is simulated through the shadow
 * ConnectivityManager: network() sets or clears the active network and calls every registered
 * callback. Going offline, whether on a lost connection or from the details' offline icon, opens
 * OfflineActivity with the turnaround's times and tasks. Work done there is stacked rather than
 * sent, which the tests check by reading the server's copy of the task through api().
 * switchToOnline sends the stack and finishes the activity, or shows the server's refusal and
 * stays. The turnaround screens and the details read back the result.
 */
package com.dravelin.agoa

import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dravelin.agoa.ui.activities.OfflineActivity
import com.dravelin.agoa.ui.activities.TurnaroundActivity
import com.dravelin.agoa.ui.fragments.turnaround.messages.TurnaroundCommentsFragment
import com.dravelin.agoa.ui.fragments.turnaround.offline.OfflineTurnaroundTaskFragment
import com.dravelin.agoa.ui.widgets.TrmTimeWidget
import com.dravelin.agoa.ui.widgets.timing.AgoaTaskDurationWidget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.time.Instant
import java.util.Date

/** The offline mode and its synchronisation (issue 11), from the launcher through the details screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class OfflineTest : TurnaroundScreens() {

    /** Plays the network going away or coming back. */
    private fun network(up: Boolean) {
        // The application's connectivity shadow is used, so the callbacks registered by every
        // screen are reached.
        val manager = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // Waits until a screen has registered a network callback; firing before that would reach
        // nobody.
        waitUntil { manager.networkCallbacks.isNotEmpty() }
        // Up is a connected Wi-Fi network; down clears the active network.
        manager.setActiveNetworkInfo(if (up) ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) else null)
        // Every registered callback is told the same network, with id 1, was gained or lost.
        manager.networkCallbacks.forEach { if (up) it.onAvailable(ShadowNetwork.newInstance(1)) else it.onLost(ShadowNetwork.newInstance(1)) }
        waitUntil { true }
    }

    /** Goes offline through the details' offline icon, the network then going away. */
    private fun goOffline(a: TurnaroundActivity): View {
        // Going offline from the icon asks first, and the positive answer opens OfflineActivity;
        // the network is cut only afterwards.
        details(a).requireView().findViewById<View>(R.id.offline).performClick()
        answer(DialogInterface.BUTTON_POSITIVE)
        val offline = next() as OfflineActivity
        network(false)
        // The offline screen's first fragment holds the turnaround form and the task list.
        return offline.supportFragmentManager.fragments.first().requireView()
    }

    /**
     * Rows are keyed by their task name; with two rows of the same name, associateBy keeps the
     * last.
     */
    private fun offlineRows(screen: View) = children(screen.findViewById<RecyclerView>(R.id.recyclerview)).associateBy { text(it, R.id.name) }

    /** Taps a task in the offline list; its screen shows beside the list. */
    private fun openTask(screen: View, task: String): View {
        // getValue throws when no row has that name.
        offlineRows(screen).getValue(task).performClick()
        // Waits until the task's name appears beside the list, so the returned child is the task
        // screen and not a former one.
        waitUntil { texts(screen.findViewById(R.id.fragmentWrapper)).contains(task) }
        return screen.findViewById<ViewGroup>(R.id.fragmentWrapper).getChildAt(0)
    }

    private fun taskState(screen: View) = text(screen.findViewById<View>(R.id.fragmentWrapper), R.id.state)

    @Test
    fun theConnectionLostAsksThenTheOfflineScreenShowsTheTurnaround() {
        val a = openTurnaround("1234")
        // A lost network alone brings up the question to go offline.
        network(false)
        answer(DialogInterface.BUTTON_POSITIVE)
        val screen = (next() as OfflineActivity).supportFragmentManager.fragments.first().requireView()
        assertEquals("Offline", text(screen, R.id.toolbarTitle))
        // The offline screen's title repeats the turnaround screen's toolbar title.
        assertEquals(text(a.findViewById(R.id.toolbar), R.id.toolbarTitle), text(screen, R.id.title))
        // aa, ado, adc and ad open the time picker; adct does not.
        val picker = listOf(R.id.aa, R.id.ado, R.id.adct, R.id.adc, R.id.ad).map { id ->
            val before = dialog()
            // A time widget that opens a picker makes a new latest dialog; the identity check
            // against the one before tells whether it did, and any picker is dismissed before the
            // next widget.
            screen.findViewById<TrmTimeWidget>(id).performClick()
            (dialog() !== before).also { if (it) dialog().dismiss() }
        }
        // adct is the only one of the five widgets without a picker.
        assertEquals(listOf(true, true, false, true, true), picker)
        val list = screen.findViewById<RecyclerView>(R.id.recyclerview)
        val names = children(list).map { text(it, R.id.name) }
        // The first four rows are compared as a set, so their order is not fixed; nine rows in
        // total are listed.
        assertEquals(setOf("Cleaning", "Catering", "Boarding", "Cabin ready"), names.take(4).toSet())
        assertEquals(9, names.size)
        // Section headers above the first task above the wing and the first below it.
        assertTrue(children(list).filterIndexed { i, v -> i == 0 || i == 4 }.all { v -> android.graphics.Rect().also { list.getDecoratedBoundsWithMargins(v, it) }.height() > v.height })

        // A screen destroyed stops watching the network.
        val manager = shadowOf(a.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // Counts the callbacks before destroying the screen, so exactly one unregistration can be
        // checked.
        val watching = manager.networkCallbacks.size
        // performDestroy is called through reflection on the offline activity, running its destroy
        // path.
        ReflectionHelpers.callInstanceMethod<Any>(screen.context, "performDestroy")
        assertEquals(watching - 1, manager.networkCallbacks.size)
    }

    @Test
    fun workDoneOfflineIsStackedAndNothingReachesTheServer() {
        val a = openTurnaround("1234")
        val screen = goOffline(a)
        screen.findViewById<View>(R.id.adc).performClick()
        // The arrival picked is five minutes before now.
        pick(Date(System.currentTimeMillis() - 300_000L))
        // The widget then shows the time as two digits, a colon and two digits.
        assertTrue(text(screen.findViewById(R.id.adc), R.id.data).matches(Regex("\\d\\d:\\d\\d")))

        var task = openTask(screen, "Loading")
        // The task screen's start area stays hidden in the offline layout.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.startWrapper).visibility)
        (task.findViewById<ViewGroup>(R.id.timing).getChildAt(0) as AgoaTaskDurationWidget).start.performClick()
        waitUntil { taskState(screen) == "In progress" }
        // The check whose text begins with "Hold doors closed" is answered yes and saved.
        val info = children(task.findViewById(R.id.checks)).first { text(it, R.id.text).startsWith("Hold doors closed") }
        info.findViewById<View>(R.id.yes).performClick()
        info.findViewById<View>(R.id.save).performClick()

        task.findViewById<View>(R.id.comments).performClick()
        val offline = screen.context as OfflineActivity
        waitUntil { offline.supportFragmentManager.fragments.any { it is TurnaroundCommentsFragment } }
        val comments = offline.supportFragmentManager.fragments.last { it is TurnaroundCommentsFragment }.requireView()
        for (c in listOf("Hold checked", "Typo")) {
            comments.findViewById<TextView>(R.id.comment).text = c
            comments.findViewById<View>(R.id.send).performClick()
            // Each comment must be shown before the next is sent.
            waitUntil { texts(comments).contains(c) }
        }
        val list = comments.findViewById<RecyclerView>(R.id.recyclerview)
        children(list).first { texts(it).contains("Typo") }.performLongClick()
        (dialog() as android.app.AlertDialog).listView.let { l -> l.performItemClick(null, (0 until l.adapter.count).first { l.adapter.getItem(it) == "Delete" }, 0) }
        waitUntil { !texts(comments).contains("Typo") && texts(comments).contains("Hold checked") }

        // Task 100107 on the server is still untouched: no start time, no comments and no value in
        // its first additional information.
        val stored = api("GET", "task/100107")
        assertTrue(stored["actual_start_datetime"].isJsonNull)
        assertEquals(0, stored["number_of_comments"].asInt)
        assertTrue(stored["task_additional_information"].asJsonArray[0].asJsonObject["value"].isJsonNull)
    }

    @Test
    fun backOnlineTheStackIsSynchronisedAndTheDetailsShowIt() {
        val a = openTurnaround("1234")
        val screen = goOffline(a)
        val task = openTask(screen, "Loading")
        (task.findViewById<ViewGroup>(R.id.timing).getChildAt(0) as AgoaTaskDurationWidget).start.performClick()
        task.findViewById<View>(R.id.comments).performClick()
        val offline = screen.context as OfflineActivity
        waitUntil { offline.supportFragmentManager.fragments.any { it is TurnaroundCommentsFragment } }
        val comments = offline.supportFragmentManager.fragments.last { it is TurnaroundCommentsFragment }.requireView()
        comments.findViewById<TextView>(R.id.comment).text = "Loaded offline"
        comments.findViewById<View>(R.id.send).performClick()
        // Leaves the comments so the offline list is in front when going online.
        offline.onBackPressed()

        // With the network back, switchToOnline sends the stack without asking, and the activity
        // finishes once it has been synchronised.
        network(true)
        screen.findViewById<View>(R.id.switchToOnline).performClick()
        waitUntil { offline.isFinishing }
        // The server task now has a start time and the one comment written offline.
        assertFalse(api("GET", "task/100107")["actual_start_datetime"].isJsonNull)
        assertEquals(1, api("GET", "task/100107")["number_of_comments"].asInt)
        // The details come back to the front.
        ReflectionHelpers.callInstanceMethod<Any>(a, "performPause")
        ReflectionHelpers.callInstanceMethod<Any>(a, "performResume", ClassParameter.from(Boolean::class.javaPrimitiveType, false), ClassParameter.from(String::class.java, "back"))
        // The reloaded details show Loading in progress, as it was stacked offline.
        waitUntil { text(rows(a).getValue("Loading"), R.id.state) == "In progress" }
    }

    @Test
    fun aSynchronisationRefusedKeepsTheStackAndShowsTheServersMessage() {
        // Flight 1100's aircraft has no arrival yet, which is what makes the server refuse a task
        // start.
        val a = openTurnaround("1100")
        val screen = goOffline(a)
        val task = openTask(screen, "Unloading")
        (task.findViewById<ViewGroup>(R.id.timing).getChildAt(0) as AgoaTaskDurationWidget).start.performClick()
        // Still no network: going online asks first.
        screen.findViewById<View>(R.id.switchToOnline).performClick()
        // Without a network, going online asks first, and the positive answer tries the
        // synchronisation.
        answer(DialogInterface.BUTTON_POSITIVE)
        val offline = screen.context as OfflineActivity
        waitUntil { texts(offline.window.decorView).contains("The aircraft has not arrived yet.") }
        // The refused stack keeps the offline screen open.
        assertFalse(offline.isFinishing)

        // With the arrival stacked too, the same stack goes through.
        screen.findViewById<View>(R.id.aa).performClick()
        // Stacking an arrival one minute in the past lets the same task start go through.
        pick(Date(System.currentTimeMillis() - 60_000L))
        network(true)
        screen.findViewById<View>(R.id.switchToOnline).performClick()
        waitUntil { offline.isFinishing }
        val stored = api("GET", "task/100202")
        assertFalse(stored["actual_start_datetime"].isJsonNull)
        // The synchronised start time is in the past.
        assertTrue(Instant.parse(stored["actual_start_datetime"].asString).isBefore(Instant.now()))
    }
}
