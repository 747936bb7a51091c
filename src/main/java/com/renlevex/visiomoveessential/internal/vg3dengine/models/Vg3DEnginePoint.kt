/*
 * Describes a placed marker: its position, orientation, scale, anchoring, draw order, visibility
 * and sub-features, each read from a JSONObject in the constructor with a default when the key is
 * missing. toJSON writes them back. Enum keys must hold enum instances, because data.get is cast
 * directly and a string value throws ClassCastException. Position, features, boundingRectangle and
 * visibilityRamp accept either a ready object or a JSONArray fallback.
 */
package com.renlevex.visiomoveessential.internal.vg3dengine.models

import com.renlevex.visiomoveessential.internal.features.overlay.VMELayoutSpecification
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineAltitudeMode
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineAnchorMode
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineOrientation
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineSizePolicy

import java.util.UUID

import org.json.JSONArray
import org.json.JSONObject

internal class Vg3DEnginePoint(var layerName: String, val poiID: String?, id: UUID, data: JSONObject) : Vg3DEnginePoiFeature(id) {

    /**
     * Defaults to the MARKER_OVERLAY z-index order value when the key is absent.
     */
    private var mZIndex: Int = data.optInt("zIndex", VMELayoutSpecification.VMEZIndexOrder.MARKER_OVERLAY.value)
    private var mDrawOnTop: Boolean = data.optBoolean("drawOnTop", false)
    /**
     * optInt without a fallback gives 0 for a missing key.
     */
    private var mZIndexManeuver: Int = data.optInt("zIndexManeuver")
    var mGeometryConstantSizeDistance: Double = data.optDouble("geometryConstantSizeDistance", 700.0)
    var mHeading: Double = data.optDouble("heading", 0.0)
    var mPitch: Double = data.optDouble("pitch", 0.0)
    var mRoll: Double = data.optDouble("roll", 0.0)
    var mForceFrontFace: Boolean = data.optBoolean("forceFrontFace", false)
    var mScale: Double = data.optDouble("scale", 1.0)
    /**
     * data.has guards only absence; a present value that is not a Vg3DEngineAltitudeMode instance
     * throws here, and the same holds for the next five enum fields.
     */
    var mAltitudeMode: Vg3DEngineAltitudeMode = if (data.has("altitudeMode")) data.get("altitudeMode") as Vg3DEngineAltitudeMode else Vg3DEngineAltitudeMode.ABSOLUTE
    var mAnchorMode: Vg3DEngineAnchorMode = if (data.has("anchorMode")) data.get("anchorMode") as Vg3DEngineAnchorMode else Vg3DEngineAnchorMode.BOTTOM
    var mHeadingOrientationType: Vg3DEngineOrientation = if (data.has("headingConstraint")) data.get("headingConstraint") as Vg3DEngineOrientation else Vg3DEngineOrientation.CAMERA_FACING
    var mPitchOrientationType: Vg3DEngineOrientation = if (data.has("pitchConstraint")) data.get("pitchConstraint") as Vg3DEngineOrientation else Vg3DEngineOrientation.CAMERA_FACING
    var mRollOrientationType: Vg3DEngineOrientation = if (data.has("rollConstraint")) data.get("rollConstraint") as Vg3DEngineOrientation else Vg3DEngineOrientation.FIXED_MODULO_180_DEGREES
    private var mSizePolicy: Vg3DEngineSizePolicy = if (data.has("sizePolicy")) data.get("sizePolicy") as Vg3DEngineSizePolicy else Vg3DEngineSizePolicy.CONSTANT_SCALE
    /**
     * Resolution order: a Vg3DEnginePosition object stored under the key, then a JSONArray passed
     * to Vg3DEnginePosition(JSONArray), then a default Vg3DEnginePosition().
     */
    var mPosition: Vg3DEnginePosition = data.opt("position") as? Vg3DEnginePosition ?: data.optJSONArray("position")?.let { Vg3DEnginePosition(it) } ?: Vg3DEnginePosition()
    /**
     * A non-ArrayList value falls through to the JSONArray path, where only elements that are
     * already Vg3DEnginePointFeature objects are kept; plain JSON objects in the array are
     * dropped.
     */
    var mFeatures: ArrayList<Vg3DEnginePointFeature> = data.opt("features") as? ArrayList<Vg3DEnginePointFeature> ?: data.optJSONArray("features").let {
        if (it != null) {
            ArrayList<Vg3DEnginePointFeature>().apply {
                for (i in 0 until it.length()) {
                    val object_ = it.get(i)
                    if (object_ is Vg3DEnginePointFeature)
                        add(object_)
                }
            }
        } else {
            ArrayList()
        }
    }
    /**
     * In the JSONArray path only Double elements survive, so a value held as Integer, such as -1
     * parsed from text, is skipped: [-1, 1.5] yields [1.5]. With no key at all the default is
     * [-1.0, 1.0].
     */
    var mBoundingRectangle: ArrayList<Double> = data.opt("boundingRectangle") as? ArrayList<Double> ?: data.optJSONArray("boundingRectangle").let {
        if (it != null) {
            ArrayList<Double>().apply {
                for (i in 0 until it.length()) {
                    val object_ = it.get(i)
                    if (object_ is Double)
                        add(object_)
                }
            }
        } else {
            arrayListOf(-1.0, 1.0)
        }
    }
    /**
     * Same Double-only filtering as boundingRectangle; the default when the key is missing is the
     * four values 2.0, 5.0, 3000.0 and 5000.0.
     */
    var mVisibilityRamp: ArrayList<Double> = data.opt("visibilityRamp") as? ArrayList<Double> ?: data.optJSONArray("visibilityRamp").let {
        if (it != null) {
            ArrayList<Double>().apply {
                for (i in 0 until it.length()) {
                    val object_ = it.get(i)
                    if (object_ is Double)
                        add(object_)
                }
            }
        } else {
            arrayListOf(2.0, 5.0, 3000.0, 5000.0)
        }
    }

    /**
     * Writes the full marker state, with each sub-feature serialized through its own toJSON.
     */
    override fun toJSON(): JSONObject {
        val result = JSONObject()
        result.put("id", this.id)
        val features = JSONArray()
        this.mFeatures.forEach {
            features.put(it.toJSON())
        }
        result.put("features", features)
        result.put("position", this.mPosition.toJSON())
        // Enum values are put as objects rather than names, matching the casts the constructor
        // applies to the same keys.
        result.put("altitudeMode", this.mAltitudeMode)
        result.put("anchorMode", this.mAnchorMode)
        result.put("geometryConstantSizeDistance", this.mGeometryConstantSizeDistance)
        result.put("heading", this.mHeading)
        result.put("pitch", this.mPitch)
        result.put("roll", this.mRoll)
        result.put("forceFrontFace", this.mForceFrontFace)
        result.put("headingConstraint", this.mHeadingOrientationType)
        result.put("pitchConstraint", this.mPitchOrientationType)
        result.put("rollConstraint", this.mRollOrientationType)
        result.put("sizePolicy", this.mSizePolicy)
        result.put("scale", this.mScale)
        result.put("boundingRectangle", this.mBoundingRectangle)
        result.put("visibilityRamp", this.mVisibilityRamp)
        result.put("zIndex", mZIndex)
        result.put("drawOnTop", this.mDrawOnTop)
        result.put("zIndexManeuver", this.mZIndexManeuver)
        return result
    }
}
