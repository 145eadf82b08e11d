/*
 * Gson-mapped departure and arrival terminal names, either of which may be null.
 */
package com.dravelin.agoa.data.model

import com.google.gson.annotations.SerializedName

data class Terminal (
    @SerializedName("departure")
    var departure: String?,

    @SerializedName("arrival")
    var arrival: String?
)
