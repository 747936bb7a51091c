/*
 * Image sub-feature of a point: it adds name and url read from JSON and fixes its type to
 * POINT_IMAGE_FEATURE. Its toJSON writes the base fields itself rather than calling super, then
 * adds name, url and type.
 */
package com.renlevex.visiomoveessential.internal.vg3dengine.models

import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineObjectType

import java.util.UUID

import org.json.JSONObject

internal class Vg3DEnginePointImageFeature(id: UUID, data: JSONObject) : Vg3DEnginePointFeature(id, data) {

    var mName: String = data.optString("name")
    private var mURL: String = data.optString("url")

    /**
     * Runs after the base constructor and property initializers, so mType is set before any toJSON
     * call can read it.
     */
    init {
        mType = Vg3DEngineObjectType.POINT_IMAGE_FEATURE
    }

    override fun toJSON(): JSONObject {
        val result = JSONObject()
        result.put("name", this.mName)
        result.put("url", this.mURL)
        // Safe to read here only because the init block above has assigned the lateinit mType.
        result.put("type", this.mType.name)
        result.put("LOD", this.mLOD)
        result.put("width", this.mWidth)
        result.put("height", this.mHeight)
        result.put("angleInDegrees", this.mAngleInDegrees)
        return result
    }
}
