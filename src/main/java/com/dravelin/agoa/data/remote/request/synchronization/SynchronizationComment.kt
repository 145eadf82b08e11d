/*
 * Comment entry for a synchronization payload whose identity is its uuid alone.
 */
package com.dravelin.agoa.data.remote.request.synchronization

import com.google.gson.annotations.SerializedName
import java.util.Date

data class SynchronizationComment(
        var id: Int,
        @SerializedName("comment") var comment: String? = null,
        @SerializedName("picture") var picture: String? = null,
        @Transient var uuid: String,
        var date: Date = Date()
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SynchronizationComment

        // Entries with the same uuid are equal even if their text or picture differ, so a set
        // keeps only one of them.
        return uuid == other.uuid
    }

    override fun hashCode(): Int {
        return uuid.hashCode()
    }

}
