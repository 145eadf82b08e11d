/*
 * Drives the airports screen and an airport's turnarounds screen end to end under Robolectric,
 * against the stub server that AppTest starts: signing in, searching, the sectioned turnaround
 * lists, pull-to-refresh, changing the day, favorites and the bottom menu. The helpers lay the
 * window out at a fixed 1080x1920 so the RecyclerViews attach their row views, then read each row
 * back as its visible text. airports() and openAirport() chain sign-in, a wait for the three
 * seeded airports and the click that starts the next activity. Every assertion rests on the stub
 * server's seed data: the airports CDG, GVA and NCE and the flights named below.
 */
package com.dravelin.agoa

import android.app.Activity
import android.app.DatePickerDialog
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dravelin.agoa.data.model.Favorite
import com.dravelin.agoa.presenters.SharedPrefPresenter
import com.dravelin.agoa.ui.activities.SubstationsActivity
import com.dravelin.agoa.ui.activities.TurnaroundActivity
import com.dravelin.agoa.ui.activities.TurnaroundsActivity
import com.dravelin.agoa.ui.fragments.profile.ProfileInfoFragment
import com.dravelin.agoa.ui.fragments.substation.SubstationListFragment
import com.dravelin.agoa.ui.fragments.substation.chat.SubstationChatChannelsFragment
import com.dravelin.agoa.ui.fragments.substation.vendors.SubstationVendorsFragment
import com.dravelin.agoa.ui.widgets.TrmTurnaroundList
import com.google.android.material.bottomnavigation.BottomNavigationView
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.Date
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AirportsTest : AppTest() {

    /** Ends what the screens left polling (chat channels), which would reach the next test's server. */
    @After
    fun stopPolls() {
        // shutdown stops the shared RxJava schedulers, so periodic work a screen started ends with
        // this test. start brings them back before anything else schedules on them.
        Schedulers.shutdown()
        Schedulers.start()
    }

    /**
     * Measures and lays out the decor view at exactly 1080x1920 so the lists create and attach
     * their row views. Every read calls it again, so rows bound since the last pass are included.
     */
    private fun layout(activity: Activity) {
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
    }

    /**
     * Collects, depth first, the text of the visible TextViews under a view, drops blank ones and
     * joins the rest with single spaces. A row showing "CDG" and "Paris" gives "CDG Paris". Only a
     * TextView's own visibility is checked, not that of the groups around it.
     */
    private fun text(view: View): String = when (view) {
        is ViewGroup -> (0 until view.childCount).map { text(view.getChildAt(it)) }.filter { it.isNotBlank() }.joinToString(" ")
        is TextView -> if (view.visibility == View.VISIBLE) view.text.toString() else ""
        else -> ""
    }

    /**
     * Lays the window out again first, so the children match the adapter's current items. Only
     * attached children are returned, so a row below the 1920-pixel height would be missing.
     */
    private fun rows(activity: Activity, list: RecyclerView): List<View> {
        layout(activity)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * An empty user means a user is already stored: next() takes the activity the app starts by
     * itself instead of going through the login screen. Returns only once the list holds the three
     * seeded airports.
     */
    private fun airports(user: String = "admin", password: String = "admin123"): Pair<SubstationsActivity, RecyclerView> {
        val screen = (if (user.isEmpty()) next() else signIn(user, password)) as SubstationsActivity
        val list = screen.findViewById<RecyclerView>(R.id.recyclerview)
        waitUntil { list.adapter!!.itemCount == 3 }
        return screen to list
    }

    /**
     * Clicks the first row whose text starts with the code, for example "CDG Paris" for "CDG",
     * then starts the activity that the click asked for.
     */
    private fun openAirport(code: String, user: String = "admin", password: String = "admin123"): TurnaroundsActivity {
        val (screen, list) = airports(user, password)
        rows(screen, list).first { text(it).startsWith(code) }.performClick()
        return next() as TurnaroundsActivity
    }

    /**
     * The five sections of the turnarounds screen, used to check that a search leaves every one of
     * them empty.
     */
    private val sections = listOf(R.id.favorites, R.id.progress, R.id.incoming, R.id.completed, R.id.canceled)

    private fun section(screen: Activity, id: Int) = screen.findViewById<TrmTurnaroundList>(id)

    /** The flight names of each row of a section, as shown (an empty section is hidden). */
    private fun names(screen: Activity, id: Int): List<String> {
        val list = section(screen, id)
        // A section whose wrapper is hidden gives an empty list without reading its rows.
        if (list.wrapper.visibility != View.VISIBLE) return listOf()
        // Each row becomes its arrival and departure names joined by "/", with an empty one
        // skipped. A turnaround with both legs gives "AF 1234/AF 1235", and one with a single leg
        // gives "AF 1500".
        return rows(screen, list.recyclerview).map { row ->
            listOf(R.id.arrivalName, R.id.departureName).map { row.findViewById<TextView>(it).text }.filter { !it.isNullOrEmpty() }.joinToString("/")
        }
    }

    /**
     * Sends a synthetic drag from the top of the layout. It is a down at y=10, then moves every
     * 100 px from y=60 to y=1360, then an up at y=1400. Each event is timestamped after the down,
     * so the layout sees one continuous downward pull.
     */
    private fun swipeDown(view: SwipeRefreshLayout) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500f, 10f, 0))
        for (y in 60..1400 step 100) view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 500f, y.toFloat(), 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 500f, 1400f, 0))
        // The layout calls its listener when the spinner's view animation ends, an end that
        // Robolectric does not run: it is ended here.
        val spinner = SwipeRefreshLayout::class.java.getDeclaredField("mCircleView").apply { isAccessible = true }.get(view)
        // getDeclaredField and getDeclaredMethod look only on the exact class named and throw if
        // the name is not there, so this depends on those private members existing.
        View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }.invoke(spinner)
    }

    /**
     * The airports come sorted by code. The test waits until every row's image is set before it
     * starts searching.
     */
    @Test
    fun airportsShowSortedFilterAndOpen() {
        val (screen, list) = airports()
        assertEquals(listOf("CDG Paris", "GVA Geneva", "NCE Nice"), rows(screen, list).map { text(it) })
        waitUntil { rows(screen, list).all { it.findViewById<ImageView>(R.id.image).drawable != null } }
        // "lfmn" does not appear in the row text "NCE Nice", yet it leaves only NCE, so the search
        // also matches values the row does not show.
        type(screen, R.id.search, "lfmn")
        waitUntil { list.adapter!!.itemCount == 1 }
        assertEquals(listOf("NCE Nice"), rows(screen, list).map { text(it) })
        type(screen, R.id.search, "zurich")
        waitUntil { list.adapter!!.itemCount == 0 }
        type(screen, R.id.search, "")
        waitUntil { list.adapter!!.itemCount == 3 }
        // With the search cleared all three rows return. The third row, NCE, opens a turnarounds
        // screen titled with its code.
        rows(screen, list)[2].performClick()
        val turnarounds = next() as TurnaroundsActivity
        waitUntil { turnarounds.findViewById<TextView>(R.id.toolbarTitle).text.toString() == "Turnarounds NCE" }
    }

    @Test
    fun turnaroundsOfTheDayBySectionSearchOtherDayRefreshAndOpen() {
        // The progress section is read without a toggle, while the other three sections are opened
        // first.
        val screen = openAirport("CDG")
        waitUntil { names(screen, R.id.progress).isNotEmpty() }
        assertEquals(listOf("AF 1234/AF 1235"), names(screen, R.id.progress))
        listOf(R.id.incoming, R.id.completed, R.id.canceled).forEach { toggle(screen, it) }
        assertEquals(listOf("AF 1100/AF 1101", "AF 1500"), names(screen, R.id.incoming))
        assertEquals(listOf("AF 1050/AF 1051"), names(screen, R.id.completed))
        assertEquals(listOf("AF 1300/AF 1301"), names(screen, R.id.canceled))
        assertEquals(listOf<String>(), names(screen, R.id.favorites))
        val row = text(rows(screen, section(screen, R.id.progress).recyclerview)[0])
        // The first in-progress row must show each seeded value listed here. Its times must also
        // appear in the order STA, then ATA, then STD, as the regex requires.
        listOf("F-HBNA", "A320", "LHR", "FCO", "K12").forEach { assertTrue(row, row.contains(it)) }
        assertTrue(row, Regex("STA \\d\\d:\\d\\d +ATA \\d\\d:\\d\\d.*STD \\d\\d:\\d\\d").containsMatchIn(row))

        // Searching a registration keeps only its turnaround: progress empties and incoming holds
        // AF 1100/AF 1101. An unknown flight empties all five sections.
        type(screen, R.id.search, "F-GTAE")
        waitUntil { names(screen, R.id.progress).isEmpty() }
        assertEquals(listOf("AF 1100/AF 1101"), names(screen, R.id.incoming))
        type(screen, R.id.search, "XY 999")
        waitUntil { names(screen, R.id.incoming).isEmpty() }
        assertTrue(sections.all { names(screen, it).isEmpty() })
        type(screen, R.id.search, "")
        waitUntil { names(screen, R.id.progress).isNotEmpty() }

        // Another device records 1002's arrival; pulling the list down shows it in progress.
        val presenter = screen.mBusinessPresenter
        var done = false
        presenter.getTurnarounds(presenter.getAirport("CDG")!!).flatMap { list ->
            presenter.updateTime(list.first { it.id == 1002 }, "actual_gate_arrival_datetime", Date())
        }.subscribe { done = true }
        waitUntil { done }
        // The refreshed list holds two turnarounds in progress, so the server's change only
        // appears after the pull.
        swipeDown(screen.findViewById<SwipeRefreshLayout>(R.id.refresh))
        waitUntil { names(screen, R.id.progress).size == 2 }

        val calendar = screen.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.calendarMenu)
        // Clicking the calendar item's action view opens a DatePickerDialog. Picking tomorrow
        // leaves only AF 1400/AF 1401 in incoming and nothing in progress.
        calendar.actionView!!.findViewById<View>(R.id.relativeLayout1).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        waitUntil { names(screen, R.id.incoming) == listOf("AF 1400/AF 1401") }
        assertEquals(listOf<String>(), names(screen, R.id.progress))

        rows(screen, section(screen, R.id.incoming).recyclerview)[0].performClick()
        val details = next()
        assertTrue(details is TurnaroundActivity)
        // The default of 0 makes a missing extra fail the assertion. 1005 is the id the seed gives
        // to AF 1400/AF 1401.
        assertEquals(1005, details.intent.getIntExtra(TurnaroundActivity.PARAM_TURNAROUND, 0))
    }

    @Test
    fun withASingleAirportItsTurnaroundsOpenStraightAway() {
        // retainAll on the key set removes every other airport from the server's map itself. With
        // only GVA left, the airports screen finishes and GVA's turnarounds open at once.
        serverStore<MutableMap<String, Any>>("airports").keys.retainAll(setOf("GVA"))
        val airports = signIn("admin", "admin123")
        val turnarounds = next() as TurnaroundsActivity
        assertTrue(airports.isFinishing)
        waitUntil { turnarounds.findViewById<TextView>(R.id.toolbarTitle).text.toString() == "Turnarounds GVA" }
    }

    /**
     * The long press opens a dialog with a single action. The action's label is read and then the
     * action is clicked, so one call both reports and applies it.
     */
    private fun longPress(screen: Activity, id: Int, index: Int): String {
        rows(screen, section(screen, id).recyclerview)[index].performLongClick()
        val dialog = ShadowDialog.getLatestDialog()
        val label = dialog.findViewById<TextView>(R.id.text).text.toString()
        dialog.findViewById<View>(R.id.wrapper).performClick()
        return label
    }

    @Test
    fun favoritesAreAddedKeptAcrossRestartsDroppedAfterAWeekAndRemoved() {
        // The favorite stored for AF 1100/AF 1101 carries id 1002, as the prefs check after the
        // restart shows.
        var screen = openAirport("CDG")
        // A closed section shows its title once filled; its rows fold 10 ms later.
        waitUntil { section(screen, R.id.incoming).wrapper.visibility == View.VISIBLE }
        toggle(screen, R.id.incoming)
        assertEquals("Add to favourites", longPress(screen, R.id.incoming, 0))
        toggle(screen, R.id.favorites)
        assertEquals(listOf("AF 1100/AF 1101"), names(screen, R.id.favorites))

        // A favorite of 1003 added eight days ago is dropped when the app starts again.
        val prefs = SharedPrefPresenter(screen.applicationContext)
        // 8 * 86400000 ms is eight days. A favorite for 1003 with that age is appended to the
        // stored list, and the screens are closed and the app launched again with the stored user.
        prefs.putFavorites("favorites", prefs.getFavorites("favorites") + Favorite(1003, Date(System.currentTimeMillis() - 8 * 86400000L)))
        screen.finishAffinity()
        launch()
        screen = openAirport("CDG", "")
        waitUntil { names(screen, R.id.favorites).isNotEmpty() }
        assertEquals(listOf("AF 1100/AF 1101"), names(screen, R.id.favorites))
        // Only 1002 is left in the prefs, so the eight-day-old favorite was dropped on the way
        // back to CDG.
        assertEquals(listOf(1002), prefs.getFavorites("favorites").map { it.id })

        // On a row that is already a favorite, the same long press offers removal. Both the
        // section and the stored list end up empty.
        assertEquals("Remove from favourites", longPress(screen, R.id.favorites, 0))
        waitUntil { names(screen, R.id.favorites).isEmpty() }
        assertEquals(listOf<Int>(), prefs.getFavorites("favorites").map { it.id })
    }

    @Test
    fun theBottomMenuShowsChatWithItsBadgeOnlyWhereEnabledAndOpensVendorsAndProfile() {
        // Signs in as agent rather than admin, which changes which airports show chat.
        val (airports, list) = airports("agent", "agent123")
        rows(airports, list)[0].performClick()
        var screen = next() as TurnaroundsActivity
        var menu = screen.findViewById<BottomNavigationView>(R.id.bottommenu)
        // This local open hides AppTest's open within the test. It reads menu and screen as they
        // are reassigned below. waitUntil { true } idles the main looper once so the fragment
        // transaction runs, then the fragment in fragmentWrapper is returned.
        fun open(item: Int): Fragment {
            check(menu.findViewById<View>(item).performClick())
            waitUntil { true }
            return screen.supportFragmentManager.findFragmentById(R.id.fragmentWrapper)!!
        }
        assertEquals("Turnarounds CDG", menu.menu.findItem(R.id.turnaroundBtn).title)
        assertTrue(menu.menu.findItem(R.id.chatBtn).isVisible)
        // The chat badge counts 2 unread messages for this user at CDG.
        waitUntil { menu.getBadge(R.id.chatBtn)?.number == 2 }
        assertTrue(open(R.id.chatBtn) is SubstationChatChannelsFragment)
        val vendors = open(R.id.vendorsBtn)
        assertTrue(vendors is SubstationVendorsFragment)
        waitUntil { text(vendors.requireView()).contains("Cabin ready") }
        assertTrue(open(R.id.profileBtn) is ProfileInfoFragment)
        waitUntil { screen.findViewById<TextView>(R.id.toolbarTitle).text.toString() == "Profile" }
        assertTrue(open(R.id.turnaroundBtn) is SubstationListFragment)

        // Back to the airports, then NCE: no chat for this user there, and NCE's own vendors.
        screen.onBackPressed()
        // Back finishes the turnarounds screen while the airports activity and its list stay
        // usable. Its third row, NCE, hides chat for this user and shows vendors that differ from
        // CDG's.
        assertTrue(screen.isFinishing)
        rows(airports, list)[2].performClick()
        screen = next() as TurnaroundsActivity
        menu = screen.findViewById<BottomNavigationView>(R.id.bottommenu)
        assertFalse(menu.menu.findItem(R.id.chatBtn).isVisible)
        val nceVendors = open(R.id.vendorsBtn)
        waitUntil { text(nceVendors.requireView()).contains("Unloading") }
        assertFalse(text(nceVendors.requireView()).contains("Cabin ready"))
    }
}
