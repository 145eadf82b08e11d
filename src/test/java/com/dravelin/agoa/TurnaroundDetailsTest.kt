/*
 * Robolectric tests that drive the turnaround screens of flight AF 1234 at CDG against a stub
 * server on localhost:8765. Each test signs in through the UI, taps the airport and then the
 * flight, and lands in TurnaroundActivity. It waits for the details to fill before asserting on
 * views. Tests that edit a value then read the server's own copy of turnaround 1001 through api(),
 * with a fresh admin token. This confirms that the change left the app and did not only change the
 * screen.
 */
package com.dravelin.agoa

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dravelin.agoa.ui.activities.LoginActivity
import com.dravelin.agoa.ui.activities.TurnaroundActivity
import com.dravelin.agoa.ui.fragments.substation.vendors.SubstationVendorsFragment
import com.dravelin.agoa.ui.fragments.turnaround.details.TurnaroundAircraftConfigurationFragment
import com.dravelin.agoa.ui.fragments.turnaround.details.TurnaroundAirportInfrastructureFragment
import com.dravelin.agoa.ui.fragments.turnaround.details.TurnaroundDetailsFragment
import com.dravelin.agoa.ui.fragments.turnaround.details.TurnaroundFlightFragment
import com.dravelin.agoa.ui.fragments.turnaround.details.TurnaroundFlightTimingsFragment
import com.dravelin.agoa.ui.fragments.turnaround.details.TurnaroundTypeBMessagesFragment
import com.dravelin.agoa.ui.widgets.TrmTimeWidget
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import stubserver.StubServer
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64

