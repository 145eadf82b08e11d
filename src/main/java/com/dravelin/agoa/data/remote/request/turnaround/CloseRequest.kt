/*
 * Gson request body for closing a turnaround: delay code entries, a string-to-string map sent as
 * free_forms, and an optional comment.
 */
package com.dravelin.agoa.data.remote.request.turnaround

import com.google.gson.annotations.SerializedName

data class CloseRequest(
        @SerializedName("delay_codes") val delayCodes: List<CloseRequestDelayCode>,
        @SerializedName("free_forms") val freeForm: Map<String, String>,
        @SerializedName("comment") val comment: String?
)
