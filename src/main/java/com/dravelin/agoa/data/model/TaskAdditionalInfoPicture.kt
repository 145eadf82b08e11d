/*
 * Gson-mapped picture with an id and a value that may be null.
 */
package com.dravelin.agoa.data.model

import com.google.gson.annotations.SerializedName

data class TaskAdditionalInfoPicture(
        var id: Int,
        @SerializedName("value")
        var value: String?
)
