/*
 * Sends a map of string keys to nullable string values under a turnaround key.
 */
package com.dravelin.agoa.data.remote.request.turnaround

import com.dravelin.agoa.misc.annotations.SerializeNull

data class UpdateGateRequest(
        @SerializeNull val turnaround: Map<String, String?>
)
