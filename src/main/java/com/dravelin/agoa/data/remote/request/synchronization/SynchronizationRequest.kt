/*
 * Single synchronization payload that gathers turnaround field values, task rows, checklist
 * states, comment rows and additional task information, each serialized under its own JSON key.
 */
package com.dravelin.agoa.data.remote.request.synchronization

import com.google.gson.annotations.SerializedName
import com.dravelin.agoa.misc.annotations.SerializeNull

data class SynchronizationRequest(
    @SerializedName("turnaround") @SerializeNull var turnaroundFields: MutableMap<String, String?> = HashMap(),
    @SerializedName("turnaround_tasks") var turnaroundTasks: MutableList<Map<String, Any?>> = mutableListOf(),
    @SerializedName("turnaround_task_checklist") var turnaroundTaskChecklist: MutableList<SynchronizationTaskCheck> = mutableListOf(),
    @SerializedName("turnaround_task_comments") var turnaroundComments: MutableList<Map<String, Any?>> = mutableListOf(),
    @SerializedName("task_additional_information") var turnaroundTaskAdditionalInformation: MutableList<SynchronizationAdditionalInfo> = mutableListOf()
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SynchronizationRequest) return false

        if (turnaroundFields != other.turnaroundFields) return false
        if (turnaroundTasks != other.turnaroundTasks) return false
        // List equality calls each element's equals, and SynchronizationTaskCheck compares only
        // id. Two checklists with the same ids compare equal even when their done flags or dates
        // differ.
        if (turnaroundTaskChecklist != other.turnaroundTaskChecklist) return false
        if (turnaroundComments != other.turnaroundComments) return false
        if (turnaroundTaskAdditionalInformation != other.turnaroundTaskAdditionalInformation) return false

        return true
    }

    override fun hashCode(): Int {
        // The hash is folded in field order with multiplier 31. It is computed from the mutable
        // collections' current contents, so adding to them changes the hash of a request already
        // stored in a hash-based collection.
        var result = turnaroundFields.hashCode()
        result = 31 * result + turnaroundTasks.hashCode()
        result = 31 * result + turnaroundTaskChecklist.hashCode()
        result = 31 * result + turnaroundComments.hashCode()
        result = 31 * result + turnaroundTaskAdditionalInformation.hashCode()
        return result
    }


}
