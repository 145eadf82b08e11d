/*
 * Gson request body holding a task's actual end datetime under actual_end_datetime; the value may
 * be null.
 */
package com.dravelin.agoa.data.remote.request.tasks

import com.google.gson.annotations.SerializedName
import com.dravelin.agoa.misc.annotations.SerializeNull

data class FinishTaskRequest(
        @SerializedName("actual_end_datetime")
        @SerializeNull var  date: String?
)
