/*
 * Drives the profile, password, display timezone and vendor screens through real clicks, starting
 * each test from the airports screen returned by the inherited signIn. Views are read only after
 * the main looper has been idled, because fragment commits and adapter updates run as queued
 * messages. rows lays a RecyclerView out at a fixed 1080 by 8000 pixels so that the rows under
 * test are attached before they are read. Screen changes inside the app are followed through the
 * inherited next. Intents that leave the app, such as browser, dial and mail, are popped with
 * nextIntent. The expected values are the fixed data the server holds for each account.
 */
package com.dravelin.agoa

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dravelin.agoa.ui.activities.LoginActivity
import com.dravelin.agoa.ui.activities.ProfileActivity
import com.dravelin.agoa.ui.activities.SubstationsActivity
import com.dravelin.agoa.ui.fragments.profile.ProfileGroupsFragment
import com.dravelin.agoa.ui.fragments.profile.ProfileResetPasswordFragment
import com.dravelin.agoa.ui.fragments.profile.ProfileTimezoneFragment
import com.dravelin.agoa.ui.fragments.substation.vendors.SubstationVendorFragment
import com.dravelin.agoa.ui.fragments.substation.vendors.SubstationVendorsFragment
import com.dravelin.agoa.ui.widgets.timing.AgoaFlighTimeWidget
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The profile, password, display timezone and vendors jobs, from the launcher against the replacement server. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest : AppTest() {


    /**
     * Runs every message queued on the paused main looper, so posted fragment transactions and
     * list bindings have taken effect before a view is read.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Pops the oldest activity intent started from the application that has not been read yet, or
     * returns null when none is waiting.
     */
    private fun nextIntent(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /** The fragment the activity shows on top. */
    private fun top(activity: Activity): Fragment {
        idle()
        // The last fragment in the manager's list is treated as the one on screen; last throws
        // when no fragment is attached, which fails the test at once.
        return (activity as AppCompatActivity).supportFragmentManager.fragments.last()
    }

    /**
     * Throws if the id is missing under root, so a wrong id fails loudly rather than comparing
     * against an empty value.
     */
    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    /** The value shown by a TrmInfoWidget row. */
    private fun info(root: View, id: Int) = text(root.findViewById(id), R.id.value)

    /** The rows a list shows, laid out on a tall screen. */
    private fun rows(list: RecyclerView): List<View> {
        idle()
        // Exact specs give the list a 1080 by 8000 pixel window, tall enough to bind the rows
        // these tests check instead of only those fitting a phone screen, so childCount is the
        // number of rows laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 8000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Every row read this way must hold an R.id.name TextView.
     */
    private fun names(list: RecyclerView) = rows(list).map { text(it, R.id.name) }

    private fun snackbar(activity: Activity): String? {
        // Depth-first search from the decor view for the Material snackbar's text view, returning
        // the first match or null when no snackbar is attached.
        fun find(v: View): TextView? = if (v.id == com.google.android.material.R.id.snackbar_text) v as TextView
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(activity.window.decorView)?.text?.toString()
    }

    /** Presses the toolbar's user icon of the airports screen and returns the profile screen. */
    private fun profile(airports: Activity): Activity {
        idle()
        val toolbar = airports.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        return next().also { assertTrue(it is ProfileActivity) }
    }

    /** Opens the airport [code] from the airports screen. */
    private fun airport(airports: Activity, code: String): Activity {
        val list = airports.findViewById<RecyclerView>(R.id.recyclerview)
        // The airports list holds three entries once loaded; looking for a row before that would
        // find no match.
        waitUntil { list.adapter!!.itemCount == 3 }
        rows(list).first { text(it, R.id.name) == code }.performClick()
        return next()
    }

    /**
     * Idles before the click so it hits a settled layout, and idles after it so the fragment
     * switch it triggers has run before the caller reads top.
     */
    private fun bottom(activity: Activity, id: Int) {
        idle()
        // performClick returns false when no listener is set, so this fails on a menu item that is
        // not wired.
        assertTrue(activity.findViewById<View>(R.id.bottommenu).findViewById<View>(id).performClick())
        idle()
    }

    @Test
    fun theProfileShowsTheUser() {
        // The admin account's server data is checked row by row, then the privacy row must open an
        // external https view.
        val screen = profile(signIn("admin", "admin123"))
        val view = top(screen).requireView()
        assertEquals("Profile", text(screen.window.decorView, R.id.toolbarTitle))
        assertEquals("admin", info(view, R.id.username))
        assertEquals("Alice Martin", info(view, R.id.name))
        assertEquals("alice.martin@example.com", info(view, R.id.email))
        assertEquals("Device time", info(view, R.id.timezone))
        assertEquals("2 groups", info(view, R.id.groups))
        assertEquals("Duty manager", info(view, R.id.position))
        assertEquals("0.11.0 (161)", info(view, R.id.version))
        assertTrue(view.findViewById<View>(R.id.privacy).performClick())
        // The privacy link leaves the app, so the test reads the raw intent rather than a new
        // activity.
        val browser = nextIntent()!!
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https", browser.data!!.scheme)
    }

    @Test
    fun theGroupsShowUnderTheirTypes() {
        val screen = profile(signIn("agent", "agent123"))
        assertEquals("2 groups", info(top(screen).requireView(), R.id.groups))
        // Clicking the groups row pushes a list where each group sits under a header row for its
        // type.
        top(screen).requireView().findViewById<View>(R.id.groups).performClick()
        val groups = top(screen) as ProfileGroupsFragment
        val list = groups.requireView().findViewById<RecyclerView>(R.id.recyclerview)
        assertEquals(listOf("airline", "AF", "department", "Ramp"), names(list))
        val spans = (list.layoutManager as GridLayoutManager).spanSizeLookup
        // Header rows report a span size of 2 and group rows 1, so positions 0 and 2 (the headers)
        // differ from 1 and 3 (the groups).
        assertEquals(listOf(2, 1, 2, 1), (0..3).map { spans.getSpanSize(it) })
        val logo = rows(list)[1].findViewById<ImageView>(R.id.image)
        assertEquals(View.VISIBLE, logo.visibility)
        // The airline logo loads asynchronously, so the test waits for its drawable instead of
        // reading it at once.
        waitUntil { logo.drawable != null }
    }

    /**
     * Fills the three fields of the fragment on top and presses reset; the reset-password fragment
     * must already be shown.
     */
    private fun resetPassword(screen: Activity, current: String, password: String, confirmation: String) {
        val view = top(screen).requireView()
        view.findViewById<TextView>(R.id.current).text = current
        view.findViewById<TextView>(R.id.password).text = password
        view.findViewById<TextView>(R.id.confirmation).text = confirmation
        assertTrue(view.findViewById<View>(R.id.reset).performClick())
    }

    private fun passwordScreen(): Activity {
        val screen = profile(signIn("agent", "agent123"))
        val row = top(screen).requireView().findViewById<View>(R.id.password)
        // The arrow marks the password row as navigable, and clicking it must push
        // ProfileResetPasswordFragment.
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.arrow).visibility)
        row.performClick()
        assertTrue(top(screen) is ProfileResetPasswordFragment)
        return screen
    }

    @Test
    fun aMismatchedConfirmationIsRefusedOnTheDevice() {
        val screen = passwordScreen()
        resetPassword(screen, "agent123", "newpass123", "newpass124")
        System.gc() // the message waits in the snackbar queue behind the earlier screens' copies
        waitUntil { snackbar(screen) != null }
        assertEquals("The new passwords do not match", snackbar(screen))
        // No intent started shows that the mismatch was refused without signing out.
        assertNull(nextIntent())
    }

    @Test
    fun changeThePassword() {
        val screen = passwordScreen()
        // A wrong current password returns the server's message while the screen stays. The right
        // one then ends on the login screen, and the new password must work for the next sign-in.
        resetPassword(screen, "wrong123", "newpass123", "newpass123")
        waitUntil { snackbar(screen) != null }
        assertEquals("The current password is incorrect.", snackbar(screen))
        resetPassword(screen, "agent123", "newpass123", "newpass123")
        assertTrue(next() is LoginActivity)
        assertTrue(signIn("agent", "newpass123") is SubstationsActivity)
    }

    /** The arrival time the first listed turnaround shows, in minutes of the day. */
    private fun shownTime(turnarounds: Activity): Int {
        // Holds the parsed text across retries of the wait block.
        var time: String? = null
        waitUntil {
            // Each retry re-reads the fragment on top, since the turnarounds view may be rebuilt
            // after a timezone change.
            time = (top(turnarounds).requireView() as ViewGroup).let { root ->
                fun find(v: View): AgoaFlighTimeWidget? = if (v.id == R.id.sta && v is AgoaFlighTimeWidget && v.value.text.length >= 5) v
                    else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
                // The list inside the progress view is laid out first, so its rows exist when the
                // search walks the tree.
                root.findViewById<View>(R.id.progress)?.let { rows(it.findViewById(R.id.recyclerview)) }
                find(root)?.value?.text?.substring(0, 5)
            }
            time != null
        }
        // Turns "HH:mm" into minutes of the day, for example "14:05" gives 14 * 60 + 5 = 845.
        return time!!.substring(0, 2).toInt() * 60 + time!!.substring(3, 5).toInt()
    }

    /**
     * Opens the profile tab and then the timezone choice. It picks a row by position (0 device, 1
     * UTC, 2 airport), checks that the profile row now shows label, and returns to the turnarounds
     * tab.
     */
    private fun chooseTimezone(turnarounds: Activity, row: Int, label: String) {
        bottom(turnarounds, R.id.profileBtn)
        top(turnarounds).requireView().findViewById<View>(R.id.timezone).performClick()
        val choice = top(turnarounds) as ProfileTimezoneFragment
        val list = choice.requireView().findViewById<RecyclerView>(R.id.recyclerview)
        assertEquals(listOf("Device time", "UTC", "Airport time"), names(list))
        rows(list)[row].performClick()
        assertEquals(label, info(top(turnarounds).requireView(), R.id.timezone))
        bottom(turnarounds, R.id.turnaroundBtn)
    }

    @Test
    fun theDisplayTimezoneAppliesToTheTurnarounds() {
        val turnarounds = airport(signIn("admin", "admin123"), "CDG")
        chooseTimezone(turnarounds, 1, "UTC")
        val utc = shownTime(turnarounds)
        chooseTimezone(turnarounds, 2, "Airport time")
        val paris = shownTime(turnarounds)
        // Paris offset at this instant in minutes, 60 or 120 with daylight saving. The modulo
        // wraps past midnight: 23:30 UTC is 1410, plus 120 is 1530, and 1530 % 1440 = 90, which is
        // 01:30.
        val offset = TimeZone.getTimeZone("Europe/Paris").getOffset(System.currentTimeMillis()) / 60000
        assertEquals((utc + offset) % 1440, paris)
        turnarounds.finish()
        // A fresh launch and profile screen must still show the airport choice, so the setting
        // outlives the activities.
        launch()
        assertEquals("Airport time", info(top(profile(next())).requireView(), R.id.timezone))
    }

    @Test
    fun theVendorsOfAnAirport() {
        val airports = signIn("admin", "admin123")
        val turnarounds = airport(airports, "CDG")
        bottom(turnarounds, R.id.vendorsBtn)
        val vendors = top(turnarounds) as SubstationVendorsFragment
        val grid = vendors.requireView().findViewById<RecyclerView>(R.id.recyclerview)
        // The airport has three vendor types, and the grid is read only once all three are bound.
        waitUntil { grid.adapter!!.itemCount == 3 }
        assertEquals(listOf("Cabin ready", "Cleaning", "Fuel"), names(grid))
        rows(grid)[1].performClick()
        val vendor = top(turnarounds) as SubstationVendorFragment
        assertEquals("Cleaning", text(turnarounds.window.decorView, R.id.toolbarTitle))
        val list = vendor.requireView().findViewById<RecyclerView>(R.id.recyclerview)
        val shown = rows(list)
        // Row 0 is the vendor header, rows 1 and 2 are its contacts, and row 3 holds a nested list
        // of the aircraft types it serves.
        assertEquals("SkyClean SAS - SkyClean", text(shown[0], R.id.name))
        // Keys each contact's phone TextView by its label, so the clicks below can pick a contact
        // by name.
        val contacts = shown.subList(1, 3).associate { text(it, R.id.name) to it.findViewById<TextView>(R.id.phone) }
        assertEquals("+33 1 48 62 00 00", contacts["Operations"]!!.text.toString())
        val airlines = rows(shown[3].findViewById(R.id.airlines))
        assertEquals(listOf("A320"), airlines.map { text(it, R.id.name) })

        // A phone contact starts a dial intent whose tel: URI keeps the number exactly as shown.
        contacts["Operations"]!!.performClick()
        val dial = nextIntent()!!
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:+33 1 48 62 00 00", dial.data.toString())
        // The email contact starts a sendto intent carrying the address in EXTRA_EMAIL.
        contacts["Email"]!!.performClick()
        val mail = nextIntent()!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals(listOf("ops@skyclean.example.com"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())

        turnarounds.finish()
        // GVA has no vendors, so its adapter reports the empty view type at position 0 and shows a
        // single text row.
        val geneva = airport(airports, "GVA")
        bottom(geneva, R.id.vendorsBtn)
        val none = (top(geneva) as SubstationVendorsFragment).requireView()
        val empty = none.findViewById<RecyclerView>(R.id.recyclerview)
        waitUntil { geneva.findViewById<ViewGroup>(android.R.id.content).childCount == 1 }
        val adapter = empty.adapter as com.dravelin.agoa.ui.adapters.vendors.VendorsAdapter
        assertEquals(adapter.VIEWTYPE_EMPTY, adapter.getItemViewType(0))
        assertEquals(listOf("No vendor"), rows(empty).map { (it as TextView).text.toString() })
    }
}
