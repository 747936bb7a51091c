package com.renlevex.visiomoveessential.models

import com.renlevex.visiomoveessential.internal.utils.VMEConstants
import com.renlevex.visiomoveessential.internal.utils.math.VMEMath

/**
 * A representation of a size of POI in the 3D scene.
 */

class VMEPoiSize @JvmOverloads constructor(
        // Coefficient of scaling
        val scale: Double,
        // Distance between camera and poi to fully apply scale.
        // Give 0 if you want to use default scale. Give a positive number to scale POI.
        val sizeDistance: Double = 0.0
) {


    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else if (other is VMEPoiSize) {
            // Both fields are compared within a tolerance, not exactly, so near-equal sizes are
            // equal.
            if (!VMEMath.compare(sizeDistance, other.sizeDistance, VMEConstants.DECIMAL_DEGREES_PRECISION)) return false
            if (!VMEMath.compare(scale, other.scale, VMEConstants.DECIMAL_DEGREES_PRECISION)) return false
            true
        } else false
    }

    // Equality uses a tolerance, so any per-value hash could split equal sizes; a constant keeps the contract.
    override fun hashCode(): Int {
        return VMEPoiSize::class.java.name.hashCode()
    }

}
