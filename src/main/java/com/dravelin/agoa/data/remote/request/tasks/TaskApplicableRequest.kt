/*
 * Gson request body with a single boolean sent under the JSON key is_applicable.
 */
package com.dravelin.agoa.data.remote.request.tasks

import com.google.gson.annotations.SerializedName

data class TaskApplicableRequest(
    @SerializedName("is_applicable")
    var isApplicable : Boolean
)
