/*
 * Marker range meaning the map engine's current minimum. It carries no values, so every instance
 * equals every other, and all instances share the class hash.
 */
package com.renlevex.visiomoveessential.internal.models

import com.renlevex.visiomoveessential.models.VMECameraDistanceRange

/**
 * VMECameraDistanceBehavior to use the map engine current configured minumum.
 */
class VMECameraDistanceCurrentAltitudeRange : VMECameraDistanceRange() {
    override fun equals(other: Any?): Boolean {
        return other is VMECameraDistanceCurrentAltitudeRange
    }

    override fun hashCode(): Int {
        return VMECameraDistanceCurrentAltitudeRange::class.java.hashCode()
    }
}
