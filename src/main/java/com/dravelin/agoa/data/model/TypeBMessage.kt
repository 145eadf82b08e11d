/*
 * Carries a message text and its received_at time, either of which may be null.
 */
package com.dravelin.agoa.data.model

import com.google.gson.annotations.SerializedName

import java.util.Date

data class TypeBMessage(
        val message: String?,
        @SerializedName("received_at")
        val receivedAt: Date?
)
