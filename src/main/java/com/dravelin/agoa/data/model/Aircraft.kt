/*
 * Gson-mapped aircraft record where each field is read from the snake_case JSON key in its
 * annotation, with no nullable fields or defaults.
 */
package com.dravelin.agoa.data.model

import com.google.gson.annotations.SerializedName

data class Aircraft(
    @SerializedName("name")
    val name: String,

    @SerializedName("tail_number")
    val tailNumber: String,

    @SerializedName("manufacturer_name")
    val manufacturerName: String,

    @SerializedName("iata_code")
    val iataCode: String,

    @SerializedName("icao_code")
    val icaoCode: String
)
