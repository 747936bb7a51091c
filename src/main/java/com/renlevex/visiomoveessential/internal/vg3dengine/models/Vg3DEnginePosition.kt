/*
 * Stores a longitude, latitude and altitude triple, built all zero, from three values, or from a
 * JSON array in that order. toJSON writes the values back in the same order.
 */
package com.renlevex.visiomoveessential.internal.vg3dengine.models

import org.json.JSONArray

class Vg3DEnginePosition() {
    var mLongitude = 0.0
    var mLatitude = 0.0
    var mAltitude = 0.0

    constructor(longitude: Double, latitude: Double, altitude: Double) : this() {
        mLongitude = longitude
        mLatitude = latitude
        mAltitude = altitude
    }

    constructor(data: JSONArray) : this() {
        // A missing or non-numeric entry reads as 0.0, so [2.35, 48.85] gives an altitude of 0.0.
        mLongitude = data.optDouble(0, 0.0)
        mLatitude = data.optDouble(1, 0.0)
        mAltitude = data.optDouble(2, 0.0)
    }

    /**
     * Return the JSONArray representation of the object.
     * @return the JSONArray representation of the object
     */
    fun toJSON(): JSONArray {
        val result = JSONArray()
        result.put(mLongitude)
        result.put(mLatitude)
        result.put(mAltitude)

        return result
    }
}
