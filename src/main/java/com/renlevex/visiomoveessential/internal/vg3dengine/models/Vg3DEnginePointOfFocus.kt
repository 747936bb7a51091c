/*
 * Holds the heading and position of a focus point read from JSON and writes both back with toJSON.
 */
package com.renlevex.visiomoveessential.internal.vg3dengine.models

import java.util.UUID
import org.json.JSONObject

internal class Vg3DEnginePointOfFocus(id: UUID, data: JSONObject) : Vg3DEnginePoiFeature(id) {

    var mHeading = data.optDouble("heading", 0.0)
    /**
     * Takes a ready Vg3DEnginePosition first, then a [longitude, latitude, altitude] array, and
     * falls back to a zero position when the key holds neither.
     */
    var mPosition: Vg3DEnginePosition = (data.opt("position") as? Vg3DEnginePosition)
            ?: data.optJSONArray("position")?.let { Vg3DEnginePosition(it) } ?: Vg3DEnginePosition()

    /**
     * Return the JSONObject representation of the object.
     * @return the JSONObject representation of the object
     */
    override fun toJSON(): JSONObject {
        val result = JSONObject()

        result.put("position", mPosition.toJSON())
        result.put("heading", mHeading)
        return result
    }
}
