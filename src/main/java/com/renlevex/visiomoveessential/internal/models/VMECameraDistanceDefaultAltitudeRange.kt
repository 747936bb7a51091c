/*
 * Value-less marker range for the map engine's default minimum. Any two instances are equal, and
 * each returns the class hash to match.
 */
package com.renlevex.visiomoveessential.internal.models

import com.renlevex.visiomoveessential.models.VMECameraDistanceRange

/**
 * VMECameraDistanceBehavior to use the map engine default minumum.
 */
class VMECameraDistanceDefaultAltitudeRange : VMECameraDistanceRange() {
    override fun equals(other: Any?): Boolean {
        return other is VMECameraDistanceDefaultAltitudeRange
    }

    override fun hashCode(): Int {
        return VMECameraDistanceDefaultAltitudeRange::class.java.hashCode()
    }
}
