/*
 * Checklist state for one task, sent as id, done_at and is_done; its identity rests on id alone.
 */
package com.dravelin.agoa.data.remote.request.synchronization

import com.google.gson.annotations.SerializedName
import java.util.Date

data class SynchronizationTaskCheck(
        var id: Int,
        @SerializedName("done_at") var date: Date? = null,
        @SerializedName("is_done") var done: Boolean? = null
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SynchronizationTaskCheck

        // The date and done flag are ignored here, so two states of the same item compare equal.
        return id == other.id
    }

    override fun hashCode(): Int {
        // The hash is the id itself; for example, id 42 hashes to 42.
        return id
    }

}
