/*
 * Gson-mapped pair of departure and arrival gates, either of which may be null.
 */
package com.dravelin.agoa.data.model

import com.google.gson.annotations.SerializedName

data class Gate(
        @SerializedName("departure")
        var departure: String?,
        @SerializedName("arrival")
        var arrival: String?
)
