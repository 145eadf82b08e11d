/*
 * Drives an airport's chat screens end to end on a 400 by 1400 dp screen. It covers the channel
 * list with unread badges that pick up messages another user posts, another day's channels, and
 * one channel's messages with sending, polling and marking read. openChat signs in as admin, opens
 * CDG and switches the bottom menu to chat. agentWrites posts as agent straight to the stub
 * server's HTTP API, so the app only sees those messages through its polling.
 */
package com.dravelin.agoa

import android.app.DatePickerDialog
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.dravelin.agoa.ui.activities.TurnaroundsActivity
import com.dravelin.agoa.ui.fragments.substation.chat.SubstationChatChannelsFragment
import com.dravelin.agoa.ui.fragments.substation.chat.SubstationChatFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64
import java.util.Calendar

/** Issue 9, jobs 4-5: the airport's chat channels and a channel's messages. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class ChatTest : AppTest() {
    /**
     * Rows here wait at most 15 s instead of AppTest's 60 s default.
     */
    override val rowTimeoutMs = 15000L
    /**
     * Gives the row's badge text, or "" when the badge is not shown, so a cleared count and a
     * missing badge read the same.
     */
    private fun badge(row: View) = row.findViewById<TextView>(R.id.badge).let { if (it.isShown) it.text.toString() else "" }

    /** Signs in as admin, opens CDG and its chat from the bottom menu. */
    private fun openChat(): TurnaroundsActivity {
        val airports = signIn("admin", "admin123")
        row(airports.window.decorView, "CDG").performClick()
        val airport = next() as TurnaroundsActivity
        val menu = airport.findViewById<BottomNavigationView>(R.id.bottommenu)
        waitUntil { menu.menu.findItem(R.id.chatBtn).isVisible }
        menu.selectedItemId = R.id.chatBtn
        open(airport, SubstationChatChannelsFragment::class.java)
        return airport
    }

    /** Another user (agent) writes in a channel, through the server's API. */
    private fun agentWrites(channel: String, text: String) {
        // Sends one request and returns the body. The body is written only when given, with
        // doOutput set before writing. For an error status, HttpURLConnection's inputStream
        // throws, which fails the test.
        fun call(path: String, method: String, auth: String, body: String?): String =
            (URL("http://localhost:8765/api/$path").openConnection() as HttpURLConnection).run {
                requestMethod = method
                setRequestProperty("Authorization", auth)
                setRequestProperty("Content-Type", "application/json")
                if (body != null) { doOutput = true; outputStream.use { it.write(body.toByteArray()) } }
                inputStream.use { String(it.readBytes()) }
            }
        // A Basic login as agent returns JSON whose access_token is sent as a Bearer token on the
        // PUT that adds the text. The text goes into the JSON without escaping, so it must not
        // hold quotes.
        val login = call("login", "POST", "Basic " + Base64.getEncoder().encodeToString("agent:agent123".toByteArray()), null)
        val token = com.google.gson.JsonParser.parseString(login).asJsonObject["access_token"].asString
        call("channel/$channel", "PUT", "Bearer $token", """{"text":"$text"}""")
    }

    @Test
    fun chatListsTheDaysChannelsWithUnreadCountsPolledAndOtherDays() {
        val airport = openChat()
        val screen = open(airport, SubstationChatChannelsFragment::class.java)
        val ops = row(screen, "AF Ops")
        assertEquals("AF1234", ops.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("", badge(ops))
        agentWrites("ch-1001-ops", "Gate change to F26")
        // The badge reaches "1" only once the app polls again, hence the 12 s allowance.
        waitUntil(12000) { badge(row(screen, "AF Ops")) == "1" }

        // Selecting calendarMenu opens the date picker. Tomorrow lists AF1400's channel in section
        // "AF Ramp" and no channel of AF1234.
        airport.onOptionsItemSelected(airport.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.calendarMenu))
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH))
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        assertEquals("AF Ramp", row(screen, "AF1400").findViewById<TextView>(R.id.section).text.toString())
        assertNull(rowOrNull(screen, "AF1234"))
    }

    @Test
    fun aChannelShowsItsPolledMessagesMarksThemReadAndSends() {
        val airport = openChat()
        val channels = open(airport, SubstationChatChannelsFragment::class.java)
        // A lambda, so each call looks up the bottom menu's badge afresh.
        val chatBadge = { airport.findViewById<BottomNavigationView>(R.id.bottommenu).getBadge(R.id.chatBtn) }
        waitUntil { chatBadge()?.isVisible == true }
        // AF Ramp starts with two unread messages.
        assertEquals("2", badge(row(channels, "AF Ramp")))
        row(channels, "AF Ramp").performClick()

        val screen = open(airport, SubstationChatFragment::class.java)
        row(screen, "Aircraft on stand K12")
        row(screen, "Unloading started")
        val send = screen.findViewById<View>(R.id.send)
        // An empty message cannot be sent.
        assertFalse(send.isEnabled)
        // After the text is set, send is enabled. Sending shows the message, empties the field and
        // disables send again.
        type(airport, R.id.comment, "Pushback approved")
        assertTrue(send.performClick())
        row(screen, "Pushback approved")
        assertEquals("", screen.findViewById<TextView>(R.id.comment).text.toString())
        assertFalse(send.isEnabled)
        agentWrites("ch-1001-ramp", "Tow bar connected")
        // The agent's message shows only after a poll, within 12 s.
        row(screen, "Tow bar connected", 12000)
        // A message removed on the server leaves the channel at the next poll.
        synchronized(server) { serverStore<Map<String, JsonObject>>("channels").getValue("ch-1001-ramp").getAsJsonArray("messages").let { it.remove(it.size() - 1) } }
        waitUntil(12000) { rowOrNull(screen, "Tow bar connected") == null }

        // Back on the channels, what was shown is read: the channel's count and the chat badge go.
        airport.onBackPressed()
        // Returning to the channels clears AF Ramp's count at once. The chat badge in the bottom
        // menu goes only after a later poll, hence the 12 s wait.
        open(airport, SubstationChatChannelsFragment::class.java)
        assertEquals("", badge(row(channels, "AF Ramp")))
        waitUntil(12000) { chatBadge()?.isVisible != true }
    }
}
