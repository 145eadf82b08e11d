/*
 * Request body carrying a single refresh value, serialized under its property name.
 */
package com.dravelin.agoa.data.remote.request.user

data class RefreshTokenRequest(
    var refresh: String
)
