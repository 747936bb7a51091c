/*
 * Describes one routing node read from JSON: layer, length, duration, modality, attribute strings,
 * intersection flag and position, each with a default when its key is absent. Attributes and
 * position accept either ready objects or JSON arrays. equals and hashCode use all seven fields,
 * and toJSON writes them back.
 */
package com.renlevex.visiomoveessential.internal.vg3dengine.models

import org.json.JSONArray
import org.json.JSONObject

class Vg3DEngineRoutingNode(data: JSONObject) {
    var mLayerName = data.optString("layerName", "")
    var mLength: Double = data.optDouble("length", 0.0)
    var mDuration: Double = data.optDouble("duration", 0.0)
    var mModality = data.optString("modality", "")
    var mAttributes = ArrayList<String>()
    var mIsIntersection = data.optBoolean("isIntersection", false)
    /**
     * Takes a ready position first, then a coordinate array, and otherwise uses a zero position.
     */
    var mPosition: Vg3DEnginePosition = (data.opt("position") as? Vg3DEnginePosition)
            ?: data.optJSONArray("position")?.let { Vg3DEnginePosition(it) } ?: Vg3DEnginePosition()

    init {
        // An existing ArrayList is used as it is; otherwise a JSON array is copied with its
        // non-string entries dropped, and a missing key gives an empty list.
        mAttributes = (data.opt("attributes") as? ArrayList<String>)
                ?: data.optJSONArray("attributes")?.let {
                    val output = ArrayList<String>()
                    val jsonArray = it
                    for (i in 0 until jsonArray.length()) {
                        val element = jsonArray[i]
                        if (element is String) output.add(element)
                    }
                    output
                } ?: ArrayList()
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        return other is Vg3DEngineRoutingNode &&
                mLength == other.mLength &&
                mDuration == other.mDuration &&
                mPosition == other.mPosition &&
                mLayerName.contentEquals(other.mLayerName) &&
                mModality.contentEquals(other.mModality) &&
                mAttributes == other.mAttributes &&
                mIsIntersection == other.mIsIntersection
    }

    /**
     * Combines the same fields that equals compares, so nodes that are equal hash alike.
     */
    override fun hashCode(): Int {
        var result = mPosition.hashCode()
        result = 31 * result + mLayerName.hashCode()
        result = 31 * result + mLength.hashCode()
        result = 31 * result + mDuration.hashCode()
        result = 31 * result + mModality.hashCode()
        result = 31 * result + mAttributes.hashCode()
        result = 31 * result + mIsIntersection.hashCode()
        return result
    }

    /**
     * Return the JSONObject representation of the object.
     * @return the JSONObject representation of the object
     */
    fun toJSON(): JSONObject {
        val result = JSONObject()
        result.put("layerName", mLayerName)
        result.put("position", mPosition.toJSON())
        result.put("length", mLength)
        result.put("duration", mDuration)
        result.put("modality", mModality)
        // As a JSONArray, so the engine reads an array in the request text (an ArrayList would be
        // written as one string).
        result.put("attributes", JSONArray(mAttributes))
        result.put("isIntersection", mIsIntersection)
        return result
    }
}
