/*
 * Base type whose companion factories return one of four internal subclasses: an altitude or
 * radius range with min and max bounds, or a current or default altitude range with no bounds.
 * Callers choose a kind without seeing the concrete classes.
 */
package com.renlevex.visiomoveessential.models

import com.renlevex.visiomoveessential.internal.models.VMECameraDistanceAltitudeRange
import com.renlevex.visiomoveessential.internal.models.VMECameraDistanceCurrentAltitudeRange
import com.renlevex.visiomoveessential.internal.models.VMECameraDistanceDefaultAltitudeRange
import com.renlevex.visiomoveessential.internal.models.VMECameraDistanceRadiusRange

open class VMECameraDistanceRange protected constructor() {
    companion object {
        fun newAltitudeRange(min: Double, max: Double): VMECameraDistanceRange {
            return VMECameraDistanceAltitudeRange(min, max)
        }

        fun newCurrentAltitudeRange(): VMECameraDistanceRange {
            return VMECameraDistanceCurrentAltitudeRange()
        }

        fun newDefaultAltitudeRange(): VMECameraDistanceRange {
            return VMECameraDistanceDefaultAltitudeRange()
        }

        fun newRadiusRange(min: Double, max: Double): VMECameraDistanceRange {
            return VMECameraDistanceRadiusRange(min, max)
        }
    }

    /**
     * Every instance of one class gets the same hash, which stays consistent with the identity
     * equality below.
     */
    override fun hashCode(): Int {
        return this.javaClass.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return this === other
    }
}
