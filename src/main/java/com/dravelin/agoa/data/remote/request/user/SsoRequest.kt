/*
 * Request body pairing a username with a host, sent under the JSON keys username and host.
 */
package com.dravelin.agoa.data.remote.request.user

import com.google.gson.annotations.SerializedName

data class SsoRequest(
    @SerializedName("username")
    var username: String,

    @SerializedName("host")
    var host: String
)
