/*
 * Tests the tasks of a turnaround in the list, the chart and the task screen, on a 400 by 1400 dp
 * screen, using TurnaroundScreens helpers such as openTurnaround, rows, taskList, drag, touch,
 * animate, pick and answer. Each action is made with gestures or clicks and then checked twice: on
 * screen by its state text, and on the server by reading the task back through api. Most checks
 * wait, because each action ends in a request and a rebind. Turnaround 1234 holds nine tasks whose
 * ids are fixed, for example 100107 for Loading and 100109 for Pushback.
 */
package com.dravelin.agoa

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import androidx.appcompat.widget.Toolbar
import com.dravelin.agoa.ui.fragments.misc.AddInfoPicturesFragment
import com.fxn.pix.Pix
import java.io.File
import android.graphics.Color
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dravelin.agoa.data.model.Task
import com.dravelin.agoa.ui.activities.TurnaroundActivity
import com.dravelin.agoa.ui.adapters.turnarounds.TurnaroundsTasksListAdapter
import com.dravelin.agoa.ui.fragments.turnaround.tasks.TurnaroundTaskFragment
import com.dravelin.agoa.ui.fragments.turnaround.tasks.TurnaroundTasksChartFragment
import com.dravelin.agoa.ui.widgets.TrmChartWidget
import com.dravelin.agoa.ui.widgets.timing.AgoaTaskDurationWidget
import com.dravelin.agoa.ui.widgets.timing.AgoaTaskPonctualWidget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import stubserver.StubServer
import java.time.Duration
import java.time.Instant
import java.util.Date

