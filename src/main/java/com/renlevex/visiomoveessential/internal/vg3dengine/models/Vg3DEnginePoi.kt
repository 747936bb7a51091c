/*
 * Holds a point of interest's display attributes read from a JSONObject, lets later JSONObjects
 * patch them, and writes them back out as JSON. The constructor reads each key with an opt
 * default. update keeps the current value wherever a key is absent, except hasCustomColor, which
 * falls back to false. toJSON serializes the current state, delegating each feature to its own
 * toJSON. Features must already be Vg3DEnginePoiFeature objects placed in the JSONObject, not JSON
 * text.
 */
package com.renlevex.visiomoveessential.internal.vg3dengine.models

import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineObjectType

import org.json.JSONArray
import org.json.JSONObject

internal class Vg3DEnginePoi(val id: String, var layerName: String, data: JSONObject) {

    var mName: String = data.optString("name")
    var mColor: String = data.optString("color")
    var mHasCustomColor: Boolean = data.optBoolean("hasCustomColor", false)
    var mTopColor: String = data.optString("topColor", "")
    var mBottomColor: String = data.optString("bottomColor", "")
    private var mInfoURL: String = data.optString("infoUrl")
    private val mType: Vg3DEngineObjectType = Vg3DEngineObjectType.POI
    /**
     * A missing key yields null and so an empty list; a value that is present but not an ArrayList
     * makes the cast throw ClassCastException, and element types are not checked.
     */
    var mFeatures: ArrayList<Vg3DEnginePoiFeature> =
        data.opt("features") as ArrayList<Vg3DEnginePoiFeature>? ?: arrayListOf()

    fun update(data: JSONObject) {
        val layerName: String = data.optString("layerName")
        // optString returns an empty string for a missing key, so an absent or empty layerName
        // leaves the current layer unchanged.
        if (layerName.length > 0)
            this.layerName = layerName
        val name: String = data.optString("name", this.mName)
        this.mName = name ?: this.mName
        val color: String = data.optString("color", this.mColor)
        this.mColor = color ?: this.mColor
        // Unlike the other keys, this has no fallback to the current value: an update without
        // hasCustomColor sets it to false.
        this.mHasCustomColor = data.optBoolean("hasCustomColor", false)
        val topColor: String = data.optString("topColor", this.mTopColor)
        this.mTopColor = topColor ?: this.mTopColor
        val bottomColor: String = data.optString("bottomColor", this.mBottomColor)
        this.mBottomColor = bottomColor ?: this.mBottomColor
        val features = data.opt("features")
        // Only an ArrayList is accepted; within it, non-feature elements are skipped, so a list of
        // [a, "x", b] becomes [a, b], while a list with no features leaves the current ones
        // intact.
        if (features is ArrayList<*>) {
            // The current features are replaced only once a valid feature is found
            var hasReset = false
            features.forEach {
                if (it is Vg3DEnginePoiFeature) {
                    if (!hasReset) {
                        this.mFeatures.clear()
                        hasReset = true
                    }
                    this.mFeatures.add(it)
                }
            }
        }
        val infoURL: String = data.optString("infoUrl", this.mInfoURL)
        this.mInfoURL = infoURL ?: this.mInfoURL
    }

    open fun toJSON(): JSONObject {
        val result = JSONObject()
        result.put("id", this.id)
        result.put("name", this.mName)
        result.put("color", this.mColor)
        result.put("hasCustomColor", this.mHasCustomColor)
        result.put("topColor", this.mTopColor)
        result.put("bottomColor", this.mBottomColor)
        result.put("color", this.mColor)
        // Always written as POI, since mType is fixed at construction.
        result.put("type", this.mType.name)
        result.put("infoURL", this.mInfoURL)
        val features = JSONArray()
        this.mFeatures.forEach {
            features.put(it.toJSON())
        }
        result.put("features", features)
        return result
    }
}
