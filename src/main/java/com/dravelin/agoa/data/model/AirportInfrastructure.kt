/*
 * Gson model grouping an airport's terminal, gate and parking stand, any of which may be null.
 */
package com.dravelin.agoa.data.model

import com.google.gson.annotations.SerializedName

data class AirportInfrastructure(
    @SerializedName("terminal")
    val terminal: Terminal?,

    @SerializedName("gate")
    val gate: Gate?,

    @SerializedName("parking_stand")
    val parkingStand: ParkingStand?
)
