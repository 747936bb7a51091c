package com.renlevex.visiomoveessential.internal.models

import com.renlevex.visiomoveessential.internal.utils.VMEConstants
import com.renlevex.visiomoveessential.internal.utils.math.VMEMath
import com.renlevex.visiomoveessential.models.VMECameraDistanceRange

/** Camera Distance taking altitude as reference  */
class VMECameraDistanceAltitudeRange(
    /** Camera min altitude  */
    var minAltitude: Double,
    /** Camera max altitude  */
    var maxAltitude: Double
) : VMECameraDistanceRange() {
    /**
     * Non-finite bounds are replaced, min with 0.0 and max with 100.0; for example (NaN,
     * +Infinity) becomes (0.0, 100.0).
     */
    init {
        if (minAltitude.isInfinite() || minAltitude.isNaN()) {
            minAltitude = 0.0
        }
        if (maxAltitude.isInfinite() || maxAltitude.isNaN()) {
            maxAltitude = 100.0
        }
    }

    /**
     * Two ranges are equal when both bounds match within DECIMAL_DEGREES_PRECISION.
     */
    override fun equals(other: Any?): Boolean {
        return (other is VMECameraDistanceAltitudeRange
                && VMEMath.compare(maxAltitude, other.maxAltitude, VMEConstants.DECIMAL_DEGREES_PRECISION)
                && VMEMath.compare(minAltitude, other.minAltitude, VMEConstants.DECIMAL_DEGREES_PRECISION))
    }

    override fun hashCode(): Int {
        // Bounds are compared within a tolerance, so only the type contributes to the hash.
        return VMECameraDistanceAltitudeRange::class.java.hashCode()
    }
}
