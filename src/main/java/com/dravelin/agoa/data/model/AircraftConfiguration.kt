/*
 * Gson model of an aircraft's passenger layout plus its booked and onboard passenger lists, where
 * every field is nullable and an error string may arrive instead of data. The three conversion
 * methods share one pattern: drop entries whose valid() is false, then map each remaining entry to
 * an AircraftCapacity.
 */
package com.dravelin.agoa.data.model

import com.google.gson.annotations.SerializedName

data class AircraftConfiguration(
    @SerializedName("aircraft_registration")
    val registration: String?,

    @SerializedName("aircraft_type")
    val type: String?,

    @SerializedName("aircraft_pax_configuration")
    val paxConfiguration: List<PaxConfiguration>?,

    @SerializedName("onboard_pax")
    val onboardPax: List<PaxConfiguration>?,

    @SerializedName("booked_pax")
    val bookedPax: List<PaxConfiguration>?,

    @SerializedName("error")
    val error: String?,
) {
    /**
     * Returns null when the list itself is null; an empty result means no entry passed valid().
     */
    fun configurationToCapacity(): List<AircraftCapacity>? {
        return paxConfiguration?.filter { it.valid() }?.map { it.toCapacity() }
    }

    fun bookedToCapacity(): List<AircraftCapacity>? {
        return bookedPax?.filter { it.valid() }?.map { it.toCapacity() }
    }

    fun boardedToCapacity(): List<AircraftCapacity>? {
        return onboardPax?.filter { it.valid() }?.map { it.toCapacity() }
    }
}
