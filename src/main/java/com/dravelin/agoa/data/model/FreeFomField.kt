/*
 * Maps one free-form input field from JSON via Gson and sorts it into one of three known types by
 * comparing its type string without regard to case.
 */
package com.dravelin.agoa.data.model

import com.google.gson.annotations.SerializedName

data class FreeFomField(
    @SerializedName("order")
    var order: Int,
    @SerializedName("field_name")
    var name: String,
    @SerializedName("field_type")
    var type: String,
    @SerializedName("is_compulsory")
    var compulsory: Boolean,
){
    companion object {
        val TYPE_NUMBER = "number"
        val TYPE_TEXT = "text"
        val TYPE_CHECKBOX = "checkbox"
    }
    /**
     * "TEXT" or "Text" both count as text, and a type matching none of the three makes all three
     * checks false.
     */
    fun isText(): Boolean = TYPE_TEXT.equals(type , ignoreCase = true)
    fun isNumber(): Boolean = TYPE_NUMBER.equals(type , ignoreCase = true)
    fun isCheckbox(): Boolean = TYPE_CHECKBOX.equals(type , ignoreCase = true)
}
