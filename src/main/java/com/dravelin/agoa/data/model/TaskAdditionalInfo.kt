/*
 * Maps an extra piece of task information from JSON via Gson, typed by a string compared without
 * regard to case, where an automatic value overrides the entered one. Equality and hashing use
 * only id, so two instances with the same id are equal whatever their other values.
 */
package com.dravelin.agoa.data.model

import com.google.gson.annotations.SerializedName

data class TaskAdditionalInfo(
        var id: Int,
        @SerializedName("custom_label")
        var label: String,
        @SerializedName("is_required")
        var isRequired: Boolean,
        @SerializedName("information_type")
        var type: String,
        @SerializedName("value")
        var value: String?,
        var pictures: MutableList<TaskAdditionalInfoPicture> = arrayListOf(),
        @SerializedName("auto_value")
        var autoValue: String?,

        @SerializedName("order")
        var order: Int?,
        @SerializedName("is_applicable")
        var isApplicable :Boolean,
        @SerializedName("is_auto_value")
        var isAutoValue :Boolean,
) {
    /**
     * Case is ignored, so "checkbox" and "Checkbox" both match TYPE_CHECKBOX.
     */
    fun isCheckbox() = "CHECKBOX".equals(type, true)
    fun isNumber() = "NUMBER".equals(type, true)
    fun isDate() = "DATETIME".equals(type, true)
    fun isText() = "TEXT".equals(type, true)
    fun isPicture() = "PICTURE".equals(type, true)


    companion object {
        const val TYPE_CHECKBOX = "CHECKBOX"
        const val TYPE_NUMBER = "NUMBER"
        const val TYPE_DATETIME = "DATETIME"
        const val TYPE_TEXT = "TEXT"
        const val TYPE_PICTURE = "PICTURE"
    }

    /**
     * Because only id is compared, sets and map keys merge entries with the same id even when
     * their labels or values differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TaskAdditionalInfo

        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        return id
    }

    /**
     * Gives autoValue whenever it is non-null and the entered value otherwise, so autoValue "5"
     * with value "3" yields "5".
     */
    val realValue: String?
        get() = if (autoValue != null) autoValue else value
    /**
     * Only checks whether autoValue is null, not the isAutoValue flag.
     */
    fun hasAutoValue() = autoValue != null

    override fun toString(): String {
        return "TaskAdditionalInfo(id=$id, label=$label, isRequired=$isRequired, type=$type, value=$value, pictures=$pictures, autoValue=$autoValue, order=$order, isApplicable=$isApplicable, isAutoValue=$isAutoValue)"
    }


}
