/*
 * Answers geometric questions by building JSON queries for Vg3DEngineController, which runs them
 * against the venue handle or the view handle and returns JSON. Each method reads the fields it
 * needs from the reply and falls back to zero or default values when they are missing, too short
 * or NaN. Positions come back as arrays ordered longitude, latitude, altitude. computeHeadingAngle
 * chains two queries, feeding the first reply into the second.
 */
package com.renlevex.visiomoveessential.internal.vg3dengine.managers

import com.renlevex.visiomoveessential.internal.vg3dengine.Vg3DEngineController
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePolygon
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePosition
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEngineViewPoint
import org.json.JSONArray
import org.json.JSONObject

internal class Vg3DEnginePositionManager(
    val mVg3DEngineController: Vg3DEngineController
) {
    // Compute offset position from a view point by taking in account the distance.
    fun offsetPosition(viewpoint: Vg3DEngineViewPoint, distance: Double): Vg3DEnginePosition {
        // The viewpoint's heading and pitch set the direction in degrees, and distance sets the
        // length in meters.
        val position = viewpoint.mPosition

        val jsonData = JSONObject()
        jsonData.put("query", "offsetPosition")
        jsonData.put("position", position.toJSON())
        jsonData.put("headingInDegrees", viewpoint.mHeading)
        jsonData.put("pitchInDegrees", viewpoint.mPitch)
        jsonData.put("distanceInMeters", distance)
        val intersectPositionResult = mVg3DEngineController.computeWithVenueHandle(jsonData)

        // Stays at 0,0,0 unless the reply has a position array of at least three elements.
        val offsetPosition = Vg3DEnginePosition(0.0, 0.0, 0.0)
        (intersectPositionResult.optJSONArray("position"))?.let { data ->
            if (data.length() > 2) {
                offsetPosition.mLongitude = data.get(0) as Double
                offsetPosition.mLatitude = data.get(1) as Double
                offsetPosition.mAltitude = data.get(2) as Double
            }
        }
        return offsetPosition
    }

    // Compute geographic coordinate of screen point.
    fun pickGeographicPoint(xInPixel: Double, yInPixel: Double): Vg3DEnginePosition {
        // Returned with its default values when the engine reports no focus point or a short
        // array.
        val position = Vg3DEnginePosition()

        val jsonData = JSONObject()
        jsonData.put("query", "getCameraFocusPoint")
        jsonData.put("x", xInPixel)
        jsonData.put("y", yInPixel)
        // Pixel coordinates are resolved against the view handle; the other queries here use the
        // venue handle.
        val focusPositionResult = mVg3DEngineController.computeWithViewHandle(jsonData)

        if (focusPositionResult.optBoolean("hasFocusPoint")) {
            (focusPositionResult.optJSONArray("focusPoint"))?.let { pointResult ->
                if (pointResult.length() > 2) {
                    position.mLongitude = pointResult.get(0) as Double
                    position.mLatitude = pointResult.get(1) as Double
                    position.mAltitude = pointResult.get(2) as Double
                }
            }
        }
        return position
    }

    fun computeDistance(posA: Vg3DEnginePosition, posB: Vg3DEnginePosition): Double {
        val jsonPosData = JSONObject()
        jsonPosData.put("query", "computeDistance")
        jsonPosData.put("from", posA.toJSON())
        jsonPosData.put("to", posB.toJSON())
        // A missing, non-Double or NaN distance gives 0.0, the same result as for two equal
        // positions.
        val computeResult = mVg3DEngineController.computeWithVenueHandle(jsonPosData)
        (computeResult.opt("distance") as? Double)?.let { distance ->
            if (!distance.isNaN()) {
                return distance
            }
        }

        // Default value.
        return 0.0
    }

    /**
     * Derives a reference point 1 meter from the pivot at heading 0 and pitch 0, then asks for the
     * angle at the pivot between that point and posB; if either query fails the result is 0.0.
     */
    fun computeHeadingAngle(posPivot: Vg3DEnginePosition, posB: Vg3DEnginePosition): Double {
        val jsonData = JSONObject()
        jsonData.put("query", "offsetPosition")
        jsonData.put("position", posPivot.toJSON())
        jsonData.put("headingInDegrees", 0)
        jsonData.put("pitchInDegrees", 0)
        jsonData.put("distanceInMeters", 1)
        val offsetResult = mVg3DEngineController.computeWithVenueHandle(jsonData)

        val posA = Vg3DEnginePosition(0.0, 0.0, 0.0)
        (offsetResult.optJSONArray("position"))?.let { data ->
            if (data.length() > 2) {
                posA.mLongitude = data[0] as Double
                posA.mLatitude = data[1] as Double
                posA.mAltitude = data[2] as Double

                // Compute heading angle in degrees
                val jsonPositionData = JSONObject()
                jsonPositionData.put("query", "computeHeadingAngle")
                jsonPositionData.put("posPivot", posPivot.toJSON())
                jsonPositionData.put("pos1", posA.toJSON())
                jsonPositionData.put("pos2", posB.toJSON())
                val headingResult = mVg3DEngineController.computeWithVenueHandle(jsonPositionData)

                // optDouble returns NaN for a missing key, which the check below turns into the
                // 0.0 default.
                val angle = headingResult.optDouble("headingAngleInDegrees")
                if (!angle.isNaN()) {
                    return angle
                }
            }
        }

        // Default value.
        return 0.0
    }

    fun isInside2D(position: Vg3DEnginePosition, polygons: ArrayList<Vg3DEnginePolygon>): JSONArray {
        // Passes straight through; the returned array is whatever the controller builds.
        return mVg3DEngineController.isInside2D(position, polygons)
    }
}
