package com.dravelin.agoa

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.dravelin.agoa.core.TrmFragment
import com.dravelin.agoa.ui.activities.TurnaroundActivity
import com.dravelin.agoa.ui.fragments.turnaround.details.TurnaroundDetailsFragment
import com.dravelin.agoa.utils.TrmDateUtils
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.Credentials
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowView
import org.robolectric.util.ReflectionHelpers
import java.time.Duration
import java.util.Calendar
import java.util.Date

/** Helpers of the tasks and offline tests: reaching a turnaround's details as a user, gestures, dialogs. */
abstract class TurnaroundScreens : AppTest() {

    fun texts(v: View): String = when (v) {
        is TextView -> v.text.toString()
        is ViewGroup -> (0 until v.childCount).joinToString(" ") { texts(v.getChildAt(it)) }
        else -> ""
    }

    fun children(v: ViewGroup) = (0 until v.childCount).map { v.getChildAt(it) }

    fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /** Signs in, taps the airport, then the turnaround whose row shows [flight] (opening the closed lists), and waits for its tasks. */
    fun openTurnaround(flight: String): TurnaroundActivity {
        val airports = signIn("admin", "admin123")
        val list = airports.findViewById<RecyclerView>(R.id.recyclerview)
        waitUntil { children(list).any { texts(it).contains("CDG") } }
        children(list).first { texts(it).contains("CDG") }.performClick()
        val turnarounds = next()
        val lists = listOf(R.id.progress, R.id.incoming, R.id.completed).map { turnarounds.findViewById<View>(it) }
        waitUntil { lists.any { it.findViewById<RecyclerView>(R.id.recyclerview).adapter?.itemCount ?: 0 > 0 } }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        lists.map { it.findViewById<RecyclerView>(R.id.recyclerview) }.filter { it.height == 0 && it.adapter!!.itemCount > 0 }.forEach { (it.parent as View).findViewById<View>(R.id.titleWrapper).performClick() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val rows = lists.flatMap { children(it.findViewById(R.id.recyclerview)) }
        waitUntil { rows.any { texts(it).contains(flight) } }
        rows.first { texts(it).contains(flight) }.performClick()
        val activity = next() as TurnaroundActivity
        waitUntil { rows(activity).isNotEmpty() }
        return activity
    }

    fun details(a: TurnaroundActivity) = a.supportFragmentManager.fragments.filterIsInstance<TurnaroundDetailsFragment>().first()

    /** The fragment shown under the details (task list or chart). */
    fun shown(a: TurnaroundActivity): TrmFragment? = a.supportFragmentManager.fragments.filterIsInstance<TurnaroundDetailsFragment>().firstOrNull()
        ?.takeIf { it.isAdded }?.childFragmentManager?.findFragmentById(R.id.fragmentWrapper) as TrmFragment?

    fun taskList(a: TurnaroundActivity): RecyclerView = shown(a)!!.requireView().findViewById(R.id.recyclerview)

    /** The task rows shown, by task name. */
    fun rows(a: TurnaroundActivity): Map<String, View> {
        val list = shown(a)?.view?.findViewById<RecyclerView>(R.id.recyclerview) ?: return mapOf()
        return children(list).associateBy { text(it, R.id.name) }
    }

    /** The fragment on top of the activity (the task screen once a task is tapped). */
    fun top(a: TurnaroundActivity) = a.supportFragmentManager.fragments.last { it.isAdded && !it.isHidden }

    /** Draws [v] as a frame would, at the current time (view animations run on the frame time). */
    fun draw(v: View) {
        ReflectionHelpers.getField<Any>(v, "mAttachInfo")?.let { ReflectionHelpers.setField(it, "mDrawingTime", SystemClock.uptimeMillis()) }
        v.draw(Canvas(Bitmap.createBitmap(v.width.coerceAtLeast(1), v.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)))
    }

    /** Lets [ms] of animations run, drawing [v] at each step. */
    fun animate(v: View, ms: Long = 1000) = repeat((ms / 50).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); draw(v) }

    fun touch(v: View, action: Int, x: Float, y: Float, down: Long = SystemClock.uptimeMillis()) =
        MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0).let { v.dispatchTouchEvent(it); it.recycle() }

    /** Drags a finger over [v] from (x, y) by (dx, dy), then lifts it. */
    fun drag(v: View, x: Float, y: Float, dx: Float, dy: Float) {
        val down = SystemClock.uptimeMillis()
        touch(v, MotionEvent.ACTION_DOWN, x, y, down)
        for (i in 1..10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            touch(v, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, down)
        }
        touch(v, MotionEvent.ACTION_UP, x + dx, y + dy, down)
    }

    /** Pulls [refresh] (a SwipeRefreshLayout) down and lets its spinner settle. */
    fun pull(refresh: View) {
        ShadowView.setUseRealViewAnimations(true)
        try {
            drag(refresh, refresh.width / 2f, 20f, 0f, refresh.height / 2f)
            animate(refresh)
        } finally {
            ShadowView.setUseRealViewAnimations(false)
        }
    }

    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /** Taps a button (DialogInterface.BUTTON_*) of the alert dialog on screen. */
    fun answer(which: Int) {
        (dialog() as AlertDialog).getButton(which).performClick()
        waitUntil { true }
    }

    /** Sets the date and time picker on screen to [date] and confirms it. */
    fun pick(date: Date) {
        val views = all(dialog().window!!.decorView)
        val c = Calendar.getInstance().apply { time = TrmDateUtils.getDateTimezoned(date) }
        views.filterIsInstance<DatePicker>().first().updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
        val wheels = views.filterIsInstance<NumberPicker>().takeLast(2)
        wheels[0].value = c.get(Calendar.HOUR_OF_DAY)
        wheels[1].value = c.get(Calendar.MINUTE)
        answer(AlertDialog.BUTTON_POSITIVE)
    }

    /** Asks the server directly, as admin. */
    fun api(method: String, path: String, body: String? = null): JsonObject {
        val client = OkHttpClient()
        val login = client.newCall(Request.Builder().url("http://localhost:8765/api/login").header("Authorization", Credentials.basic("admin", "admin123"))
            .post(RequestBody.create(null, ByteArray(0))).build()).execute().body()!!.string()
        val token = JsonParser.parseString(login).asJsonObject["access_token"].asString
        val request = Request.Builder().url("http://localhost:8765/api/$path").header("Authorization", "Bearer $token")
            .method(method, body?.let { RequestBody.create(MediaType.parse("application/json"), it) }).build()
        return JsonParser.parseString(client.newCall(request).execute().body()!!.string()).asJsonObject
    }
}
