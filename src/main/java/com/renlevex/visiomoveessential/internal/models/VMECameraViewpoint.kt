/*
 * Copies an engine viewpoint's position, heading and pitch into mutable fields, compares copies
 * field by field with a 0.01 tolerance, and builds a new engine viewpoint from the current field
 * values.
 */
package com.renlevex.visiomoveessential.internal.models

import com.renlevex.visiomoveessential.internal.utils.math.VMEMath
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePosition
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEngineViewPoint

import java.util.UUID

import org.json.JSONObject

internal class VMECameraViewpoint(viewPoint: Vg3DEngineViewPoint) {

    var mLatitude = viewPoint.mPosition.mLatitude
    var mLongitude = viewPoint.mPosition.mLongitude
    var mAltitude = viewPoint.mPosition.mAltitude
    var mHeading = viewPoint.mHeading
    var mPitch = viewPoint.mPitch

    /**
     * Each of the five fields must pass VMEMath.compare with 0.01; one failing field makes the
     * viewpoints unequal.
     */
    override fun equals(other: Any?): Boolean {

        return other is VMECameraViewpoint &&
            VMEMath.compare(mLatitude, other.mLatitude, 0.01) &&
            VMEMath.compare(mLongitude, other.mLongitude, 0.01) &&
            VMEMath.compare(mAltitude, other.mAltitude, 0.01) &&
            VMEMath.compare(mHeading, other.mHeading, 0.01) &&
            VMEMath.compare(mPitch, other.mPitch, 0.01)
    }

    override fun hashCode(): Int {
        // Equality uses a tolerance and the fields are mutable, so every instance shares one hash
        // code.
        return VMECameraViewpoint::class.java.hashCode()
    }

    fun getViewPoint(): Vg3DEngineViewPoint {
        // Each call builds a new engine viewpoint with its own random UUID and an empty JSON
        // object.
        val viewPoint =  Vg3DEngineViewPoint(UUID.randomUUID(), JSONObject())
        // The arguments go in longitude, latitude, altitude order.
        viewPoint.mPosition = Vg3DEnginePosition(mLongitude, mLatitude, mAltitude)
        viewPoint.mHeading = mHeading
        viewPoint.mPitch = mPitch
        return viewPoint
    }
}
