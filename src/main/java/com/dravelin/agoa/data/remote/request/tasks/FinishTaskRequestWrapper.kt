/*
 * Wraps a FinishTaskRequest so that Gson nests it under a top-level task key.
 */
package com.dravelin.agoa.data.remote.request.tasks

import com.google.gson.annotations.SerializedName

data class FinishTaskRequestWrapper(
    @SerializedName("task")
    var task: FinishTaskRequest
)
