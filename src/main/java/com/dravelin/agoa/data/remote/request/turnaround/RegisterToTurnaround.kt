/*
 * Gson request body sending a OneSignal player id under the JSON key one_signal_player_id.
 */
package com.dravelin.agoa.data.remote.request.turnaround

import com.google.gson.annotations.SerializedName

data class RegisterToTurnaround(
    @SerializedName("one_signal_player_id")
    val oneSignalPlayerId: String
)
