package com.renlevex.visiomoveessential.internal.models

import com.renlevex.visiomoveessential.internal.utils.VMEConstants
import com.renlevex.visiomoveessential.internal.utils.math.VMEMath
import com.renlevex.visiomoveessential.models.VMECameraDistanceRange

/** Camera Distance taking radius as reference  */
class VMECameraDistanceRadiusRange(
    /** Camera min radius  */
    var minRadius: Double,
    /** Camera max radius  */
    var maxRadius: Double
) : VMECameraDistanceRange() {
    /**
     * Non-finite radii are replaced, min with 0.0 and max with 100.0; for example (-Infinity, NaN)
     * becomes (0.0, 100.0).
     */
    init {
        if (minRadius.isInfinite() || minRadius.isNaN()) {
            minRadius = 0.0
        }
        if (maxRadius.isInfinite() || maxRadius.isNaN()) {
            maxRadius = 100.0
        }
    }

    /**
     * Two ranges are equal when both radii match within DECIMAL_DEGREES_PRECISION.
     */
    override fun equals(other: Any?): Boolean {
        return (other is VMECameraDistanceRadiusRange
                && VMEMath.compare(maxRadius, other.maxRadius, VMEConstants.DECIMAL_DEGREES_PRECISION)
                && VMEMath.compare(minRadius, other.minRadius, VMEConstants.DECIMAL_DEGREES_PRECISION))
    }

    override fun hashCode(): Int {
        // Radii are compared within a tolerance in equals, so they cannot feed the hash.
        return VMECameraDistanceRadiusRange::class.java.hashCode()
    }
}
