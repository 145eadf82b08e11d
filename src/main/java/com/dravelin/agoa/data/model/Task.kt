/*
 * A task within a turnaround, filled from JSON whose field names come from the Gson SerializedName
 * annotations, holding planned, actual and auto start and end times. The startTime and endTime
 * getters prefer auto times over actual ones, and most of the derived dates are built on them.
 * updateStatus instead reads only the actual times and overwrites the mutable status and
 * statusColor from Android resources. compareTo later reads that status text, so a list's order
 * depends on whether updateStatus ran first. Equality and hashing use the id alone.
 */
package com.dravelin.agoa.data.model

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.dravelin.agoa.R
import com.dravelin.agoa.utils.TrmDateUtils
import com.dravelin.agoa.utils.TrmUtils
import java.util.Date

/**
 * JvmSuppressWildcards makes the generic properties, such as List<TaskCheck>, appear to Java
 * callers without wildcard types.
 */
@JvmSuppressWildcards
data class Task(
    val id: Int,
    val name: String,

    @SerializedName("start_description")
    val startDescription: String?,
    @SerializedName("end_description") val endDescription: String?,
    var status: String,
    @SerializedName("status_color") var statusColor: String,
    @SerializedName("is_punctual") val isPunctual: Boolean,

    @SerializedName("planned_start_datetime") var plannedStartTime: Date?,
    @SerializedName("planned_end_datetime") var plannedEndTime: Date?,

    @SerializedName("actual_start_datetime") var actualStartTime: Date?,
    @SerializedName("actual_end_datetime") var actualEndTime: Date?,

    @SerializedName("auto_start_datetime") var autoStartTime: Date?,
    @SerializedName("auto_end_datetime") var autoEndTime: Date?,


    @SerializedName("start_reference") val startReference: String?,
    @SerializedName("end_reference")   val endReference: String,
    val duration: Int?,

    val order: Int,
    @SerializedName("requires_arrival") val requiresArrival: Boolean,
    @SerializedName("is_comment_compulsory") val isCommentCompulsory: Boolean,
    @SerializedName("is_applicable") var isApplicable: Boolean,
    @SerializedName("number_of_comments") var numberOfComments: Int,
    @SerializedName("number_of_messages") var numberOfMessages: Int,
    var checklist: List<TaskCheck>? = null,
    @SerializedName("task_additional_information")  var additionnalInfo: List<TaskAdditionalInfo>? = null,
    @SerializedName("task_additional_information_completion_status") var additionalInfoStatus: String? = null,
    var vendors : Vendor? = null

    ) : Comparable<Task> {
    // Two Task objects with the same id are equal even when their times or status differ, so sets
    // and maps hold one entry per id.
    override fun equals(other: Any?): Boolean { //data class equals not used because it make comparaison of all values, not ID
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as Task
        return id == other.id
    }
    // Returns id so it stays consistent with equals; change both together or hashed collections
    // will misbehave.
    override fun hashCode(): Int {
        return id
    }

    // applicable tasks first, then completed ones by planned date, then by status (descending), then by ordering date
    override fun compareTo(other: Task): Int {
        if (!isApplicable && other.isApplicable) return 1
        if (isApplicable && !other.isApplicable) return -1
        // Matches by substring, so any status text containing "Completed" counts; two completed
        // tasks are then ordered by planned start, else planned end, else now.
        return if (status.contains("Completed") && other.status.contains("Completed")) {
            getPlannedDate().compareTo(other.getPlannedDate())
        } else if (status != other.status) {
            // Status strings are compared in reverse lexicographic order, e.g. "B" sorts before
            // "A".
            status.compareTo(other.status) * -1
        } else {
            getOrderingDate().compareTo(other.getOrderingDate())
        }
    }

    // An unfinished task is compared using the current time, and the check is strict, so ending
    // exactly at planned end is not on time.
    fun isOnTime(): Boolean {
        val end=this.endTime?:Date()
        return end.before(plannedEndTime)
    }

    //get difference between planned End Time and either current time or end time if completed
    fun getEndTimeDifference(turnaround: Turnaround): String? {
        // Returns null until the arrival flight has an actual gate arrival; after that it measures
        // from planned end to the end time, or to now while the task is unfinished.
        val planned = plannedEndTime
        val arrivalFlight = turnaround.arrivalFlight
        //no diff if no actual gate arrival
        if (arrivalFlight?.actualGateArrival == null) {
            return null
        }

        //no diff for this task if not punctual AND never started (i.e. no auto/actual start)
        if (isPunctual || startTime != null) {
            val end =endTime ?: Date()
            return TrmDateUtils.formatDifference(planned, end, true)
        }
        return null
    }

    // Uses startTime, so an auto start alone already blocks starting.
    fun canBeStarted(): Boolean {
        return this.startTime == null && isApplicable
    }

    // A non-punctual task must have a start and no end, while a punctual one only needs no end; a
    // not-applicable task never qualifies.
    fun canBeFinished(): Boolean {
        return (!isPunctual && startTime != null && endTime == null || isPunctual && endTime == null)
                && allMandatoryCheckDone()
                && isApplicable
    }

    // Only actual times are read, and the first matching branch wins, e.g. planned end 10:00 with
    // actual end 10:05 gives late, and 10:00 exactly gives on time.
    fun updateStatus(context: Context) {
        val theoricEndTime: Date? = plannedEndTime
        val actualEndTime = actualEndTime
        val actualStartTime = actualStartTime
        val planStart = plannedStartTime
        if (!isApplicable) {
            statusColor = TrmUtils.getColor(context, R.color.statusNotApplicable)
            status = context.getString(R.string.not_applicable)
        } else if (actualEndTime != null && actualEndTime.after(theoricEndTime)) { // late
            statusColor = TrmUtils.getColor(context, R.color.switchDisabledUnchecked)
            status = context.getString(R.string.chart_late)
        } else if (actualEndTime != null && actualEndTime.before(theoricEndTime) ||
            actualEndTime != null && actualEndTime == theoricEndTime
        ) { //on time
            statusColor = TrmUtils.getColor(context, R.color.switchEnabledChecked)
            status = context.getString(R.string.chart_on_time)
        } else if (planStart == null && actualEndTime == null) {
            if (theoricEndTime != null && theoricEndTime.after(Date())) {
                statusColor = TrmUtils.getColor(context, R.color.lightText)
                status = context.getString(R.string.dit_not_start)
            } else {
                statusColor = TrmUtils.getColor(context, R.color.switchDisabledUnchecked)
                status = context.getString(R.string.dit_not_start)
            }
        } else if (planStart != null && actualStartTime == null) {
            // Before the planned start the not-started task uses light text; once that start has
            // passed, the same label uses the late color.
            if (Date().before(planStart)) {
                statusColor = TrmUtils.getColor(context, R.color.lightText)
                status = context.getString(R.string.dit_not_start)
            } else {
                statusColor = TrmUtils.getColor(context, R.color.switchDisabledUnchecked)
                status = context.getString(R.string.dit_not_start)
            }
        } else if (planStart != null && actualEndTime == null && actualStartTime != null && actualStartTime.after(
                planStart
            )
        ) {
            // Started after the planned start, so the in-progress label uses the late color.
            statusColor = TrmUtils.getColor(context, R.color.switchDisabledUnchecked) // late
            status = context.getString(R.string.in_progress)
        } else if (planStart != null && actualEndTime == null && actualStartTime != null && planStart.after(
                actualStartTime
            )
        ) {
            statusColor = TrmUtils.getColor(context, R.color.switchEnabledChecked)
            status = context.getString(R.string.in_progress)
        } else {
            // Reached, for example, when the actual start equals the planned start exactly; only
            // the color changes and status keeps its previous text.
            statusColor = TrmUtils.getColor(context, R.color.lightText)
        }
    }

    // Returns true unconditionally, so canBeFinished depends only on times and applicability.
    fun allMandatoryCheckDone(): Boolean {
        return true
    }

    // A finished task sorts by when it started, or by its end if it has no start; otherwise
    // planned start, planned end, then now.
    fun getOrderingDate(): Date {
        if (endTime != null) { return startTime?: endTime!!   }
        return plannedStartTime ?: this.plannedEndTime ?: Date()

    }

    // A task with no planned times gets a new current time on each call, so its position can shift
    // between sorts.
    fun getPlannedDate(): Date {
        return plannedStartTime ?: plannedEndTime ?: Date()

    }

    // earliest of start, planned start, end and planned end
    fun beginningDate() : Date {
        // Missing times are replaced by planned end so they cannot lower the minimum, e.g. start
        // 9:10, planned start 9:00, planned end 10:00 gives 9:00.
        if (plannedEndTime == null)  { return Date() }
        val arrays = arrayOf(startTime ?: plannedEndTime!!, plannedStartTime ?: plannedEndTime!!,
            endTime ?: plannedEndTime!!,  plannedEndTime!!)
        return TrmDateUtils.getMinDate(*arrays) ?: plannedEndTime!!
    }

    // A punctual task has one moment, so its end time serves as its beginning.
    fun beginDate() : Date {
        if (isPunctual) {
            return endTime ?: plannedEndTime ?: Date()
        }
        else { return startTime ?: plannedStartTime ?: Date() }
    }

    // latest of start, planned start, end and actual end, then adjusted by modifyEndDate
    fun endDate(turnaround: Turnaround?): Date {
        // Checks only the actual end, so a task with just an auto end still returns now.
        if (actualEndTime == null)  {
            return Date()
        }
        val arrays = arrayOf(startTime ?: actualEndTime!!,  plannedStartTime ?: actualEndTime!!,
            endTime ?: actualEndTime!!,  actualEndTime!!)
        val endDate1 = TrmDateUtils.getMaxDate(*arrays)

        // Falls back to the actual end if TrmDateUtils.getMaxDate gives null.
        return modifyEndDate( turnaround, endDate1 ?: actualEndTime!!)
    }

    // Same substring test that compareTo applies to status.
    fun isCompleted () : Boolean {
            return this.status.contains("Completed")
    }
    // Punctual tasks keep the computed end; others are stretched to a minimum visible span.
    private fun modifyEndDate(turnaround: Turnaround?, endDate: Date): Date {
        if (isPunctual) {
            return endDate
        }
        else {
            var newendDate = endDate

            if (endTime == null) {
                val departure = turnaround?.departureFlight?.actualGateDeparture

                // unfinished task after departure: end 15 minutes after actual gate departure
                if (departure != null) {
                    return TrmDateUtils.addMinutes(departure, 15)
                }
            }
            // The value is compared with 15 * 60 = 900; with begin 9:00 and end 9:05 the end
            // becomes 9:15.
            val durationSeconde = TrmDateUtils.difference(endDate, beginDate())

            // keep at least 15 minutes between begin and end
            if (durationSeconde < 15 * 60) {
                newendDate=  TrmDateUtils.addMinutes(beginDate(), 15)
            }

            // an unfinished task ends no earlier than 15 minutes from now
            if (endTime == null && newendDate.before(  TrmDateUtils.addMinutes(Date(), 15)))
            {  newendDate= TrmDateUtils.addMinutes(Date(), 15)
            }
            return newendDate
        }
    }

    // If we have Auto end     =>  return Auto end
    // else                    =>  return actual End time
    val endTime: Date?
        get() = autoEndTime ?: actualEndTime

    /* If we have Auto Start     => return Auto Start
     * else                      => return actual Start time
     */
    val startTime: Date?
        get() = autoStartTime ?: actualStartTime

    // startTime and endTime merge auto and actual values; these tell callers whether an auto value
    // is present.
    fun hasAutoStartTime(): Boolean {
        return autoStartTime != null
    }

    fun hasAutoEndTime(): Boolean {
        return autoEndTime != null
    }

    // Overriding replaces the data class's generated text, so any new property must be added here
    // by hand; the derived startTime and endTime are not included.
    override fun toString(): String {
        return "Task(id=$id, name=$name, startDescription=$startDescription, endDescription=$endDescription, status=$status, statusColor=$statusColor, isPunctual=$isPunctual, plannedStartTime=$plannedStartTime, plannedEndTime=$plannedEndTime, actualStartTime=$actualStartTime, actualEndTime=$actualEndTime, autoStartTime=$autoStartTime, autoEndTime=$autoEndTime, startReference=$startReference, endReference=$endReference, duration=$duration, order=$order, requiresArrival=$requiresArrival, isCommentCompulsory=$isCommentCompulsory, isApplicable=$isApplicable, numberOfComments=$numberOfComments, numberOfMessages=$numberOfMessages, checklist=$checklist, additionnalInfo=$additionnalInfo, additionalInfoStatus=$additionalInfoStatus, vendors=$vendors)"
    }

}
