/*
 * Gson-mapped record pairing a task name with an aircraft type ICAO code and an airline IATA code,
 * any of which may be null.
 */
package com.dravelin.agoa.data.model

import com.google.gson.annotations.SerializedName

data class TaskAircraftAirline (
    @SerializedName("task_name")
    val name: String?,
    @SerializedName("aircraft_type_icao_code")
    val icaoCode: String?,
    @SerializedName("airline_iata_code")
    val iataCode: String?
)
