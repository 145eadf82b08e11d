package com.dravelin.agoa.data.remote.request.synchronization

import com.google.gson.annotations.SerializedName
import com.dravelin.agoa.misc.annotations.SerializeNull

/**
 * One additional-information value stacked while offline. A null value is sent as null, so a
 * cleared value reaches the server.
 */
data class SynchronizationAdditionalInfo(
        var id: Int,
        @SerializedName("value") @SerializeNull var value: String? = null
) {

    /**
     * Only id counts, so a later value for the same information replaces the earlier entry.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SynchronizationAdditionalInfo

        return id == other.id
    }

    override fun hashCode(): Int {
        return id
    }

}
