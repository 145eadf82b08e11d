package com.dravelin.agoa.misc.converters

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.`$Gson$Types`
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.dravelin.agoa.misc.annotations.SerializeNull
import java.lang.reflect.Field
import java.lang.reflect.Type

/**
 * Writes null only for fields marked SerializeNull and drops every other null field, in nested
 * objects too, whatever the writer's serializeNulls setting. Null map entries stay.
 */
class SerializableAsNullConverter : TypeAdapterFactory {

    private fun serializedName(field: Field)
            = (field.declaredAnnotations.filterIsInstance<SerializedName>()
            .firstOrNull()?.value ?: field.name)

    /**
     * Drops the unmarked null fields of a value of this type and of the objects that it holds,
     * going through collections; maps are left as they are.
     */
    private fun dropUnmarkedNulls(element: JsonElement?, type: Type) {
        val rawType = `$Gson$Types`.getRawType(type)
        if (element is JsonArray && Collection::class.java.isAssignableFrom(rawType)) {
            element.forEach { dropUnmarkedNulls(it, `$Gson$Types`.getCollectionElementType(type, rawType)) }
        } else if (element is JsonObject && !Map::class.java.isAssignableFrom(rawType)) {
            rawType.declaredFields.forEach { field ->
                val name = serializedName(field)
                if (element[name] is JsonNull && field.declaredAnnotations.none { it is SerializeNull }) element.remove(name)
                else dropUnmarkedNulls(element[name], field.genericType)
            }
        }
    }

    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        val declaredFields = type.rawType.declaredFields

        val nullableFields = declaredFields
                .filter { it.declaredAnnotations.any { it is SerializeNull } }
                .map { serializedName(it) }

        // Returning null lets Gson use its usual adapter for types with no marked field.
        if (nullableFields.isEmpty()) {
            return null
        }

        return object : TypeAdapter<T>() {

            /**
             * The delegate skips this factory, so Gson does not hand back this same adapter.
             */
            private val delegateAdapter = gson.getDelegateAdapter(this@SerializableAsNullConverter, type)

            private val elementAdapter = gson.getAdapter(JsonElement::class.java)

            override fun write(writer: JsonWriter, value: T) {
                // A null value becomes JsonNull here, and asJsonObject throws on it.
                val jsonObject =  delegateAdapter.toJsonTree(value).asJsonObject

                dropUnmarkedNulls(jsonObject, type.type)

                // Write the remaining nulls, then restore the writer's setting
                val serializeNulls = writer.serializeNulls
                writer.setSerializeNulls(true)
                elementAdapter.write(writer, jsonObject)
                writer.setSerializeNulls(serializeNulls)
            }

            /**
             * Reading is left to the delegate unchanged.
             */
            override fun read(reader: JsonReader): T? {
                return delegateAdapter.read(reader)
            }

        }
    }
}
