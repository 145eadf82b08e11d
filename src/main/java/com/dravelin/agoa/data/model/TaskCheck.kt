/*
 * Gson-mapped checklist item that records whether it is required, whether it is done, and when it
 * was done.
 */
package com.dravelin.agoa.data.model

import com.google.gson.annotations.SerializedName
import java.util.Date

data class TaskCheck (
    var id: Int,
    var label: String,
    @SerializedName("is_required")
    var isRequired: Boolean,
    @SerializedName("is_done")
    var isDone: Boolean,
    @SerializedName("done_at")
    var doneAt: Date?
) {
    /**
     * Equality uses id alone, so two checks with the same id but a different label or state are
     * equal. hashCode returns id to stay consistent with this.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TaskCheck

        return id == other.id
    }

    override fun hashCode(): Int {
        return id
    }
}
