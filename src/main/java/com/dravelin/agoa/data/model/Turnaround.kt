/*
 * Models one aircraft turnaround, an optional arrival flight paired with an optional departure
 * flight, as mapped by Gson from snake_case JSON keys. It also carries gate, stand and door times,
 * task lists, delays and close-report data. Its methods turn those fields into display values:
 * names, labels, colors and formatted delays, plus the values looked up when filling the close
 * report. They also pick a reference time by precedence, and decide whether the turnaround matches
 * a search, a day or a recent window. Several fields are vars, so callers can update door times,
 * status and task lists on the same instance that later calls read from.
 */
package com.dravelin.agoa.data.model

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import androidx.core.content.ContextCompat
import com.google.gson.annotations.SerializedName
import com.dravelin.agoa.R
import com.dravelin.agoa.utils.TrmDateUtils
import com.dravelin.agoa.utils.TrmUtils
import java.util.Date

data class Turnaround(
    val id: Int,

    @SerializedName("arrival_flight")
    val arrivalFlight: Flight?,
    @SerializedName("departure_flight")
    val departureFlight: Flight?,

    // terminal
    @SerializedName("departure_terminal")
    val departureTerminal: String?,
    @SerializedName("departure_gate")
    val departureGate: String?,
    @SerializedName("arrival_terminal")
    val arrivalTerminal: String?,

    @SerializedName("parking_stand_arrival")
    val parkingStandArrival: String?,
    @SerializedName("parking_stand_departure")
    val parkingStandDeparture: String?,
    @SerializedName("arrival_gate")
    val arrivalGate: String?,

    @SerializedName("any_door_opened_datetime")
    var anyDoorOpenedDate: Date?,
    @SerializedName("auto_any_door_opened_datetime")
    val autoAnyDoorOpenedDate: Date?,
    @SerializedName("scheduled_any_door_opened_datetime")
    val scheduledAnyDoorOpenedDate: Date?,

    @SerializedName("all_doors_closed_datetime")
    var allDoorsClosedDate: Date?,
    @SerializedName("auto_all_doors_closed_datetime")
    val autoAllDoorsClosedDate: Date?,

    @SerializedName("all_doors_closed_target_datetime")
    var allDoorsClosedTargetDate: Date?,

    @SerializedName("minimum_turnaround_time_seconds")
    val minimumTurnaroundTime: Int?,
    @SerializedName("standard_process_time_seconds")
    val standardProcessTime: Int?,
    @SerializedName("adjustment_time_seconds")
    val adjustmentTime: Int?,

    // Alerts
    @SerializedName("has_any_late_task")
    val hasAnyLateTask: Boolean?,

    var status: TurnaroundStatus,
    var comments: List<Comment>? = ArrayList(),

    // tasks
    @SerializedName("normal_tasks_above_wing")
    var normalTasksAboveWing: List<Task>? = ArrayList(),
    @SerializedName("normal_tasks_below_wing")
    var normalTasksBelowWing: List<Task>? = ArrayList(),
    @SerializedName("reduced_tasks_above_wing")
    var reducedTasksAboveWing: List<Task>? = ArrayList(),
    @SerializedName("reduced_tasks_below_wing")
    var reducedTasksBelowWing: List<Task>? = ArrayList(),
    @SerializedName("delays")
    var delays: MutableList<Delay> = ArrayList(),

    @SerializedName("close_information")
    var closeInformation: Map<String, String>? = HashMap(),
    @SerializedName("is_close_report_sent")
    var isCloseReportSent: Boolean = false,
    @SerializedName("apply_special_operation")
    var applySpecialOperation: Boolean = false,
    @SerializedName("is_turnaround_flyer_sent")
    var flyerSent: Boolean? = false,

    @SerializedName("available_special_operation_types")
    var specialOperations: List<SpecialOperation>? = ArrayList()


) {

    // Chooses one of four renderings by checking whether the scheduled arrival and the scheduled
    // departure fall on today's date. Both today, only arrival today and only departure today each
    // use a different TrmUtils helper. Otherwise it returns a plain SpannableString. A missing
    // flight name becomes an empty string, so with no departure flight the result is "AF123 → ".
    fun getName(): Spannable {
        return if (TrmDateUtils.isSameDay(arrivalFlight?.scheduledTimeArrival, Date()) && TrmDateUtils.isSameDay(departureFlight?.scheduledTimeDeparture, Date()))
            TrmUtils.make2BoldWithText(arrivalFlight?.name ?: "", " → ", departureFlight?.name ?: "")
        else if (TrmDateUtils.isSameDay(arrivalFlight?.scheduledTimeArrival, Date()))
            TrmUtils.makeStartBoldWithText(arrivalFlight?.name ?: "", " → ", departureFlight?.name ?: "")
        else if (TrmDateUtils.isSameDay(departureFlight?.scheduledTimeDeparture, Date()))
            TrmUtils.makeEndBoldWithText(arrivalFlight?.name ?: "", " → ", departureFlight?.name ?: "")
        else
            SpannableString("${arrivalFlight?.name ?: ""} → ${departureFlight?.name ?: ""}")

    }

    fun isAirportChanged(): Boolean {

        // When an arrival flight exists, only it is checked; the departure flight is compared only
        // when there is no arrival flight at all.
        if(arrivalFlight != null){
            // A null actual airport against a non-null planned airport also counts as changed,
            // because the IATA codes are compared with plain inequality.
            if(arrivalFlight.actualArrivalAirport?.iataCode != arrivalFlight.arrivalAirport?.iataCode){
                return true
            }
        }else if(departureFlight != null){
            if(departureFlight.actualDepartureAirport?.iataCode != departureFlight.departureAirport?.iataCode){
                return true
            }
        }
        return false
    }

    fun getAircraftName(): String? {
        // Prefers the arrival aircraft's ICAO code. It falls back to the departure aircraft's
        // code, and to an empty string when there is no departure aircraft.
        return arrivalFlight?.aircraft?.icaoCode?: departureFlight?.aircraft.let { if (it != null) it.icaoCode else "" }
    }

    fun getAircraftTailNumber(): String? {
        // Same fallback order as the aircraft name: arrival tail number first, then departure,
        // then an empty string when no departure aircraft exists.
        return arrivalFlight?.aircraft?.tailNumber?: departureFlight?.aircraft.let { if (it != null) it.tailNumber else "" }
    }

    fun getIcaoCode(): String? {
        return arrivalFlight?.aircraft?.icaoCode?: departureFlight?.aircraft.let { if (it != null) it.icaoCode else "" }
    }

    fun getState(): String? {
        // The state string comes from the status category; a null category matches none of the is*
        // checks below.
        return status.category
    }

    fun isIncoming(): Boolean {
        return STATE_INCOMING == getState()
    }

    fun isInProgress(): Boolean {
        return STATE_PROGRESS == getState()
    }

    fun isCompleted(): Boolean {
        return STATE_COMPLETED == getState()
    }

    fun isCanceled(): Boolean {
        return STATE_CANCELED == getState()
    }

    fun getDelaysFormatted(context: Context): String {
        val tablet = TrmUtils.isTablet(context)
        // Tablets get codes with durations, and other devices get codes only.
        return if (tablet) this.getDelaysFormattedFull() else this.getDelaysFormattedShort()

    }

    // Shows at most the first four delays and appends ", ..." when there are more. For example,
    // delays 81 of 12 minutes and 93 of 5 minutes give "81 (12m), 93 (5m)", using the default ", "
    // separator.
    fun getDelaysFormattedFull(): String {
        // todo: length should not be static
        val length = if(delays.size > 4) 4 else delays.size
        var isTooMuch = false
        if(delays.size > 4){
            isTooMuch = true
        }
        return delays.subList(0,length).map { it.code + " (" + it.duration + "m)" }.joinToString { it } + if(isTooMuch) ", ..." else ""
    }

    fun getDelaysFormattedShort(): String {
        // todo: length should not be static
        val length = if(delays.size > 4) 4 else delays.size
        var isTooMuch = false
        if(delays.size > 4){
            isTooMuch = true
        }
        // Same four-item cap as the full form but codes only, so six delays give "A, B, C, D,
        // ...".
        return delays.subList(0,length).map { it.code}.joinToString { it } + if(isTooMuch) ", ..." else ""
    }

    fun getAd() : Date? {
        return departureFlight?.actualGateDeparture
    }

    fun getAa() : Date? {
        return arrivalFlight?.actualGateArrival
    }

    fun getArrivalTime(): Date?{
        // Uses the actual gate arrival, else the estimated one, and has no fallback to scheduled
        // or rescheduled times, so a flight with only planned times yields null.
        return if (arrivalFlight?.actualGateArrival != null) arrivalFlight?.actualGateArrival else if (arrivalFlight?.estimatedGateArrival != null) arrivalFlight?.estimatedGateArrival else null
    }

    fun getDepartureTime(): Date?{
        // Departure counterpart of getArrivalTime: actual gate, then estimated, else null.
        return if (departureFlight?.actualGateDeparture != null) departureFlight?.actualGateDeparture else if (departureFlight?.estimatedGateDeparture != null) departureFlight?.estimatedGateDeparture else null
    }


    // filter: 1 = above wing, 2 = below wing, anything else = all tasks
    fun getFilteredTasks(filter: Int): List<Task> {
        // Only the normal task lists are read here, and each result is ordered by the task's begin
        // date. A null list is treated as empty rather than failing.
        return when (filter) {

            1 ->{
                normalTasksAboveWing?.sortedBy { it.beginDate() }?: ArrayList()
            }

            2 ->{
                normalTasksBelowWing?.sortedBy { it.beginDate() }?: ArrayList()
            }

            else -> {
                val aboveWingTasks  = normalTasksAboveWing?: ArrayList()
                val belowWingTasks = normalTasksBelowWing?: ArrayList()
                (aboveWingTasks + belowWingTasks).sortedBy { it.beginDate() }
            }
        }
    }

    fun getAllTasks() : List<Task> {
        // Any filter other than 1 or 2 returns all tasks, so 0 selects the combined list.
        return getFilteredTasks(0)
    }

    fun canBeClosed(user: User): Boolean {
        // Depends only on the user's edit and report rights, not on any field of this turnaround.
        return user.hasEditRights()
                && user.hasReportRights()
    }

    fun getValue(field: String?): String? {
        // Maps a close-report field key to a display string. Date keys go through formatDateClose.
        // The minimum turnaround time is passed as seconds to timeToString, with null treated as
        // 0. Unknown or null keys return null. Tail number and aircraft type read only the arrival
        // flight's aircraft.
        return when (field) {
            "tail_number" -> arrivalFlight?.aircraft?.tailNumber
            "aircraft_type" -> arrivalFlight?.aircraft?.icaoCode
            "published_arrival_datetime" -> TrmDateUtils.formatDateClose(arrivalFlight?.scheduledTimeArrival)
            "published_departure_datetime" -> TrmDateUtils.formatDateClose(departureFlight?.scheduledTimeDeparture)
            "minimum_turnaround_time_seconds" -> TrmDateUtils.timeToString(minimumTurnaroundTime?.toLong() ?: 0L)
            "estimated_gate_arrival_datetime" -> TrmDateUtils.formatDateClose(arrivalFlight?.estimatedGateArrival)
            "actual_gate_arrival_datetime" -> TrmDateUtils.formatDateClose(arrivalFlight?.actualGateArrival)
            "estimated_gate_departure_datetime" -> TrmDateUtils.formatDateClose(departureFlight?.estimatedGateDeparture)
            "actual_gate_departure_datetime" -> TrmDateUtils.formatDateClose(departureFlight?.actualGateDeparture)
            "any_door_opened_datetime" -> TrmDateUtils.formatDateClose(anyDoorOpenedDate)
            "all_doors_closed_target_datetime" -> TrmDateUtils.formatDateClose(allDoorsClosedTargetDate)
            "all_doors_closed_datetime" -> TrmDateUtils.formatDateClose(allDoorsClosedDate)
            "rescheduled_time_departure_datetime" -> TrmDateUtils.formatDateClose(departureFlight?.rescheduledTimeDeparture)
            "rescheduled_time_arrival_datetime" -> TrmDateUtils.formatDateClose(arrivalFlight?.rescheduledTimeArrival)
            else -> null
        }

    }

    fun getTaskValue(key: String,field: String?): String? {
        // Takes the first task across both wings whose name equals the key ignoring case. When no
        // task matches, the result is null whatever the field.
        val task = getAllTasks().find { it.name.equals(key,ignoreCase = true) } ?: return null

        return when (field) {
            "planned_start_datetime" -> TrmDateUtils.formatHour(task.plannedStartTime)
            "planned_end_datetime" -> TrmDateUtils.formatHour(task.plannedEndTime)
            "actual_end_datetime" -> TrmDateUtils.formatHour(task.endTime)
            "actual_start_datetime" -> TrmDateUtils.formatHour(task.startTime)

            else -> null
        }

    }

    fun getTask(key: String) : Task? {
        return getAllTasks().find { it.name.equals(key,ignoreCase = true) }
    }

    fun getFreeFormValue(field: FreeFomField): String? {
        // Looks up the close information map by the field's name; the result is null when the map
        // is null or the key is absent.
        return closeInformation?.get(field.name)
    }


    fun getTimeDeparture(): Date? {
        // A rescheduled departure takes precedence over the scheduled one.
        return this.departureFlight?.rescheduledTimeDeparture ?: this.departureFlight?.scheduledTimeDeparture
    }

    fun getTimeDepartureLabel(): Int {
        // Returns the rescheduled label only when a rescheduled time exists and differs from the
        // scheduled one. Date equality compares the instant, so an identical reschedule still
        // shows the scheduled label.
        return if (this.departureFlight?.rescheduledTimeDeparture != null &&
            this.departureFlight?.rescheduledTimeDeparture != this.departureFlight?.scheduledTimeDeparture) R.string.rtd else R.string.std
    }

    fun getTimeArrival(): Date? {
        return this.arrivalFlight?.rescheduledTimeArrival ?: this.arrivalFlight?.scheduledTimeArrival
    }

    // Arrival counterpart of the departure label, choosing between the rescheduled and the
    // scheduled arrival string resources.
    fun getTimeArrivalLabel(): Int {
        return if (this.arrivalFlight?.rescheduledTimeArrival != null &&
            this.arrivalFlight?.rescheduledTimeArrival != this.arrivalFlight?.scheduledTimeArrival) R.string.rta else R.string.sta
    }

    fun getArrivalFlightTimeDeparture(): Date? {
        // Gives the arrival flight's own departure time, in the order actual gate, then
        // rescheduled, then scheduled; estimated times are not consulted.
        return this.arrivalFlight?.actualGateDeparture ?: this.arrivalFlight?.rescheduledTimeDeparture ?: this.arrivalFlight?.scheduledTimeDeparture
    }

    fun getDepartureFlightTimeArrival(): Date? {
        // Gives the departure flight's own arrival time, in the same order: actual gate, then
        // rescheduled, then scheduled.
        return this.departureFlight?.actualGateArrival ?: this.departureFlight?.rescheduledTimeArrival ?: this.departureFlight?.scheduledTimeArrival
    }

    fun isRecentArrival(date: Date): Boolean {
        // Recency is judged on planned times only, rescheduled before scheduled, never on actual
        // or estimated times.
        val arrivalDate = this.arrivalFlight?.rescheduledTimeArrival ?: this.arrivalFlight?.scheduledTimeArrival
        return isRecent(arrivalDate, date)
    }

    fun isRecentDeparture(date: Date): Boolean {
        val departureDate = this.departureFlight?.rescheduledTimeDeparture ?: this.departureFlight?.scheduledTimeDeparture
        return isRecent(departureDate, date)
    }

    private fun isRecent(turnaroundDate: Date?, date: Date): Boolean {

        //If date is null, we cannot determine if the turnaround is recent or not so consider it is not recent.
        if (turnaroundDate == null) {
            return false
        }

        // Recent means the same calendar day or less than five hours apart in either direction.
        // For example, 23:00 against 02:00 the next day is three hours, so it counts as recent.
        return (TrmDateUtils.isSameDay(date, turnaroundDate)
                || Math.abs(turnaroundDate.time - date.time) < INTERVAL)
    }

    fun search(search: String): Boolean {

        // an empty search matches everything
        if (search.isEmpty())
            return true

        // Spaces are stripped from both the query and every compared field, so "AF 12" matches
        // "AF123" case-insensitively. A query made only of spaces becomes empty and therefore
        // matches the first field.
        val cleanSearch = search.replace(" ", "")

        // if call sign departure matches
        if ((departureFlight?.name ?: "").replace(" ", "").contains(cleanSearch, ignoreCase = true))
            return true

        // if call sign arrival matches
        if ((arrivalFlight?.name ?: "").replace(" ", "").contains(cleanSearch, ignoreCase = true))
            return true

        // if tail number departure matches
        if ((departureFlight?.aircraft?.tailNumber ?: "").replace(" ", "").contains(cleanSearch, ignoreCase = true))
            return true

        // if tail number arrival matches
        if ((arrivalFlight?.aircraft?.tailNumber ?: "").replace(" ", "").contains(cleanSearch, ignoreCase = true))
            return true

        // if arrival airport departure matches
        if ((departureFlight?.arrivalAirport?.iataCode ?: "").replace(" ", "").contains(cleanSearch, ignoreCase = true))
            return true

        // if departure airport arrival matches
        if ((arrivalFlight?.departureAirport?.iataCode ?: "").replace(" ", "").contains(cleanSearch, ignoreCase = true))
            return true

        return false
    }

    // Picks the best known arrival time in the order actual gate, estimated gate, rescheduled,
    // then scheduled. It returns null only when the flight or all four times are missing.
    fun refArrival(): Date? {

        if (arrivalFlight == null) return null
        else if (arrivalFlight.actualGateArrival != null) {
            return arrivalFlight.actualGateArrival
        } else if (arrivalFlight.estimatedGateArrival != null) {
            return arrivalFlight.estimatedGateArrival
        } else if (arrivalFlight.rescheduledTimeArrival != null) {
            return arrivalFlight.rescheduledTimeArrival
        } else if (arrivalFlight.scheduledTimeArrival != null) {
            return arrivalFlight.scheduledTimeArrival
        }
        return null
    }

    // Same precedence as refArrival, applied to the departure flight's times.
    fun refDeparture(): Date? {
        if (departureFlight == null) return null
        else if (departureFlight.actualGateDeparture != null) {
            return departureFlight.actualGateDeparture
        } else if (departureFlight.estimatedGateDeparture != null) {
            return departureFlight.estimatedGateDeparture
        } else if (departureFlight.rescheduledTimeDeparture != null) {
            return departureFlight.rescheduledTimeDeparture
        } else if (departureFlight.scheduledTimeDeparture != null) {
            return  departureFlight.scheduledTimeDeparture
        }
        return null

    }

    fun isSameDay(date: Date): Boolean {
        // Matches when either reference time falls on the given day. A missing side is passed as
        // null to isSameDay.
        return TrmDateUtils.isSameDay(refArrival(), date) || TrmDateUtils.isSameDay(refDeparture(), date)
    }

    fun getComparisonDate(): Date? {

        val arrival = refArrival()
        val departure = refDeparture()

        // the arrival date is used until two hours after the arrival, unless there is no departure flight
        return if (arrivalFlight == null || (departureFlight != null && (arrival == null || !Date().before(TrmDateUtils.addHours(arrival, 2))))) {
            departure
        } else arrival
    }


    // Returns grey when there is no arrival flight, and the text color when the flight status is
    // "C". When both scheduled and actual gate times exist, it returns the error color if the
    // actual time is after the scheduled one, else the valid color. Otherwise it returns grey.
    fun landingStateColor(context: Context): Int {
        val arrival = this.arrivalFlight ?: return ContextCompat.getColor(context, R.color.agoaGrey)

        return if ("C" == arrival.status) {
            ContextCompat.getColor(context, R.color.textColor)
        } else if (arrival.scheduledTimeArrival != null && arrival.actualGateArrival != null) {
            if (arrival.actualGateArrival!!.after(arrival.scheduledTimeArrival)) { // flight arrived late
                ContextCompat.getColor(context, R.color.errorColor)
            } else {
                ContextCompat.getColor(context, R.color.validColor)
            }
        } else {
            ContextCompat.getColor(context, R.color.agoaGrey)
        }
    }

    // Mirrors landingStateColor for the departure flight, comparing the actual gate departure with
    // the scheduled departure.
    fun takeoffStateColor(context: Context): Int {
        val departure = this.departureFlight ?: return ContextCompat.getColor(context, R.color.agoaGrey)

        return if ("C" == departure.status) {
            ContextCompat.getColor(context, R.color.textColor)
        } else if (departure.scheduledTimeDeparture != null && departure.actualGateDeparture != null) {
            if (departure.actualGateDeparture!!.after(departure.scheduledTimeDeparture)) { // take off was late
                ContextCompat.getColor(context, R.color.errorColor)
            } else {
                ContextCompat.getColor(context, R.color.validColor)
            }
        } else {
            ContextCompat.getColor(context, R.color.agoaGrey)
        }
    }

    fun hasSpecialOperation() : Boolean {
        // A null list is treated the same as an empty one.
        return specialOperations?.isNotEmpty()?:false
    }

    fun getSpecialOperationText() : String? {
        // Only the first available special operation's label is shown; the result is null when the
        // list is null or empty.
        return specialOperations?.firstOrNull()?.label
    }

    companion object {

        /**
         * These strings are compared with the status category by the is* methods and getStateName.
         */
        val STATE_PROGRESS = "in_progress"
        val STATE_INCOMING = "incoming"
        val STATE_COMPLETED = "completed"
        val STATE_CANCELED = "cancelled"

        /**
         * Evaluates to 18,000,000 milliseconds, which fits in an Int.
         */
        val INTERVAL = 60 * 60 * 5 * 1000 // 5h in millisecond

        val keys: List<String>
            get() = listOf(STATE_PROGRESS, STATE_INCOMING, STATE_COMPLETED, STATE_CANCELED)


        /**
         * Any state outside the four constants, including an unrecognised server value, resolves
         * to the unknown-state string.
         */
        fun getStateName(context: Context, state: String): String {
            return when (state) {
                STATE_PROGRESS -> context.getString(R.string.state_progress)
                STATE_INCOMING -> context.getString(R.string.state_incoming)
                STATE_COMPLETED -> context.getString(R.string.state_completed)
                STATE_CANCELED -> context.getString(R.string.state_canceled)
                else -> context.getString(R.string.state_unknown)
            }
        }
    }
}
