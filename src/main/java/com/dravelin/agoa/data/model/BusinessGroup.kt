package com.dravelin.agoa.data.model

import com.google.gson.annotations.SerializedName

/**
 * One of the user's business groups, as the user endpoint lists them under business_groups.
 * The type tells what the group stands for: "position" (the user's job, shown apart from the
 * other groups), "airline" (name is the airline code, shown with its logo) or any other kind.
 * Gson bypasses the constructor, so both keys must be present in the JSON.
 */
data class BusinessGroup(
    @SerializedName("name")
    val name: String = "",
    @SerializedName("type")
    val type: String = ""
) {
    /**
     * Type checks ignore case, so "Position" counts as well.
     */
    fun isPosition(): Boolean = TYPE_POSITION.equals(type, ignoreCase = true)

    val isAirline: Boolean
        get() = TYPE_AIRLINE.equals(type, ignoreCase = true)

    companion object {
        const val TYPE_POSITION = "position"
        const val TYPE_AIRLINE = "airline"
    }
}
