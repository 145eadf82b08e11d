/*
 * Request body for changing a password, sending the current password plus the new password and its
 * confirmation under snake_case JSON keys.
 */
package com.dravelin.agoa.data.remote.request.user

import com.google.gson.annotations.SerializedName

data class ResetPasswordRequest(
    @SerializedName("old_password")
    var current: String,

    @SerializedName("password")
    var password: String,

    @SerializedName("password_confirmation")
    var confirmation: String

)
