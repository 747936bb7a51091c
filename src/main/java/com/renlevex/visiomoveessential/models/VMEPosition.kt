/*
 * Holds a latitude, longitude and altitude within a scene, with equality that tolerates small
 * coordinate differences.
 */
package com.renlevex.visiomoveessential.models

import com.renlevex.visiomoveessential.internal.utils.VMEConstants
import com.renlevex.visiomoveessential.internal.utils.math.VMEMath

class VMEPosition(val latitude: Double, val longitude: Double, val altitude: Double, val scene: VMESceneContext) {

    /**
     * Each coordinate must be within VMEConstants.DECIMAL_DEGREES_PRECISION of the other's, as
     * judged by VMEMath.compare, and the scenes must be equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other is VMEPosition) {
            if (!VMEMath.compare(latitude, other.latitude, VMEConstants.DECIMAL_DEGREES_PRECISION)) return false
            if (!VMEMath.compare(longitude, other.longitude, VMEConstants.DECIMAL_DEGREES_PRECISION)) return false
            if (!VMEMath.compare(altitude, other.altitude, VMEConstants.DECIMAL_DEGREES_PRECISION)) return false
            if (scene != other.scene) return false

            return true
        }
        return false
    }

    override fun hashCode(): Int {
        // Coordinates are compared within a tolerance in equals, so only the scene contributes to the hash.
        return scene.hashCode()
    }

    override fun toString(): String {
        // Prints, for example, "VMEPosition{lat=1.0, lon=2.0, alt=0.0, scene=...}", with the
        // scene's own toString at the end.
        return "${VMEPosition::class.java.simpleName}{lat=$latitude, lon=$longitude, alt=$altitude, scene=$scene}"
    }

}
