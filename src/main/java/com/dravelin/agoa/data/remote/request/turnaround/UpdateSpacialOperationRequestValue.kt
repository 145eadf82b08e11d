/*
 * Holds a single boolean that Gson sends under the JSON key apply_special_operation.
 */
package com.dravelin.agoa.data.remote.request.turnaround

import com.google.gson.annotations.SerializedName

data class UpdateSpacialOperationRequestValue(
        @SerializedName("apply_special_operation") val value: Boolean
)
