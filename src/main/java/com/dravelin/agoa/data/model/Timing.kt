/*
 * Gson-mapped timestamped event with a label, a direction and delay codes. Its helpers turn the
 * label into an OUT/OFF/ON/IN step and shorten the delay codes for display.
 */
package com.dravelin.agoa.data.model

import com.google.gson.annotations.SerializedName
import java.util.Date
import kotlin.math.min

data class Timing (
    @SerializedName("label")
    val label: String?,

    @SerializedName("value")
    val value: Date?,

    @SerializedName("direction")
    val direction: String?,

    @SerializedName("delay_codes")
    val delayCodes: List<String>?
) {
    fun isDeparture() = this.direction == "departure"

    /**
     * Labels other than the four listed, including null, give null.
     */
    fun getStep(): String? {
        return when (this.label) {
            "ATA" -> "IN"
            "ATD" -> "OUT"
            "ALDT" -> "ON"
            "ATOT" -> "OFF"
            else -> null
        }
    }

    fun getDelaysFormatted(): String {
        return if (this.delayCodes != null) {
            // No more than four codes are joined with ", ". Six codes A to F give "A, B, C, D,
            // ...", and null codes give "".
            val hasMore = this.delayCodes.size > 4
            this.delayCodes
                .subList(0, min(this.delayCodes.size, 4))
                .joinToString {
                    it
                } + (if (hasMore) ", ..." else "")
        }
        else ""
    }
}
