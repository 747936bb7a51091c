/*
 * Describes a camera viewpoint for a POI feature: pitch, heading, roll, a map flag and a position.
 * Missing keys fall back to -55, 180, 0, true and a default position. toJSON writes the same keys
 * the constructor reads, so a serialized viewpoint parses back to the same values.
 */
package com.renlevex.visiomoveessential.internal.vg3dengine.models

import org.json.JSONException
import org.json.JSONObject
import java.util.UUID

internal class Vg3DEngineViewPoint : Vg3DEnginePoiFeature {

    var mPitch: Double

    var mHeading: Double

    private var mRoll: Double

    private var mIsForMap: Boolean
    var mPosition: Vg3DEnginePosition

    internal constructor(id: UUID, data: JSONObject) : super(id) {
        mPitch = data.optDouble("pitch", -55.0)
        mHeading = data.optDouble("heading", 180.0)
        mRoll = data.optDouble("roll", 0.0)
        mIsForMap = data.optBoolean("isForMap", true)
        // A position object already stored under "position" is reused. Otherwise one is built from
        // a JSON array, or a default position is created.
        mPosition = (data.opt("position") as? Vg3DEnginePosition) ?: run {
            val positionjson = data.optJSONArray("position")
            val position: Vg3DEnginePosition
            position = if (positionjson != null) {
                Vg3DEnginePosition(positionjson)
            } else {
                Vg3DEnginePosition()
            }
            position
        }
    }


    @Throws(JSONException::class)
    override fun toJSON(): JSONObject {
        val data = JSONObject()
        data.put("position", mPosition.toJSON())
        data.put("heading", mHeading)
        data.put("pitch", mPitch)
        data.put("roll", mRoll)
        data.put("isForMap", mIsForMap)
        return data
    }
}
