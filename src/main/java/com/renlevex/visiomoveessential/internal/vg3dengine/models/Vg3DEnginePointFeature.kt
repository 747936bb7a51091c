/*
 * Base for a point's visual sub-feature: it reads level of detail, width, height and rotation
 * angle from JSON with zero defaults and writes them back in toJSON. Subclasses supply the type
 * and extra keys.
 */
package com.renlevex.visiomoveessential.internal.vg3dengine.models

import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineObjectType

import java.util.UUID

import org.json.JSONObject

internal open class Vg3DEnginePointFeature(val id: UUID, data: JSONObject) {
    /**
     * lateinit and never assigned here; subclasses set it in init, so reading it on a plain
     * instance throws UninitializedPropertyAccessException.
     */
    lateinit var mType: Vg3DEngineObjectType
    var mID: UUID = id
    var mLOD: Int = data.optInt("lod", 0)
    var mWidth: Double = data.optDouble("width", 0.0)
    var mHeight: Double = data.optDouble("height", 0.0)
    var mAngleInDegrees: Double = data.optDouble("angleInDegrees", 0.0)

    open fun toJSON(): JSONObject {
        val result = JSONObject()
        result.put("LOD", this.mLOD)
        result.put("width", this.mWidth)
        result.put("height", this.mHeight)
        result.put("angleInDegrees", this.mAngleInDegrees)
        return result
    }
}
