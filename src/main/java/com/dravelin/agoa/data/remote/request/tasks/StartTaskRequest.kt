/*
 * Gson request body holding a task's actual start datetime under actual_start_datetime; the value
 * may be null.
 */
package com.dravelin.agoa.data.remote.request.tasks

import com.google.gson.annotations.SerializedName
import com.dravelin.agoa.misc.annotations.SerializeNull

data class StartTaskRequest(
        @SerializedName("actual_start_datetime")
        @SerializeNull var  date: String?
)
