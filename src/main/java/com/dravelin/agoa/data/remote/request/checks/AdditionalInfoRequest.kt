package com.dravelin.agoa.data.remote.request.checks

import com.google.gson.annotations.SerializedName
import com.dravelin.agoa.misc.annotations.SerializeNull

/**
 * DTO APIs.
 * May or may not match local entities.
 */
data class AdditionalInfoRequest(
    @SerializedName("value")
    @SerializeNull
    var value: String?,
)
