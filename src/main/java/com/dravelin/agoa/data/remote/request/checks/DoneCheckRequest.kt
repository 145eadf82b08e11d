package com.dravelin.agoa.data.remote.request.checks

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Body of POST check/{id}/done: when the check was done, with the same key as a check in the
 * offline synchronization (SynchronizationTaskCheck.date).
 */
data class DoneCheckRequest(
    @SerializedName("done_at")
    var date: Date? = null
)
