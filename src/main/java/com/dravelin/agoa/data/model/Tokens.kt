/*
 * Access and refresh tokens, each with its own expiry Date. The fields are var, so a holder can
 * replace them in place.
 */
package com.dravelin.agoa.data.model

import com.google.gson.annotations.SerializedName
import java.util.Date

data class Tokens (

		@SerializedName("access_token")
		var accessToken: String,

		@SerializedName("access_token_expiry")
		var accessTokenExpiry: Date,

		@SerializedName("refresh_token")
		var refreshToken: String,

		@SerializedName("refresh_token_expiry")
		var refreshTokenExpiry: Date
)
