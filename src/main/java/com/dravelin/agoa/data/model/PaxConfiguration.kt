/*
 * Gson-mapped cabin entry that can be checked for completeness and turned into an
 * AircraftCapacity.
 */
package com.dravelin.agoa.data.model

import com.google.gson.annotations.SerializedName

data class PaxConfiguration(
    @SerializedName("cabin_code")
    val code: String?,
    @SerializedName("cabin_class")
    val cabinClass: String?,
    @SerializedName("quantity")
    val capacity: Int?
) {
    fun valid(): Boolean = cabinClass != null && capacity != null

    /**
     * A null class becomes "" and a null quantity becomes 0, and valid() is false in exactly those
     * cases.
     */
    fun toCapacity(): AircraftCapacity  = AircraftCapacity(cabinClass ?: "" , capacity ?: 0)

}
