/*
 * Robolectric UI tests that sign in, walk from the airport list to one flight's turnaround screen
 * and drive its close report: the delays list, the remarks counter, the free-form fields by type,
 * saving, sending, access rights and the two PDF screens. Each test chains the helpers in the same
 * order. openTurnaround returns the TurnaroundActivity. openClose waits for the close menu to be
 * enabled, selects it, and then waits for both the "Ramp supervisor" row and the send menu, so
 * assertions only run on a loaded form. pdf() then checks that the file handed to PdfActivity
 * holds the expected title and matches the saved copy byte for byte.
 */
package com.dravelin.agoa

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dravelin.agoa.ui.activities.PdfActivity
import com.dravelin.agoa.ui.activities.TurnaroundActivity
import com.dravelin.agoa.ui.fragments.turnaround.TurnaroundCloseFragment
import com.dravelin.agoa.ui.fragments.turnaround.details.TurnaroundDetailsFragment
import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper
import org.junit.Assert.assertArrayEquals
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
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.Calendar

/** Issue 10: the close report (open, save, send) and the report and flyer PDFs, as admin unless said. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class CloseReportTest : AppTest() {
    /**
     * A getter, so the application is looked up on each access; it is used through shadowOf to
     * grant permissions and to read the activities started.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Only the children the RecyclerView has attached are returned, not every adapter item, so
     * index 0 is the first row laid out.
     */
    private fun rows(list: View) = (list as RecyclerView).let { r -> (0 until r.childCount).map { r.getChildAt(it) } }
    /**
     * Returns null while the toolbar menu has not yet inflated the item; openClose's wait relies
     * on that null.
     */
    private fun menu(a: FragmentActivity, id: Int): MenuItem? = a.findViewById<Toolbar>(R.id.toolbar).menu.findItem(id)
    /**
     * Reads the R.id.value text unless another id is given, so delay rows can be read column by
     * column with R.id.code and R.id.comment.
     */
    private fun text(row: View, id: Int = R.id.value) = row.findViewById<TextView>(id).text.toString()
    /**
     * Only the latest dialog is ever read; the cast throws when no dialog has been shown yet.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * section names a list section to toggle before the flight is clicked; the completed section
     * is needed to reach AF 1050.
     */
    private fun openTurnaround(flight: String, section: Int? = null, user: String = "admin", password: String = "admin123"): TurnaroundActivity {
        val airports = signIn(user, password)
        row(airports.window.decorView, "CDG").performClick()
        val list = next()
        // Looked up without a click, so the flight list has its rows before a section is toggled
        // or another flight is picked.
        row(list.window.decorView, "AF 1234")
        section?.let { toggle(list, it) }
        row(list.window.decorView, flight).performClick()
        return next() as TurnaroundActivity
    }

    /** Opens the close report from the details' close menu once the turnaround is loaded, and waits for its format. */
    private fun openClose(turn: TurnaroundActivity): View {
        open(turn, TurnaroundDetailsFragment::class.java)
        // The close menu is only enabled once the turnaround is loaded; selecting it earlier would
        // do nothing the test can see.
        waitUntil { menu(turn, R.id.closeMenu)?.isEnabled == true }
        turn.onOptionsItemSelected(menu(turn, R.id.closeMenu)!!)
        val screen = open(turn, TurnaroundCloseFragment::class.java)
        // Both conditions are needed: the info rows come from the loaded format, and the send menu
        // is only inflated with the close screen.
        waitUntil { rowOrNull(screen.findViewById(R.id.closeInfos), "Ramp supervisor") != null && menu(turn, R.id.sendMenu) != null }
        return screen
    }

    /**
     * Returns the editing view of a close-info row; callers cast it to EditText or Switch
     * depending on the field's type.
     */
    private fun field(screen: View, name: String) = row(screen.findViewById(R.id.closeInfos), name).findViewById<View>(R.id.value)

    /**
     * Builds a synthetic drag that shares one down time: a press 10px from the right edge, ten
     * moves 10ms apart, each width/12 further left, and a release at width/6 after 110ms. For a
     * 1200px row that gives a press at 1190, a last move at 190 and a release at 200.
     */
    private fun swipeLeft(v: View) {
        val start = SystemClock.uptimeMillis()
        fun touch(action: Int, x: Float, at: Long) = v.dispatchTouchEvent(MotionEvent.obtain(start, start + at, action, x, v.height / 2f, 0))
        touch(MotionEvent.ACTION_DOWN, v.width - 10f, 0)
        for (i in 1..10) touch(MotionEvent.ACTION_MOVE, v.width - 10f - i * v.width / 12f, i * 10L)
        touch(MotionEvent.ACTION_UP, v.width / 6f, 110)
    }

    /** Opens a PDF menu and returns the PDF screen, after checking that it got the server's PDF as [name]. */
    private fun pdf(turn: TurnaroundActivity, item: Int, name: String, title: String): PdfActivity {
        // The !! fails the test if the menu item was never inflated.
        turn.onOptionsItemSelected(menu(turn, item)!!)
        val pdf = next() as PdfActivity
        // The PARAM_PDF extra carries a file path, not the PDF bytes themselves.
        val bytes = File(pdf.intent.getStringExtra(PdfActivity.PARAM_PDF)!!).readBytes()
        // PDFBox extracts the page text, so the title check is made on the real document content.
        assertTrue(Loader.loadPDF(bytes).use { PDFTextStripper().getText(it) }.contains(title))
        // The shown PDF must also be kept under [name] in the app's external files directory with
        // identical bytes.
        assertArrayEquals(bytes, File(pdf.getExternalFilesDir(null), name).readBytes())
        return pdf
    }

    @Test
    fun theCloseReportShowsDelaysRemarksFieldsByTypeAndReadOnlyTimes() {
        // AF 1050 is only listed in the completed section; its turnaround id is 1003, which the
        // presenter and PDF names use.
        val turn = openTurnaround("AF 1050", R.id.completed)
        // Doors closed on 30 December 2024: the week-based year would already be 2025.
        val presenter = turn.mBusinessPresenter
        // Only the date is set; the seconds and milliseconds keep those of the current time, which
        // the date-only check below ignores.
        val closed = Calendar.getInstance().apply { set(2024, Calendar.DECEMBER, 30, 12, 0) }.time
        var updated = false
        // The time is stored through the presenter, and the flag makes the test wait for that
        // before opening the report, which reads the stored time.
        presenter.updateTime(presenter.getTurnaround(1003)!!, "all_doors_closed_datetime", closed).subscribe { updated = true }
        waitUntil { updated }
        val screen = openClose(turn)

        val delays = screen.findViewById<View>(R.id.delays)
        // The first delay row shows its code, its duration and its comment, read in that order.
        assertEquals(listOf("93", "8", "Late inbound aircraft"), listOf(R.id.code, R.id.value, R.id.comment).map { text(rows(delays)[0], it) })
        assertEquals("Smooth turnaround despite the late inbound.", text(screen, R.id.remarks))
        // The counter reads "length/2000". The prefilled remark is 43 characters long, and after
        // typing it shows 4, so type() replaced the text rather than appending "Done".
        assertEquals("43/2000", text(screen, R.id.remarks_counter))
        type(turn, R.id.remarks, "Done")
        assertEquals("4/2000", text(screen, R.id.remarks_counter))

        // Free-form fields by type, prefilled from the close information.
        assertEquals("5400", (field(screen, "Fuel on board (kg)") as EditText).text.toString())
        assertTrue((field(screen, "Catering complete") as Switch).isChecked)
        assertEquals("J. Martin", (field(screen, "Ramp supervisor") as EditText).text.toString())
        // Catering complete is not compulsory, so its marker stays hidden.
        assertFalse(row(screen.findViewById(R.id.closeInfos), "Catering complete").findViewById<View>(R.id.compulsory).isShown)
        // The turnaround's times and the tasks' fields are read-only.
        assertTrue(text(row(screen.findViewById(R.id.closeTimes), "Doors closed")).endsWith("(2024-12-30)"))
        // Looked up only, to make sure the tasks section lists Boarding.
        row(screen.findViewById(R.id.closeTasks), "Boarding")
        // Neither the times section nor the tasks section may contain any EditText anywhere in its
        // view tree.
        assertTrue(listOf(R.id.closeTimes, R.id.closeTasks).all { all(screen.findViewById(it)).none { v -> v is EditText } })

        // Add a delay and fill it in, then swipe the first one away: the second keeps what was typed.
        screen.findViewById<View>(R.id.addDelay).performClick()
        waitUntil { rows(delays).size == 2 }
        val added = rows(delays)[1]
        // The values are set directly on the views of the new second row, as typing would do.
        listOf(R.id.code to "81", R.id.value to "15", R.id.comment to "Catering late").forEach { (id, value) -> added.findViewById<TextView>(id).text = value }
        val first = rows(delays)[0].findViewById<View>(R.id.swipelayout)
        swipeLeft(first)
        // After the swipe, the swipe layout's front child is shifted left past 0, uncovering the
        // delete button.
        assertTrue((first as ViewGroup).getChildAt(1).left < 0)
        first.findViewById<View>(R.id.delete).performClick()
        waitUntil { rows(delays).size == 1 }
        // After deletion, the single remaining row must show what was typed into the former second
        // row, so typed values follow the row and not its position.
        assertEquals(listOf("81", "15", "Catering late"), listOf(R.id.code, R.id.value, R.id.comment).map { text(rows(delays)[0], it) })
    }

    @Test
    fun savingOnlyKeepsTheReportForTheNextOpening() {
        // AF 1234 is listed without toggling a section.
        val turn = openTurnaround("AF 1234")
        var screen = openClose(turn)
        // Departure is late: a blank delay is offered.
        val blank = row(screen.findViewById(R.id.delays), "1")
        // The offered delay starts with an empty code.
        assertEquals("", text(blank, R.id.code))
        listOf(R.id.code to "81", R.id.value to "12", R.id.comment to "Catering late").forEach { (id, value) -> blank.findViewById<TextView>(id).text = value }
        type(turn, R.id.remarks, "To finish after departure")
        (field(screen, "Fuel on board (kg)") as EditText).setText("5200")
        // Saving alone, followed by leaving for the details, then reopening, checks that the
        // report is kept locally.
        turn.onOptionsItemSelected(menu(turn, R.id.saveMenu)!!)
        open(turn, TurnaroundDetailsFragment::class.java)

        screen = openClose(turn)
        assertEquals(listOf("81", "12", "Catering late"), listOf(R.id.code, R.id.value, R.id.comment).map { text(rows(screen.findViewById(R.id.delays))[0], it) })
        assertEquals("To finish after departure", text(screen, R.id.remarks))
        assertEquals("5200", (field(screen, "Fuel on board (kg)") as EditText).text.toString())
        // Ramp supervisor is not prefilled for this flight, and the saved report does not fill it
        // either.
        assertEquals("", (field(screen, "Ramp supervisor") as EditText).text.toString())
        // A report that has only been saved is not sent, so the report PDF menu stays disabled.
        assertFalse(menu(turn, R.id.reportMenu)!!.isEnabled)
    }

    @Test
    fun sendingConfirmsShowsARefusalThenSendsAndMarksTheReportSent() {
        val turn = openTurnaround("AF 1234")
        var screen = openClose(turn)
        // A number left with a trailing separator: the server refuses it and says why.
        (field(screen, "Fuel on board (kg)") as EditText).setText("5200.")
        (field(screen, "Ramp supervisor") as EditText).setText("A. Martin")
        // Send becomes enabled only after the compulsory Ramp supervisor is filled; the last test
        // checks the opposite case.
        waitUntil { menu(turn, R.id.sendMenu)!!.isEnabled }
        turn.onOptionsItemSelected(menu(turn, R.id.sendMenu)!!)
        // The first dialog asks for confirmation, and its positive button starts the send.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // dialog() is re-read on each poll because the latest dialog changes from the confirmation
        // to the server's message.
        waitUntil { dialog().isShowing && dialog().findViewById<TextView>(android.R.id.message)?.text == "Fuel on board (kg): a number is required." }
        // Dismisses the refusal so the report can be corrected and sent again.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        (field(screen, "Fuel on board (kg)") as EditText).setText("5200")
        type(turn, R.id.remarks, "All good")
        turn.onOptionsItemSelected(menu(turn, R.id.sendMenu)!!)
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // A successful send ends with the report_sent_text message instead of a refusal.
        waitUntil { dialog().isShowing && dialog().findViewById<TextView>(android.R.id.message)?.text == turn.getString(R.string.report_sent_text) }
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        open(turn, TurnaroundDetailsFragment::class.java)

        screen = openClose(turn)
        // After a send, reopening the report enables the report PDF menu; after a save alone it
        // stays disabled.
        assertTrue(menu(turn, R.id.reportMenu)!!.isEnabled)
        assertEquals("All good", text(screen, R.id.remarks))
    }

    @Test
    fun aReportWithACompulsoryFieldLeftEmptyCannotBeSent() {
        val turn = openTurnaround("AF 1234")
        val screen = openClose(turn)
        (field(screen, "Fuel on board (kg)") as EditText).setText("5200")
        // Only Fuel on board is filled, so the compulsory Ramp supervisor keeps send disabled.
        assertFalse(menu(turn, R.id.sendMenu)!!.isEnabled)
        // Selecting the disabled item anyway must not reach the confirmation: no dialog appears at
        // all.
        turn.onOptionsItemSelected(menu(turn, R.id.sendMenu)!!)
        assertNull(ShadowDialog.getLatestDialog())
        (field(screen, "Ramp supervisor") as EditText).setText("A. Martin")
        waitUntil { menu(turn, R.id.sendMenu)!!.isEnabled }
    }

    @Test
    fun aUserWithoutReportRightsCannotOpenTheCloseReport() {
        val turn = openTurnaround("AF 1234", user = "agent", password = "agent123")
        open(turn, TurnaroundDetailsFragment::class.java)
        // Waits until turnaround 1001 is loaded, so the menu state checked next is final and not
        // just the pre-load state.
        waitUntil { turn.mBusinessPresenter.mLoadedTurnaround == 1001 }
        assertFalse(menu(turn, R.id.closeMenu)!!.isEnabled)
    }

    @Test
    fun aSentReportOpensAsAPdfThatCanBeShared() {
        val turn = openTurnaround("AF 1050", R.id.completed)
        openClose(turn)
        // The report menu is enabled here because this turnaround's report was already sent.
        waitUntil { menu(turn, R.id.reportMenu)!!.isEnabled }
        val pdf = pdf(turn, R.id.reportMenu, "1003.pdf", "Turnaround report #1003")
        // Granted before sharing, since the share path writes to external storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        pdf.findViewById<View>(R.id.share).performClick()
        var chooser: Intent? = null
        // Polls the started activities until the share chooser appears; the assignment inside the
        // lambda keeps the last value read.
        waitUntil { chooser = shadowOf(app).nextStartedActivity; chooser != null }
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
        val send = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND to "application/pdf", send.action to send.type)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The file is shared through a content URI from the app's provider authority, ending in
        // the PDF's file name.
        assertEquals("com.dravelin.agoa.provider" to "1003.pdf", uri.authority to uri.lastPathSegment)
    }

    @Test
    fun aSentFlyerOpensAsAPdf() {
        val turn = openTurnaround("AF 1050", R.id.completed)
        open(turn, TurnaroundDetailsFragment::class.java)
        // The flyer menu is checked for visibility rather than enabled state; it only appears for
        // this completed turnaround.
        waitUntil { menu(turn, R.id.flyerMenu)?.isVisible == true }
        pdf(turn, R.id.flyerMenu, "1003-flyer.pdf", "Turnaround flyer #1003")
    }
}
