/*
 * Converts values of any type to and from JSON trees, and works only inside a JSON format: both
 * entry points cast the encoder or decoder to its JSON form and throw ClassCastException
 * otherwise. Decoding walks the element tree recursively, turning objects into maps and arrays
 * into lists. Encoding does the reverse for maps and lists, writes numbers and booleans as JSON
 * primitives, and turns anything else into a string.
 */
package com.renlevex.visiomoveessential.internal.utils

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

object AnySerializer : KSerializer<Any> {
    /**
     * The descriptor declares no elements, because the JSON shape is built by hand below.
     */
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("Any")

    private fun deserializeJsonElement(element: JsonElement): Any {
        // A primitive becomes the text of its JSON form, so 3 becomes "3", a string keeps its
        // surrounding quotes, and null becomes "null".
        return when (element) {
            is JsonObject -> element.mapValues {
                deserializeJsonElement(it.value)
            }
            is JsonArray -> element.map {
                deserializeJsonElement(it)
            }
            is JsonPrimitive -> element.toString()
        }
    }

    private fun serializeAny(value: Any?): JsonElement {
        return when (value) {
            is Map<*, *> -> {
                val map = mutableMapOf<String, JsonElement>()
                for ((k, v) in value.entries) {
                    // Keys are converted with toString, so a map with the key 1 encodes as {"1":
                    // ...}.
                    map[k.toString()] = serializeAny(v)
                }
                return JsonObject(
                    map
                )
            }
            is List<*> -> {
                val list = mutableListOf<JsonElement>()
                for (v in value) {
                    list.add(serializeAny(v))
                }
                return JsonArray(list)
            }
            is Number -> {
                JsonPrimitive(value)
            }
            is Boolean -> {
                JsonPrimitive(value)
            }
            else -> {
                // A null value also lands here and is written as the string "null", not as JSON
                // null.
                JsonPrimitive(value.toString())
            }
        }
    }

    override fun deserialize(decoder: Decoder): Any {
        return deserializeJsonElement((decoder as JsonDecoder).decodeJsonElement())
    }

    override fun serialize(encoder: Encoder, value: Any) {
        val jsonEncoder = encoder as JsonEncoder
        return jsonEncoder.encodeJsonElement(serializeAny(value))
    }
}
