/*
 * Holds the settings of one animation read from a loosely typed JSON map and rebuilds them as the
 * channel list the engine takes. The constructor copies each value with a default, takes the stop
 * position as a JSON array or a ready position object, and keeps a stop callback if one is stored.
 * toJson then emits one channel entry for each name present in the channels object, in the fixed
 * order position, orientation, alpha, scale.
 */
package com.renlevex.visiomoveessential.internal.vg3dengine.models

import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineLoopModes
import com.renlevex.visiomoveessential.internal.vg3dengine.interfaces.Vg3DEngineStopAnimationCallback

import java.util.UUID

import org.json.JSONArray
import org.json.JSONObject

internal class Vg3DEngineAnimation(data: JSONObject)  {
    var data : JSONObject = data

    /**
     * These four names are both the keys looked up in mChannels and the target names written out;
     * each key's value in mChannels becomes that channel's functor type.
     */
    private val positionTargetName: String = "position"
    private val orientationTargetName: String = "orientation"
    private val alphaTargetName: String = "alpha"
    private val scaleTargetName: String = "scale"

    var mLoopMode : Int
    var mDuration : Double
    var mPitch : Double
    var mHeading : Double
    var mChannels : JSONObject
    var mBase : JSONObject
    var mPhase : JSONObject
    var mOffset : JSONArray
    var mAlpha : Double
    var mScale : Double
    var mName : UUID
    var mStopPosition : Vg3DEnginePosition
    var mCallback : Vg3DEngineStopAnimationCallback? = null

    init {
        mLoopMode = data.optInt("loopMode",Vg3DEngineLoopModes.MSC_NO_LOOP.loopMode)
        mDuration = data.optDouble("duration", 0.0)
        mPitch = data.optDouble("pitch", 0.0)
        mHeading =  data.optDouble("heading", 0.0)
        mChannels = data.optJSONObject("channels") ?: JSONObject()
        mBase = data.optJSONObject("base") ?: JSONObject()
        mPhase = data.optJSONObject("phase") ?: JSONObject()
        mOffset = data.optJSONArray("offset") ?: JSONArray()
        // When alpha is absent the default of -1.0 is kept and written unchanged into the alpha
        // channel if that channel is requested.
        mAlpha =  data.optDouble("alpha", -1.0)
        mScale =  data.optDouble("scale", 0.0)
        // A fresh random id for each instance is emitted as the animation name, so two animations
        // built from the same data still get different names.
        mName = UUID.randomUUID()

        // A JSON array under stopPosition wins over a position object under the same key; with
        // neither, the default position is used.
        val jsonPosition = data.optJSONArray("stopPosition")
        val vg3DEnginePosition = data.opt("stopPosition")
        mStopPosition =  if(jsonPosition != null) {
            Vg3DEnginePosition(jsonPosition)
        } else if (vg3DEnginePosition is Vg3DEnginePosition) {
            vg3DEnginePosition
        } else {
            Vg3DEnginePosition()
        }
        val vg3DEngineCallback = data.opt("callback")
        if( vg3DEngineCallback is Vg3DEngineStopAnimationCallback) {
            mCallback = vg3DEngineCallback
        }
    }

    fun toJson() : JSONObject {
        val jsonArray = JSONArray()
        //Position
        var positionType = mChannels.optString(positionTargetName) ?: ""
        // optString returns an empty string for a missing key, so a channel absent from mChannels
        // is skipped entirely.
        if(positionType.length >0) //if positionType isn't empty
        {
            val positionArray = JSONObject()
            // A sinusoidal channel oscillates around mBase using mOffset and mPhase over 0 to
            // mDuration and is always local; any other type moves cubically to the stop position.
            if( positionType.contentEquals("sinusoidal")) {
                positionArray
                    .put("target", JSONObject().put("local",true).put("name",positionTargetName))
                    .put("functor", JSONObject().put("type",positionType)
                        .put("data",JSONObject()
                            .put("offset", JSONObject().put("type","vec").put("values",mOffset))
                            .put("base",mBase)
                            .put("time",JSONObject().put("start",0.0).put("end",mDuration))
                            .put("phase",mPhase)))

            } else {
                // The target is local only when longitude and latitude are both zero, e.g. a stop
                // position of (0.0, 0.0, 5.0) is sent as local while (1.0, 2.0, 0.0) is not.
                val local = mStopPosition.mLongitude == 0.0 && mStopPosition.mLatitude == 0.0
                positionArray
                    .put("target", JSONObject().put("local",local).put("name",positionTargetName))
                    .put("functor", JSONObject().put("type",positionType)
                        .put("data",JSONObject()
                            .put("to", JSONObject().put("type","vec").put("values",mStopPosition.toJSON()))
                            .put("time",JSONObject().put("start",0.0).put("end",mDuration))
                            .put("cubic", true)))
            }
            jsonArray.put(positionArray)
        }
        //Orientation
        var orientationType = mChannels.optString(orientationTargetName) ?: ""
        if(orientationType.length >0) //if orientationType isn't empty
        {
            val orientationArray = JSONObject()
            // The euler values are heading, pitch, then a fixed 0.0 third angle, all taken from
            // the constructor fields.
            orientationArray
                .put("target", JSONObject().put("local",false).put("name",orientationTargetName))
                .put("functor", JSONObject().put("type",orientationType)
                    .put("data",JSONObject()
                        .put("to", JSONObject().put("type","euler").put("values",JSONArray().put(mHeading).put(mPitch).put(0.0)))
                        .put("time",JSONObject().put("start",0.0).put("end",mDuration))
                        .put("cubic", true)))
            jsonArray.put(orientationArray)
        }
        //Alpha
        orientationType = mChannels.optString(alphaTargetName) ?: ""
        // orientationType is reused here to hold the alpha functor type, and again below for
        // scale.
        if( orientationType.length >0){
            val alphaArray = JSONObject()
            alphaArray
                .put("target", JSONObject().put("local",false).put("name",alphaTargetName))
                .put("functor", JSONObject().put("type",orientationType)
                    .put("data", JSONObject()
                        .put("to", JSONObject().put("type","float").put("values",JSONArray().put(mAlpha)))
                        .put("time",JSONObject().put("start",0.0).put("end",mDuration))
                        .put("cubic", true)))
            jsonArray.put(alphaArray)
        }
        //scale
        orientationType = mChannels.optString(scaleTargetName) ?: ""
        if( orientationType.length >0){
            val scaleArray = JSONObject()
            // mScale goes to all three axes, giving uniform scaling; it is 0.0 when scale was
            // absent from the data.
            scaleArray
                .put("target", JSONObject().put("local",true).put("name",scaleTargetName))
                .put("functor",JSONObject().put("type",orientationType)
                    .put("data",JSONObject()
                    .put("to", JSONObject().put("type","vec").put("values",JSONArray().put(mScale).put(mScale).put(mScale)))
                    .put("time",JSONObject().put("start",0.0).put("end",mDuration))
                    .put("cubic", true)))
            jsonArray.put(scaleArray)
        }
        // mDuration appears here at top level as well as being each channel's end time, alongside
        // the random name.
        val dataJson = JSONObject()
            .put("duration",mDuration)
            .put("channels",jsonArray)
            .put("name", mName.toString())
            .put("loopMode", "NoLoop")
        return dataJson
    }
}
