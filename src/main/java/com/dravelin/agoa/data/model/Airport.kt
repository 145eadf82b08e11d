/*
 * Airport record with IATA and ICAO codes, an optional zone name and location details.
 */
package com.dravelin.agoa.data.model

import com.google.gson.annotations.SerializedName

data class Airport(
    @SerializedName("iata_code")
    val iataCode: String,

    @SerializedName("icao_code")
    val icaoCode: String,

    @SerializedName("zone_name")
    val zoneName: String?,

    val name: String = "",
    val city: String = "",
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val country: Country? = null
)