/** Issue 7: a turnaround's details, time and stand edits, the special operation and the flight screens (AF 1234, turnaround 1001). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class TurnaroundDetailsTest : AppTest() {
    /**
     * Returns the TextView's current text as a plain String, so it can be compared with string
     * literals.
     */
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    /**
     * Reads the text that a TrmTimeWidget shows in its mData view; an unset time reads "--:--" in
     * the tests below.
     */
    private fun time(v: View, id: Int) = v.findViewById<TrmTimeWidget>(id).mData.text.toString()
    /**
     * Each stand container holds its label in a child with id gate, so the same helper serves both
     * the arrival and the departure stand.
     */
    private fun gate(v: View, id: Int) = v.findViewById<View>(id).findViewById<TextView>(R.id.gate)
    /**
     * The result is nullable so that a test can assert that no dialog opened; a dialog of another
     * type would fail this cast.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog?

    private fun openTurnaround(user: String = "admin", password: String = "admin123"): TurnaroundActivity {
        // Signs in as the given user; the defaults are the admin account, while the read-only
        // tests pass the agent's credentials.
        val airports = signIn(user, password)
        row(airports.window.decorView, "CDG").performClick()
        row(next().window.decorView, "AF 1234").performClick()
        // The cast fails at once if tapping the flight row opens any other activity.
        return next() as TurnaroundActivity
    }

    /** The details screen once the turnaround is fetched. */
    private fun details(turn: TurnaroundActivity): View {
        val screen = open(turn, TurnaroundDetailsFragment::class.java)
        // The tail number appears only once the turnaround has been fetched, so waiting on it
        // keeps the assertions from reading empty views.
        waitUntil { text(screen, R.id.tailNumber).isNotEmpty() }
        return screen
    }

    /** The server's turnaround 1001 (or a change to it) as admin, through its REST API. */
    private fun api(method: String = "GET", body: String? = null): JsonObject {
        // For a call with a body, the JSON is written before the response is read; reading
        // inputStream throws an IOException on an HTTP error status.
        fun call(path: String, method: String, auth: String, body: String?) = (URL("http://localhost:8765/api/$path").openConnection() as HttpURLConnection).run {
            requestMethod = method
            setRequestProperty("Authorization", auth)
            if (body != null) { doOutput = true; setRequestProperty("Content-Type", "application/json"); outputStream.use { it.write(body.toByteArray()) } }
            JsonParser.parseString(inputStream.bufferedReader().readText()).asJsonObject
        }
        // Signs in with HTTP Basic credentials for admin and keeps only access_token, so every
        // api() call makes two requests.
        val token = call("login", "POST", "Basic " + Base64.getEncoder().encodeToString("admin:admin123".toByteArray()), null)["access_token"].asString
        // Defaults to GET; a PUT body goes through unchanged as the request's JSON.
        return call("turnaround/1001", method, "Bearer $token", body)
    }

    /** Picks [hour]:[minute] of the day the picker opens on and confirms. */
    private fun pick(hour: Int, minute: Int) {
        // The date picker's own wheels come first, the hour and minute wheels last.
        val wheels = all(dialog()!!.window!!.decorView).filterIsInstance<NumberPicker>().takeLast(2)
        wheels[0].value = hour
        wheels[1].value = minute
        // The positive button confirms the picked time; the widget and the server are then checked
        // by the caller.
        dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun detailsShowTheTurnaroundAndTheTabsSwitchScreens() {
        val turn = openTurnaround()
        val screen = details(turn)
        // Checks, in order, the origin, the station and the destination of the turnaround.
        assertEquals(listOf("LHR", "CDG", "FCO"), listOf(R.id.fromAirport, R.id.airport, R.id.toAirport).map { text(screen, it) })
        assertFalse(screen.findViewById<View>(R.id.fromAirportRerouted).isShown)
        assertEquals("F-HBNA", text(screen, R.id.tailNumber))
        assertTrue(text(screen, R.id.aircraft).isNotEmpty() && text(screen, R.id.arrivalDate).isNotEmpty() && text(screen, R.id.departureDate).isNotEmpty())
        // These are the times the fixture sets, so none of them shows the placeholder.
        listOf(R.id.sta, R.id.ea, R.id.aa, R.id.ado, R.id.std, R.id.ed).forEach { assertNotEquals("--:--", time(screen, it)) }
        // These are the times the fixture leaves unset, so each shows "--:--".
        listOf(R.id.rta, R.id.rtd, R.id.adc, R.id.ad).forEach { assertEquals("--:--", time(screen, it)) }
        assertEquals("K12" to "K12", gate(screen, R.id.arrivalGate).text.toString() to gate(screen, R.id.departureGate).text.toString())
        assertFalse(screen.findViewById<View>(R.id.dl).isShown)
        assertTrue(screen.findViewById<View>(R.id.specialOperation).isShown)
        assertTrue(text(screen, R.id.specialOperationText).contains("PRM"))
        assertTrue(screen.findViewById<View>(R.id.countdownWrapper).isShown)
        assertTrue(text(screen, R.id.countdown).isNotEmpty())

        // Top tabs, then the bottom menu: vendors, and back to the turnaround, whose flight tab opens again.
        click(turn, R.id.departureFlightMenu)
        open(turn, TurnaroundFlightFragment::class.java)
        val bottom = turn.findViewById<BottomNavigationView>(R.id.bottommenu)
        // Setting selectedItemId runs the bottom menu's selection handling as a tap would, which
        // switches to the vendors screen.
        bottom.selectedItemId = R.id.vendorsBtn
        open(turn, SubstationVendorsFragment::class.java)
        bottom.selectedItemId = R.id.turnaroundBtn
        // details() waits for the tail number again, which shows that the turnaround screen came
        // back with its data.
        details(turn)
        click(turn, R.id.departureFlightMenu)
        open(turn, TurnaroundFlightFragment::class.java)
        click(turn, R.id.turnaroundMenu)
        details(turn)
    }

    @Test
    fun aTimeIsPickedSentShownAndReset() {
        val turn = openTurnaround()
        val screen = details(turn)
        screen.findViewById<View>(R.id.rta).performClick()
        pick(23, 59)
        waitUntil { time(screen, R.id.rta) == "23:59" }
        // The widget shows the time picked at once; the server gets it a moment later.
        waitUntil { api()["arrival_flight"].asJsonObject["rescheduled_time_arrival_datetime"]?.isJsonNull == false }

        screen.findViewById<View>(R.id.aa).performClick()
        // The neutral button clears the time instead of confirming one.
        dialog()!!.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        waitUntil { time(screen, R.id.aa) == "--:--" }
        // Unlike the check above, this one needs the key to be present, holding JSON null, on the
        // server's arrival flight.
        waitUntil { api()["arrival_flight"].asJsonObject["actual_gate_arrival_datetime"].isJsonNull }
    }

    @Test
    fun aUserWithoutEditRightsSeesTimesReadOnly() {
        val turn = openTurnaround("agent", "agent123")
        val screen = details(turn)
        // Taps all six time widgets that admin can edit; for the agent, none should show its edit
        // marker or open a picker.
        listOf(R.id.aa, R.id.ado, R.id.adc, R.id.ad, R.id.rta, R.id.rtd).forEach {
            val widget = screen.findViewById<TrmTimeWidget>(it)
            assertFalse(widget.mEditable.isShown)
            widget.performClick()
        }
        // A picker opened by any of the six taps would be the latest dialog, so a null here covers
        // them all.
        assertNull(dialog())
    }

    @Test
    fun aStandIsSetCopiedAndReset() {
        val turn = openTurnaround()
        val screen = details(turn)
        // Taps the stand, types value into the dialog's field when one is given, then presses the
        // chosen dialog button.
        fun edit(id: Int, button: Int, value: String? = null) {
            gate(screen, id).performClick()
            value?.let { dialog()!!.findViewById<EditText>(R.id.value)!!.setText(it) }
            dialog()!!.findViewById<View>(button)!!.performClick()
        }
        fun stands() = gate(screen, R.id.arrivalGate).text.toString() to gate(screen, R.id.departureGate).text.toString()
        // OK sets only the arrival stand: K20 for arrival, with departure still at K12.
        edit(R.id.arrivalGate, R.id.buttonOk, "K20")
        waitUntil { stands() == ("K20" to "K12") }
        // The copy button sets the departure stand and also copies it to arrival, which gives K30
        // for both.
        edit(R.id.departureGate, R.id.buttonCopy, "K30")
        waitUntil { stands() == ("K30" to "K30") }
        // Reset needs no typed value and leaves arrival at "--" while departure keeps K30.
        edit(R.id.arrivalGate, R.id.buttonReset)
        waitUntil { stands() == ("--" to "K30") }
        // The server keeps K30 as the departure stand, so resetting arrival did not touch it.
        assertEquals("K30", api()["departure_flight"].asJsonObject["parking_stand_departure"].asString)
    }

    @Test
    fun theSpecialOperationSwitchSendsItsValue() {
        val turn = openTurnaround()
        details(turn).findViewById<SwitchCompat>(R.id.specialOperation).performClick()
        // The wait passes only once the server reports the flag as true.
        waitUntil { api()["apply_special_operation"].asBoolean }
    }

    /** The agent may not change it: were a refill to send the server's value back, the server would refuse it and the agent be signed out. */
    @Test
    fun refillingTheScreenDoesNotSendTheSpecialOperationBack() {
        val turn = openTurnaround("agent", "agent123")
        val screen = details(turn)
        val switch = screen.findViewById<SwitchCompat>(R.id.specialOperation)
        // The chart's refresh button fetches the turnaround again and refills the details.
        screen.findViewById<View>(R.id.display).performClick()
        waitUntil { all(screen).any { it.id == R.id.refresh && it.isShown } }
        fun refill(value: Boolean) {
            // Changes the flag on the server as admin, around the app, so the agent's screen has
            // to pick it up on refresh.
            api("PUT", """{"turnaround": {"apply_special_operation": $value}}""")
            all(screen).first { it.id == R.id.refresh && it.isShown }.performClick()
            // The switch now shows the server's value, which shows that the refill reached the
            // details.
            waitUntil { switch.isChecked == value }
            // Gives any request set off by the refill real time to complete before the next step.
            Thread.sleep(500)
            waitUntil { true }
        }
        // Runs both directions, so the switch is refilled once to true and once to false.
        refill(true)
        refill(false)
    }

    @Test
    fun flightScreensShowTimingsMessagesConfigurationAndInfrastructure() {
        val turn = openTurnaround()
        details(turn)
        click(turn, R.id.arrivalFlightMenu)
        val menu = open(turn, TurnaroundFlightFragment::class.java)
        // Taps an entry of the flight menu and returns the view of the screen it opens.
        fun screen(button: Int, type: Class<*>): View {
            menu.findViewById<View>(button).performClick()
            return open(turn, type)
        }
        fun close(screen: View) {
            // The close button sits in the screen's title view; after it is tapped, the flight
            // menu must be shown again.
            screen.findViewById<View>(R.id.title).findViewById<View>(R.id.close).performClick()
            open(turn, TurnaroundFlightFragment::class.java)
        }

        val timings = screen(R.id.timings, TurnaroundFlightTimingsFragment::class.java)
        row(timings, "ATA")
        waitUntil { shownTexts(timings.findViewById(R.id.timingsWrapper)).isNotEmpty() }
        // The list of shown texts is the failure message, so a missing "IN" shows what was on
        // screen.
        assertTrue(shownTexts(timings.findViewById(R.id.timingsWrapper)).toString(), shownTexts(timings.findViewById(R.id.timingsWrapper)).contains("IN"))
        close(timings)

        val typeB = screen(R.id.typebmessages, TurnaroundTypeBMessagesFragment::class.java)
        // Each message type must appear as a row in the types list.
        listOf("LDM", "MVT", "PSM").forEach { row(typeB.findViewById(R.id.types), it) }
        // A message row shows the aircraft's tail number.
        row(typeB.findViewById(R.id.messages), "F-HBNA")
        close(typeB)

        val configuration = screen(R.id.configuration, TurnaroundAircraftConfigurationFragment::class.java)
        waitUntil { configuration.findViewById<View>(R.id.capacityPerClass).isShown }
        waitUntil { shownTexts(configuration).containsAll(listOf("Capacity per class", "12", "Business", "162", "Economy", "Passengers booked per class")) }
        close(configuration)

        val infrastructure = screen(R.id.infrastructure, TurnaroundAirportInfrastructureFragment::class.java)
        waitUntil { shownTexts(infrastructure).contains("F22") }
        // Besides gate F22, the infrastructure screen lists stand K12 and 2F.
        assertTrue(shownTexts(infrastructure).containsAll(listOf("K12", "2F")))
        close(infrastructure)

        // The server gone: the screen shows the error's text, and a pull on the timings ends its spinner.
        server.stop()
        val timingsFailed = screen(R.id.timings, TurnaroundFlightTimingsFragment::class.java)
        val spinner = timingsFailed.findViewById<SwipeRefreshLayout>(R.id.refresh)
        // The spinner is turned on first, so the wait below shows that the failed fetch turns it
        // off.
        spinner.isRefreshing = true
        // Calls the refresh listener held in SwipeRefreshLayout's private mListener field, as a
        // pull gesture would.
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(spinner, "mListener").onRefresh()
        waitUntil { !spinner.isRefreshing }
        close(timingsFailed)
        val failed = screen(R.id.infrastructure, TurnaroundAirportInfrastructureFragment::class.java)
        // With no server, the infrastructure screen shows its error view, filled with the
        // failure's text.
        waitUntil { failed.findViewById<View>(R.id.error).isShown }
        assertTrue(text(failed, R.id.error).isNotEmpty())
        // Starts the stub server again on port 8765 and stores it in server, since both the app
        // and api() call that port.
        server = StubServer.start(8765)
    }
}
