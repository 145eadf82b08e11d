package com.dravelin.agoa.data.model

import com.google.gson.annotations.SerializedName

/**
 * An airport's country. code is the ISO 3166 alpha-2 code (e.g. "FR"); its lower-case form names
 * the flag drawable (see BusinessPresenter.getFlag).
 */
data class Country(
    @SerializedName("code")
    val code: String = ""
)
