/*
 * Robolectric tests, with native graphics, for a task's comments and messages. They sign in as
 * admin, open AF 1234 and reach a task's comments or messages either through the task screen or
 * through a badge in the tasks list. They cover sender labels, photos returned by the Pix picker
 * and sent resized, date grouping, long-press copy and delete, the pictures pager with paging,
 * sharing and deleting, and the text-only messages screen. comments() reads the CommentsAdapter's
 * backing list, so sends and deletions are checked on the adapter's data, while rows are found
 * through the shown views.
 */
package com.dravelin.agoa

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dravelin.agoa.ui.activities.ElementActivity
import com.dravelin.agoa.ui.activities.TurnaroundActivity
import com.dravelin.agoa.ui.adapters.comments.CommentsAdapter
import com.dravelin.agoa.ui.fragments.turnaround.messages.TurnaroundCommentsFragment
import com.dravelin.agoa.ui.fragments.turnaround.messages.TurnaroundMessagesFragment
import com.dravelin.agoa.ui.fragments.turnaround.tasks.TurnaroundTaskFragment
import com.fxn.pix.Pix
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import com.dravelin.agoa.utils.TrmFileUtils
import java.io.File

/** Issue 9, jobs 1-3: a task's comments and messages, from the airport screen through the turnaround's tasks. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CommentsTest : AppTest() {
    /**
     * A getter, so the application is fetched on each use; it serves the clipboard, the cache
     * directory and permission grants.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Native graphics set up their buffer classes on first use: that must be this thread, not an image loader's. */
    @Before
    fun drawOnThisThreadFirst() {
        // A 1x1 ARGB_8888 bitmap is 4 bytes, so copying it into a 4-byte buffer exercises the
        // pixel-buffer path once on the test thread.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4))
    }

    /**
     * The wait runs in either case; if the first lookup was null, the elvis operator reads again
     * after the wait and fails if there is still nothing shown.
     */
    private fun top(a: FragmentActivity) = shown(a).also { waitUntil { shown(a) != null } } ?: shown(a)!!
    /**
     * Waits until the adapter holds at least one item, so callers never search a list that has not
     * loaded; the adapter!! throws if none is set.
     */
    private fun list(screen: View) = screen.findViewById<RecyclerView>(R.id.recyclerview).also { l -> waitUntil { l.adapter!!.itemCount > 0 } }
    private fun comments(list: RecyclerView) = (list.adapter as CommentsAdapter).list
    /**
     * Returns the first clip item's text, or null when nothing has been copied.
     */
    private fun clipboard() = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip?.getItemAt(0)?.text?.toString()

    private fun openTurnaround(): TurnaroundActivity {
        val airports = signIn("admin", "admin123")
        row(airports.window.decorView, "CDG").performClick()
        row(next().window.decorView, "AF 1234").performClick()
        return next() as TurnaroundActivity
    }

    private fun openTask(turn: TurnaroundActivity, name: String): View {
        // The click goes on the row's infos area, which opens the task screen rather than the
        // comments badge.
        row(top(turn).requireView(), name).findViewById<View>(R.id.infos).performClick()
        return open(turn, TurnaroundTaskFragment::class.java)
    }

    /** Long-presses [row] and picks [label] in the choice offered; returns the labels offered. */
    private fun longPress(row: View, label: String): List<String> {
        // performLongClick must report the press as handled, or no choice dialog was offered.
        assertTrue(row.performLongClick())
        val choice = ShadowAlertDialog.getLatestAlertDialog().listView
        val labels = (0 until choice.adapter.count).map { choice.adapter.getItem(it).toString() }
        // The index of [label] in the offered list selects the item.
        choice.performItemClick(null, labels.indexOf(label), 0)
        return labels
    }

    /**
     * Writes a blank bitmap of the given size to the cache directory at quality 90 and returns its
     * path, to serve as a picked photo.
     */
    private fun picture(name: String, width: Int, height: Int, format: Bitmap.CompressFormat) = File(app.cacheDir, name).apply {
        outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(format, 90, it) }
    }.path

    @Test
    fun taskCommentsShowSendPhotosCopyDeleteAndPagePictures() {
        val turn = openTurnaround()
        openTask(turn, "Cleaning").findViewById<View>(R.id.comments).performClick()
        val screen = open(turn, TurnaroundCommentsFragment::class.java)
        val list = list(screen)
        // The user's own comment has no sender label, another user's shows who wrote it.
        assertNull(row(list, "Row 12 needs a second pass").findViewById<View>(R.id.user))
        assertEquals("agent", row(list, "Stain on seat 14C").findViewById<TextView>(R.id.user).text.toString())

        // Two photos from the picker, then a text: each photo is resized and sent, the text with the last.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        screen.findViewById<View>(R.id.photo).performClick()
        val picker = shadowOf(turn).nextStartedActivityForResult
        assertEquals(Pix::class.java.name, picker.intent.component!!.className)
        // Clears the started activities so that later polls of nextStartedActivity only see what
        // the pager starts.
        shadowOf(app).clearNextStartedActivities()
        // Two photos, 2400x1800 JPEG and 1200x3000 PNG, come back as the picker's result.
        shadowOf(turn).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(Pix.IMAGE_RESULTS, arrayListOf(picture("a.jpg", 2400, 1800, Bitmap.CompressFormat.JPEG), picture("b.png", 1200, 3000, Bitmap.CompressFormat.PNG))))
        // Both photos wait in the attachment list until send is pressed.
        assertEquals(2, screen.findViewById<RecyclerView>(R.id.files).adapter!!.itemCount)
        type(turn, R.id.comment, "Two photos of row 12")
        click(turn, R.id.send)
        // The list grows from 2 to 4: each photo becomes its own comment, and the text does not
        // add a fifth.
        waitUntil { comments(list).size == 4 }
        val sent = comments(list).takeLast(2)
        // A set is compared, so the test does not fix which of the two photos carries the text,
        // only that one does.
        assertEquals(setOf(null, "Two photos of row 12"), sent.map { it.message }.toSet())
        sent.forEach { val bytes = Base64.decode(it.picture, Base64.DEFAULT)
            // Each sent picture is Base64 data whose longest side must be 1024; the 2400x1800
            // photo, for example, must come back with a longest side of 1024.
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size).let { b -> assertEquals(1024, maxOf(b.width, b.height)) } }
        // The input is cleared after sending.
        assertEquals("", screen.findViewById<TextView>(R.id.comment).text.toString())
        // Dates are grouped: the second photo, from the same sender a moment later, shows no date.
        waitUntil { list.findViewHolderForAdapterPosition(3) != null }
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.date).visibility)
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<View>(R.id.date).visibility)

        // Long press: delete one's own comment (the list is reloaded), copy another's.
        longPress(row(list, "Row 12 needs a second pass"), "Delete")
        waitUntil { comments(list).size == 3 }
        assertNull(rowOrNull(list, "Row 12"))
        // On another user's comment, the offered choices are Copy and Delete, in that order.
        assertEquals(listOf("Copy", "Delete"), longPress(row(list, "Stain on seat 14C"), "Copy"))
        assertEquals("Stain on seat 14C", clipboard())

        // A picture opens the pictures pager: page, share, delete.
        row(list, "Stain on seat 14C").findViewById<View>(R.id.image).performClick()
        val pictures = next() as ElementActivity
        val indicator = pictures.findViewById<TextView>(R.id.indicator)
        // The indicator reads "page/total", counting from 1.
        waitUntil { indicator.text == "1/3" }
        // Page index 1 is the second picture, hence "2/3".
        pictures.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.pager).currentItem = 1
        waitUntil { indicator.text == "2/3" }
        val menu = pictures.findViewById<Toolbar>(R.id.toolbar).menu
        pictures.onOptionsItemSelected(menu.findItem(R.id.shareMenu))
        var shared: Intent? = null
        // Polls until the share intent has started, keeping the last value read.
        waitUntil { shared = shadowOf(app).nextStartedActivity; shared != null }
        val send = shared!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND to "image/jpeg", send.action to send.type)
        // Deleting the middle picture of three leaves page 2 of 2.
        pictures.onOptionsItemSelected(menu.findItem(R.id.deleteMenu))
        waitUntil { indicator.text == "2/2" }
        // Deleted on the last page, the counter shows the new last one; the last picture deleted leaves.
        pictures.onOptionsItemSelected(menu.findItem(R.id.deleteMenu))
        waitUntil { indicator.text == "1/1" }
        pictures.onOptionsItemSelected(menu.findItem(R.id.deleteMenu))
        waitUntil { pictures.isFinishing }
        // Shared data that is no picture shares nothing.
        assertNull(TrmFileUtils.convertBase64ToFile(pictures, Base64.encodeToString("no picture".toByteArray(), Base64.DEFAULT), "share.jpg"))
    }

    @Test
    fun theTasksListCommentsBadgeOpensTheTasksComments() {
        val turn = openTurnaround()
        // The badge in the tasks list opens the comments directly, without going through the task
        // screen.
        row(top(turn).requireView(), "Cleaning").findViewById<View>(R.id.comments).performClick()
        val screen = open(turn, TurnaroundCommentsFragment::class.java)
        // The adapter lists the two comments in this order.
        assertEquals(listOf("Row 12 needs a second pass", "Stain on seat 14C"), comments(list(screen)).map { it.message })
        // The write area is shown here, so comments can be added from this route too.
        assertTrue(screen.findViewById<View>(R.id.writeWrapper).isShown)
    }

    @Test
    fun taskMessagesListSendAndCopy() {
        val turn = openTurnaround()
        openTask(turn, "Fuel").findViewById<View>(R.id.messages).performClick()
        val screen = open(turn, TurnaroundMessagesFragment::class.java)
        val list = list(screen)
        // Looked up only, to check that the existing message is listed.
        row(list, "Fuel truck 5 minutes late")
        // Messages have no photo attachment area.
        assertFalse(screen.findViewById<View>(R.id.photoWrapper).isShown)
        type(turn, R.id.comment, "Truck now at stand K12")
        click(turn, R.id.send)
        // The sent message is appended after the existing one, not inserted before it.
        waitUntil { comments(list).map { it.message } == listOf("Fuel truck 5 minutes late", "Truck now at stand K12") }
        // On a message, Copy is the only choice offered.
        assertEquals(listOf("Copy"), longPress(row(list, "Fuel truck 5 minutes late"), "Copy"))
        assertEquals("Fuel truck 5 minutes late", clipboard())
    }
}
