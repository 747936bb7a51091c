/*
 * Models a point label read from JSON: it reads priority, font colour, outline flag and text with
 * org.json defaults and sets its type to POINT_LABEL_FEATURE. toJSON writes these back with the
 * inherited type, LOD, width, height and angle fields.
 */
package com.renlevex.visiomoveessential.internal.vg3dengine.models

import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineObjectType
import java.util.UUID
import org.json.JSONObject

internal class Vg3DEnginePointLabelFeature(id: UUID, data: JSONObject) : Vg3DEnginePointFeature(id, data) {
    /**
     * A missing or unparseable key gives 0, an empty string or false instead of throwing, so
     * construction does not fail on absent fields.
     */
    private var mPriority = data.optInt("priority")
    private var mFontColor = data.optString("fontColor")
    private var mOutlineFont = data.optBoolean("outlineFont")
    private var mText = data.optString("text")

    init {
        mType = Vg3DEngineObjectType.POINT_LABEL_FEATURE
    }

    /**
     * Return the JSONObject representation of the object.
     * @return the JSONObject representation of the object
     */
    override fun toJSON(): JSONObject {
        val result = JSONObject()

        result.put("priority", mPriority)
        result.put("fontColor", mFontColor)
        result.put("outlineFont", mOutlineFont)
        result.put("text", mText)
        result.put("type", mType.name)
        result.put("LOD", mLOD)
        result.put("width", mWidth)
        result.put("height", mHeight)
        result.put("angleInDegrees", mAngleInDegrees)

        return result
    }
}
