@file:JvmName("VMEVenueInfoKt")

package com.renlevex.visiomoveessential.models

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.json.JSONObject

/**
 * Converts a given [VMEVenueInfo] instance to JSONObject.
 *
 * @return Map information as a JSONObject.
 */
fun VMEVenueInfo.toJsonObject(): JSONObject {
    // Goes through a JSON string first, so the keys match the Kotlin property names.
    return JSONObject(Json.encodeToString(this))
}
