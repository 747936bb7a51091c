/*
 * Reads a polygon's geofence flag and vertex list from JSON and writes them back. Each vertex may
 * arrive as a Vg3DEnginePosition or as a coordinate array, and toJSON writes only longitude and
 * latitude for each vertex.
 */
package com.renlevex.visiomoveessential.internal.vg3dengine.models

import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

internal class Vg3DEnginePolygon(id: UUID, data: JSONObject) : Vg3DEnginePoiFeature(id) {

    var mIsGeofence = data.optBoolean("isGeofence", false)
    var mPositions: ArrayList<Vg3DEnginePosition> = ArrayList()

    init {
        data.optJSONArray("positions")?.let {
            for (i in 0 until it.length()) {
                // An element of any other kind becomes a zero position instead of being skipped,
                // so mPositions keeps the length and order of the input array.
                val position = it[i] as? Vg3DEnginePosition
                        ?: (it[i] as? JSONArray)
                                ?.let { json ->
                                    Vg3DEnginePosition(json)
                                } ?: Vg3DEnginePosition()
                mPositions.add(position)
            }
        }
    }

    /**
     * Return the JSONObject representation of the object.
     * @return the JSONObject representation of the object
     */
    override fun toJSON(): JSONObject {
        val result = JSONObject()

        result.put("isGeofence", mIsGeofence)

        val positionsArray = JSONArray()
        for (position in mPositions) {
            // Altitude is dropped here, so the vertex [2.35, 48.85, 10.0] is written back as
            // [2.35, 48.85].
            val posArray = JSONArray()
            posArray.put(position.mLongitude)
            posArray.put(position.mLatitude)
            positionsArray.put(posArray)
        }
        result.put("positions", positionsArray)
        return result
    }
}
