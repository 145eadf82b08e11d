/*
 * Turns one additional-information JSON object into a TaskAdditionalInfo. It reads "value" as a
 * string for ordinary types and as an array of picture objects when information_type is PICTURE.
 * getElement filters out absent and JSON-null fields, so optional ones come back as null. When
 * absent, id, custom_label, is_required, information_type, is_applicable and is_auto_value fall
 * back to 0, "", false, "", false and false.
 */
package com.dravelin.agoa.network.deserializer

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.dravelin.agoa.data.model.TaskAdditionalInfo
import com.dravelin.agoa.data.model.TaskAdditionalInfoPicture

import java.lang.reflect.Type

class AdditionalInfoDeserializer: JsonDeserializer<TaskAdditionalInfo>{
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): TaskAdditionalInfo {
        val jsonObject = json?.asJsonObject
        // At most one of value and pictureValues carries data: for PICTURE the string is null, and
        // otherwise the list is empty.
        val value = if(jsonObject?.get("information_type")?.asString != "PICTURE") getElement(jsonObject, "value")?.asString else null

        // Example: {"information_type":"PICTURE","value":[{"id":3,"picture":"a"}]} yields one
        // TaskAdditionalInfoPicture(id = 3, value = "a"), while a missing or null "value" array
        // yields an empty mutable list.
        val pictureValues =
                if (jsonObject?.get("information_type")?.asString == "PICTURE" ){
                getElement(jsonObject, "value")?.asJsonArray?.map {
                    val idPicture = it.asJsonObject["id"].asInt
                    val urlPicture = getElement(it.asJsonObject, "picture")?.asString
                    TaskAdditionalInfoPicture(id = idPicture, value = urlPicture )
                }?.toMutableList() ?: mutableListOf<TaskAdditionalInfoPicture>()
             }else {
                mutableListOf<TaskAdditionalInfoPicture>()
            }
        return TaskAdditionalInfo(
                jsonObject?.get("id")?.asInt ?: 0,
                jsonObject?.get("custom_label")?.asString ?: "",
                jsonObject?.get("is_required")?.asBoolean ?: false,
                jsonObject?.get("information_type")?.asString ?: "",
                value,
                pictureValues,
                getElement(jsonObject, "auto_value")?.asString,
                getElement(jsonObject, "order")?.asInt,
                getElement(jsonObject, "is_applicable")?.asBoolean ?: false,
                getElement(jsonObject, "is_auto_value")?.asBoolean ?: false
        )
    }

    // Returns null for missing keys and for explicit JSON nulls
    private fun getElement(jsonObject: JsonObject?, key: String): JsonElement? {
        // When jsonObject is null the right side of the condition holds, and the safe call still
        // yields null.
        return if (jsonObject?.get(key)?.isJsonNull == false || jsonObject == null) jsonObject?.get(key) else null
    }

}
