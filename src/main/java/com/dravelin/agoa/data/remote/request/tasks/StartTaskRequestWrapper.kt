/*
 * Wraps a StartTaskRequest so that Gson nests it under a top-level task key.
 */
package com.dravelin.agoa.data.remote.request.tasks

import com.google.gson.annotations.SerializedName

data class StartTaskRequestWrapper(
        @SerializedName("task")
        var task: StartTaskRequest
)