/** The tasks of a turnaround (issue 8), from the launcher through the details screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class TasksTest : TurnaroundScreens() {

    /** Swipes the row of [task] right (start or finish) or left (applicable), then taps what it revealed. */
    private fun swipeAndTap(a: TurnaroundActivity, task: String, right: Boolean) {
        val list = taskList(a)
        // The vertical centre of the task's row, used for both the drag and the tap so both hit
        // the same row.
        val y = rows(a).getValue(task).let { it.top + it.height / 2f }
        // A drag over 45% of the width reveals the row's swipe action: right for start or finish,
        // left for not applicable.
        drag(list, list.width / 2f, y, list.width * (if (right) 0.45f else -0.45f), 0f)
        animate(list)
        // The revealed action lies on the side the swipe uncovered. For a 1200 px list the tap
        // lands at x = 200 after a right swipe and at 1000 after a left one.
        val x = if (right) list.width / 6f else list.width * 5 / 6f
        touch(list, MotionEvent.ACTION_DOWN, x, y)
        touch(list, MotionEvent.ACTION_UP, x, y)
        waitUntil { true }
    }

    private fun state(a: TurnaroundActivity, task: String) = text(rows(a).getValue(task), R.id.state)

    /** Taps a task's row and returns its screen, once the screen's own load of the task is in (a later one would undo an edit). */
    private fun openTask(a: TurnaroundActivity, task: String): View {
        val row = rows(a).getValue(task)
        // Takes the task instance held now, so the wait can tell when the screen's own reload has
        // replaced it: getTask then returns a different object, and identity is compared with !==.
        val loaded = a.mBusinessPresenter.getTask((taskList(a).getChildViewHolder(row) as TurnaroundsTasksListAdapter.TaskView).mTask)
        row.findViewById<View>(R.id.infos).performClick()
        waitUntil { top(a) is TurnaroundTaskFragment && text(top(a).requireView(), R.id.name) == task && a.mBusinessPresenter.getTask(loaded) !== loaded }
        return top(a).requireView()
    }

    /** Switches the details to the chart and returns its view. */
    private fun openChart(a: TurnaroundActivity): View {
        // The display toggle switches the details between the list and the chart.
        details(a).requireView().findViewById<View>(R.id.display).performClick()
        waitUntil { shown(a) is TurnaroundTasksChartFragment }
        // A further 100 ms of looper time lets the chart place its bars before they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return shown(a)!!.requireView()
    }

    /** The chart's bars by task name. */
    private fun bars(chart: View) = children(chart.findViewById(R.id.tasks)).drop(1).map { it.findViewById<TrmChartWidget>(R.id.chart) }.associateBy { it.mLabel.text.toString() }

    private fun back(a: TurnaroundActivity) {
        a.onBackPressed()
        // Waits until the list is back and the task screen gone, so the next step can open another
        // task.
        waitUntil { rows(a).isNotEmpty() && top(a) !is TurnaroundTaskFragment }
    }

    @Test
    fun theTasksListShowsEveryTaskFiltersAndRefreshes() {
        val a = openTurnaround("1234")
        val rows = rows(a)
        assertEquals(9, rows.size)
        val cleaning = rows.getValue("Cleaning")
        assertEquals("Completed late", text(cleaning, R.id.state))
        assertEquals(Color.parseColor("#F44336"), cleaning.findViewById<TextView>(R.id.state).currentTextColor)
        assertEquals(listOf("+3m", "+4m", "00:20", "00:21"), listOf(R.id.startResult, R.id.endResult, R.id.process, R.id.processResult).map { text(cleaning, it) })
        assertTrue(text(cleaning, R.id.start).matches(Regex("\\d\\d:\\d\\d")))
        assertEquals(View.VISIBLE, cleaning.findViewById<View>(R.id.comments).visibility)
        assertEquals(View.VISIBLE, cleaning.findViewById<View>(R.id.status_dot).visibility)
        assertEquals(View.INVISIBLE, rows.getValue("Loading").findViewById<View>(R.id.comments).visibility)
        assertEquals(View.INVISIBLE, rows.getValue("Pushback").findViewById<View>(R.id.status_dot).visibility)
        waitUntil { rows(a).values.all { it.findViewById<ImageView>(R.id.image).drawable != null } }

        // The two filters split the nine tasks into four above and five below, with no task in
        // both.
        details(a).requireView().findViewById<View>(R.id.filterAbove).performClick()
        waitUntil { rows(a).keys == setOf("Cleaning", "Catering", "Boarding", "Cabin ready") }
        details(a).requireView().findViewById<View>(R.id.filterBelow).performClick()
        waitUntil { rows(a).keys == setOf("Chocks on", "Unloading", "Fuel", "Loading", "Pushback") }

        // Started elsewhere: a pull on the list brings it in.
        api("POST", "task/100107", """{"task":{"actual_start_datetime":"${Instant.now()}"}}""")
        // Pull-to-refresh reloads the tasks from the server.
        pull(shown(a)!!.requireView())
        waitUntil { state(a, "Loading") == "In progress" }

        // The server gone: a pull ends its spinner all the same.
        server.stop()
        pull(shown(a)!!.requireView())
        val spinner = taskList(a).parent as SwipeRefreshLayout
        waitUntil { !spinner.isRefreshing }
        // A new server is started on the same port, so the rest of the run can reach it again.
        server = StubServer.start(8765)
    }

    @Test
    @Config(qualifiers = "w400dp-h900dp")
    fun theChartShowsTheTasksOnTheTimeScale() {
        // On a 900 dp screen the chart can scroll vertically, which the drag below relies on.
        val a = openTurnaround("1234")
        val chart = openChart(a)
        assertEquals(setOf("Chocks on", "Unloading", "Cleaning", "Catering", "Fuel", "Boarding", "Loading", "Cabin ready", "Pushback"), bars(chart).keys)
        // A task started and not finished draws its progress with a positive width.
        assertTrue(bars(chart).getValue("Fuel").mProgress.layoutParams.width > 0)
        assertEquals(listOf("ATA", "ETD"), children(chart.findViewById(R.id.flightTimes)).map { text(it, R.id.time) })
        // The now line's left margin must fall inside the tasks area.
        val now = (chart.findViewById<View>(R.id.now).layoutParams as ViewGroup.MarginLayoutParams).leftMargin
        assertTrue(now > 0 && now < chart.findViewById<View>(R.id.tasks).width)

        val scroll = chart.findViewById<View>(R.id.scroll)
        val before = scroll.scrollX
        // Moving the finger 120 px right and 60 px up lowers scrollX and raises scrollY, and
        // hscroll must follow the same scrollX.
        drag(scroll, 100f, 200f, 120f, -60f)
        assertTrue(scroll.scrollX < before && scroll.scrollY > 0)
        assertEquals(scroll.scrollX, chart.findViewById<View>(R.id.hscroll).scrollX)

        api("POST", "task/100107", """{"task":{"actual_start_datetime":"${Instant.now()}"}}""")
        chart.findViewById<View>(R.id.refresh).performClick()
        waitUntil { bars(chart).getValue("Loading").mState.text == "In progress" }

        // Tapping a bar's progress opens that task's screen.
        bars(chart).getValue("Fuel").mProgress1.performClick()
        waitUntil { top(a) is TurnaroundTaskFragment && text(top(a).requireView(), R.id.name) == "Fuel" }
    }

    @Test
    fun tasksAreStartedFinishedAndMadeNotApplicableFromTheList() {
        val a = openTurnaround("1234")
        // The first right swipe starts Loading, and the server must then hold an actual start; the
        // second swipe finishes it.
        swipeAndTap(a, "Loading", right = true)
        waitUntil { state(a, "Loading") == "In progress" }
        assertFalse(api("GET", "task/100107")["actual_start_datetime"].isJsonNull)
        swipeAndTap(a, "Loading", right = true)
        waitUntil { state(a, "Loading").startsWith("Completed") }

        // A left swipe asks for confirmation, and a positive answer makes the task not applicable
        // on screen and on the server.
        swipeAndTap(a, "Pushback", right = false)
        answer(DialogInterface.BUTTON_POSITIVE)
        waitUntil { state(a, "Pushback") == "Not applicable" }
        assertFalse(api("GET", "task/100109")["is_applicable"].asBoolean)

        // The last row swiped open, then gone from a list refilled: a tap where it was acts on no task.
        val list = taskList(a)
        val y = children(list).last().let { it.top + it.height / 2f }
        drag(list, list.width / 2f, y, list.width * -0.45f, 0f)
        animate(list)
        val adapter = list.adapter as TurnaroundsTasksListAdapter
        // Drops the last task through the adapter while its row is still swiped open; mList is
        // read by reflection.
        adapter.setList(ReflectionHelpers.getField<List<Task>>(adapter, "mList").dropLast(1))
        animate(list, 100)
        // Snapshots each row's state together with dialog(), to compare after the tap.
        val states = rows(a).mapValues { text(it.value, R.id.state) } to dialog()
        touch(list, MotionEvent.ACTION_DOWN, list.width * 5 / 6f, y)
        touch(list, MotionEvent.ACTION_UP, list.width * 5 / 6f, y)
        // Waits a fixed 1.5 seconds, so that any delayed reaction to the tap would have shown
        // before the comparison.
        val end = System.currentTimeMillis() + 1500
        waitUntil { System.currentTimeMillis() > end }
        assertEquals(states, rows(a).mapValues { text(it.value, R.id.state) } to dialog())

        // The chart shows the state that the list shows.
        val bars = bars(openChart(a))
        assertTrue(bars.getValue("Loading").mState.text.startsWith("Completed"))
        assertEquals("Not applicable", bars.getValue("Pushback").mState.text.toString())
    }

    @Test
    fun aStartRefusedByTheServerShowsItsMessage() {
        // In turnaround 1100 the server refuses the start with its own message, and the row stays
        // Not started.
        val a = openTurnaround("1100")
        swipeAndTap(a, "Unloading", right = true)
        waitUntil { texts(a.window.decorView).contains("The aircraft has not arrived yet.") }
        assertEquals("Not started", state(a, "Unloading"))
    }

    @Test
    fun theTaskScreenShowsItsTimingAndEditsIt() {
        val a = openTurnaround("1234")
        var task = openTask(a, "Cleaning")
        assertEquals("Completed late", text(task, R.id.state))
        assertEquals("2", text(task, R.id.commentsBadge))
        assertEquals(View.VISIBLE, task.findViewById<View>(R.id.messagesWrapper).visibility)
        task.findViewById<View>(R.id.image).performClick()
        assertTrue(texts(dialog().window!!.decorView).contains("Start when the last passenger has left"))
        dialog().dismiss()
        back(a)

        task = openTask(a, "Fuel")
        assertEquals("1", text(task, R.id.messagesBadge))
        val duration = task.findViewById<ViewGroup>(R.id.timing).getChildAt(0) as AgoaTaskDurationWidget
        assertFalse(duration.start.isEnabled)
        // Fuel is in progress, so start is disabled and its progress lies strictly between 0 and
        // 100.
        assertTrue(duration.progress.progress in 1..99)
        duration.finish.performClick()
        waitUntil { text(top(a).requireView(), R.id.state).startsWith("Completed") }
        back(a)

        task = openTask(a, "Pushback")
        val punctual = task.findViewById<ViewGroup>(R.id.timing).getChildAt(0) as AgoaTaskPonctualWidget
        // Pushback uses the punctual widget, whose early text fills in once the finish is saved.
        punctual.finish.performClick()
        waitUntil { (top(a).requireView().findViewById<ViewGroup>(R.id.timing).getChildAt(0) as AgoaTaskPonctualWidget).early.text.isNotEmpty() }
        back(a)

        task = openTask(a, "Boarding")
        // Turning applicable off asks for confirmation first.
        task.findViewById<SwitchCompat>(R.id.applicable).performClick()
        answer(DialogInterface.BUTTON_POSITIVE)
        waitUntil { text(top(a).requireView(), R.id.state) == "Not applicable" }
        back(a)

        // An actual start picked 13 hours before the plan asks first.
        task = openTask(a, "Loading")
        (task.findViewById<ViewGroup>(R.id.timing).getChildAt(0) as AgoaTaskDurationWidget).startTime.performClick()
        val start = Date(System.currentTimeMillis() - 13 * 3600_000L)
        pick(start)
        answer(DialogInterface.BUTTON_POSITIVE)
        waitUntil { text(top(a).requireView(), R.id.state) == "In progress" }
        // The server keeps whole minutes, so the picked time is truncated: 1_000_059_999 ms /
        // 60000 * 60000 = 1_000_020_000.
        assertEquals(start.time / 60000 * 60000, Instant.parse(api("GET", "task/100107")["actual_start_datetime"].asString).toEpochMilli())
    }

    /**
     * The additional-information row, in the task screen on top, whose text starts with label.
     */
    private fun info(a: TurnaroundActivity, label: String) = children(top(a).requireView().findViewById(R.id.checks)).first { text(it, R.id.text).startsWith(label) }

    /**
     * Reads the task from the server and returns its additional-information entry with that
     * custom_label; first throws if it is missing.
     */
    private fun stored(task: Int, label: String) = api("GET", "task/$task")["task_additional_information"].asJsonArray.map { it.asJsonObject }.first { it["custom_label"].asString == label }

    @Test
    fun additionalInformationIsEditedSavedAndPictured() {
        // Granting these permissions lets the picker start without a permission prompt.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val a = openTurnaround("1234")
        var task = openTask(a, "Unloading")
        val save = task.findViewById<View>(R.id.saveAdditionalInfos)
        // The save-all button stays hidden until some value changes.
        assertEquals(View.INVISIBLE, save.visibility)
        info(a, "Bags unloaded").findViewById<TextView>(R.id.value).text = "150"
        info(a, "Last bag").findViewById<View>(R.id.value).performClick()
        val lastBag = Date(System.currentTimeMillis() - 3600_000L)
        pick(lastBag)
        assertEquals(View.VISIBLE, save.visibility)
        // Bound again (the list refilled), the row still shows the date picked.
        val picked = text(info(a, "Last bag"), R.id.data)
        task.findViewById<RecyclerView>(R.id.checks).adapter!!.notifyDataSetChanged()
        animate(task, 100)
        assertEquals(picked, text(info(a, "Last bag"), R.id.data))
        // A row's own save stores only that row; the screen's save then stores the picked date to
        // the minute.
        info(a, "Bags unloaded").findViewById<View>(R.id.save).performClick()
        waitUntil { stored(100102, "Bags unloaded")["value"].asString == "150" }
        save.performClick()
        waitUntil { Instant.parse(stored(100102, "Last bag")["value"].asString).toEpochMilli() == lastBag.time / 60000 * 60000 }
        back(a)

        openTask(a, "Loading")
        info(a, "Hold doors closed").findViewById<View>(R.id.yes).performClick()
        info(a, "Hold doors closed").findViewById<View>(R.id.save).performClick()
        waitUntil { !stored(100107, "Hold doors closed")["value"].isJsonNull }
        back(a)

        task = openTask(a, "Cleaning")
        val state = info(a, "Cabin state")
        // A left drag from 90% of the row's width reveals its applicable switch.
        drag(state, state.width * 0.9f, state.height / 2f, -state.width * 0.5f, 0f)
        animate(state, 500)
        state.findViewById<View>(R.id.applicable).performClick()
        waitUntil { !stored(100103, "Cabin state")["is_applicable"].asBoolean }

        // A picture picked in the gallery is added to the one stored, viewed, shared, and the stored one removed.
        val file = File(a.cacheDir, "photo.png").apply { outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        info(a, "Cabin photos").findViewById<View>(R.id.pick).performClick()
        waitUntil { shadowOf(a).peekNextStartedActivityForResult() != null }
        // Delivers the gallery result explicitly, with the file path in Pix's result list.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra(Pix.IMAGE_RESULTS, arrayListOf(file.path)))
        // The count reaches 2: the stored picture plus the one picked.
        waitUntil { text(info(a, "Cabin photos"), R.id.number) == "2" }
        info(a, "Cabin photos").findViewById<View>(R.id.numberWrapper).performClick()
        waitUntil { top(a) is AddInfoPicturesFragment && text(top(a).requireView(), R.id.indicator) == "1/2" }
        val menu = a.findViewById<Toolbar>(R.id.toolbar).menu
        a.onOptionsItemSelected(menu.findItem(R.id.shareMenu))
        // Drains started intents until one is a chooser, since sharing may not be the only intent
        // waiting.
        waitUntil { generateSequence { shadowOf(a).nextStartedActivity }.any { it.action == Intent.ACTION_CHOOSER } }
        a.onOptionsItemSelected(menu.findItem(R.id.deleteMenu))
        waitUntil { text(top(a).requireView(), R.id.indicator) == "1/1" }
        a.onBackPressed()
        waitUntil { top(a) is TurnaroundTaskFragment }
        task.findViewById<View>(R.id.saveAdditionalInfos).performClick()
        // After the deletion and the save, the server must list exactly one picture id.
        waitUntil { stored(100103, "Cabin photos")["value"].asJsonArray.map { it.asJsonObject["id"].asInt }.let { it.size == 1 && it[0] >= 90000 && it[0] != 0 } }
    }
}
