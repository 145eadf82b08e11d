/*
 * Response giving a flag for the tarmac auth system and an authentication URL that may be null.
 */
package com.dravelin.agoa.data.remote.response

import com.google.gson.annotations.SerializedName

data class SsoResponse(
    @SerializedName("use_tarmac_auth_system")
    val tarmacAuthSystem: Boolean,

    @SerializedName("authentication_url")
    val url: String?
)
