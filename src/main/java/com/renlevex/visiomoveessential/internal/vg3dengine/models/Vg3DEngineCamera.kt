/*
 * Holds a camera's pitch, heading, fields of view and position read from a JSON map, with fixed
 * defaults for missing keys. It converts to and from a viewpoint, which carries only position,
 * pitch and heading and gets a new random id on each getViewpoint call.
 */
package com.renlevex.visiomoveessential.internal.vg3dengine.models

import java.util.UUID

import org.json.JSONArray
import org.json.JSONObject

internal class Vg3DEngineCamera(data: JSONObject) {

    var mPitch: Double
    var mHeading: Double
    var mFovX: Double
    var mFovY: Double
    var mPosition: Vg3DEnginePosition

    init {
        mPitch = data.optDouble("pitch",-55.0)
        mHeading = data.optDouble("heading",101.0)
        mFovX = data.optDouble("fovX",0.0)
        mFovY = data.optDouble("fovY",0.0)
        val vg3DEnginePosition = data.opt("position")
        // A ready position object under position wins over a JSON array; with neither, the default
        // position is used.
        mPosition = if( vg3DEnginePosition is Vg3DEnginePosition) {
            data.opt("position") as Vg3DEnginePosition
        } else {
            val positionArray: JSONArray? = data.optJSONArray("position")
            if( positionArray != null) {
                Vg3DEnginePosition(positionArray)
            } else {
                Vg3DEnginePosition()
            }
        }
    }

    fun getViewpoint(): Vg3DEngineViewPoint {
        val jsonObject = JSONObject()
        jsonObject.put("position",mPosition)
        jsonObject.put("pitch",mPitch)
        jsonObject.put("heading",mHeading)
        return Vg3DEngineViewPoint(UUID.randomUUID(), jsonObject)
    }

    /**
     * The fields of view are left unchanged.
     */
    fun setViewpoint(viewpoint: Vg3DEngineViewPoint) {
        this.mPosition = viewpoint.mPosition
        this.mPitch = viewpoint.mPitch
        this.mHeading= viewpoint.mHeading
    }

}
