/*
 * Parses a route from a JSON string into total length, duration, destination indices and a list of
 * Vg3DEngineSegment sub-routes, and exposes getters for the indices, length and duration. equals
 * and hashCode combine the same four fields, so routes with equal content compare equal as long as
 * their segments do. toJSON writes the fields back out.
 */
package com.renlevex.visiomoveessential.internal.vg3dengine.models

import org.json.JSONArray
import org.json.JSONObject

internal class Vg3DEngineRoute(val data: String) {
    var mSubRoutes = ArrayList<Vg3DEngineSegment>()
    var mDestinationIndices = ArrayList<Int>()
    var mLength: Double = 0.0
    var mDuration: Double = 0.0

    init {
        // JSONObject(data) throws JSONException when the string is not a JSON object, so a route
        // cannot be built from malformed text.
        val obj = JSONObject(data)
        mLength = obj.optDouble("length", 0.0)
        mDuration = obj.optDouble("duration", 0.0)
        obj.optJSONArray("destinationIndices")?.let { indices ->
            for (i in 0 until indices.length()) {
                val element = indices[i]
                // Only elements already held as Int are kept; a value such as 2.5 or a string
                // entry is dropped without error.
                if (element is Int) {
                    mDestinationIndices.add(element)
                }
            }
        }
        // Entries that are not JSON objects are skipped, so mSubRoutes can be shorter than the
        // input array.
        obj.optJSONArray("subRoutes")?.let { subRoutes ->
            for (i in 0 until subRoutes.length()) {
                (subRoutes[i] as? JSONObject)?.let { subRoute ->
                    mSubRoutes.add(Vg3DEngineSegment(subRoute))
                }
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is Vg3DEngineRoute &&
                mLength == other.mLength &&
                mDuration == other.mDuration &&
                mSubRoutes == other.mSubRoutes &&
                mDestinationIndices == other.mDestinationIndices
    }

    val destinationIndices: ArrayList<Int>
        get() = mDestinationIndices

    val length: Double
        get() = mLength

    val duration: Double
        get() = mDuration

    /**
     * Mixes the same four fields that equals compares, using the usual factor of 31, so routes
     * that are equal hash alike.
     */
    override fun hashCode(): Int {
        var result = mLength.hashCode()
        result = 31 * result + mDuration.hashCode()
        result = 31 * result + mSubRoutes.hashCode()
        result = 31 * result + mDestinationIndices.hashCode()
        return result
    }

    /**
     * Return the JSONObject representation of the object.
     * @return the JSONObject representation of the object
     */
    fun toJSON(): JSONObject {
        val result = JSONObject()
        result.put("length", mLength)
        result.put("duration", mDuration)

        val subRoutes = JSONArray()
        mSubRoutes.forEach { element -> subRoutes.put(element.toJSON()) }

        result.put("subRoutes", subRoutes)

        result.put("destinationIndices", mDestinationIndices)
        return result
    }
}
