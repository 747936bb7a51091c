package com.renlevex.visiomoveessential.internal.models

import com.renlevex.visiomoveessential.internal.utils.VMEConstants
import com.renlevex.visiomoveessential.internal.utils.math.VMEMath
import com.renlevex.visiomoveessential.models.VMECameraPitch

/** This class represents a camera pitch in the map. */
class VMECameraPitchValue(pitch: Double) : VMECameraPitch() {
    var pitch: Double = 0.0


    init {
        this.pitch = pitch
        // Non-finite values fall back to -55.0, then the pitch is clamped to [sLowestPitchValue, sHighestPitchValue]
        this.pitch = if (pitch.isFinite()) { this.pitch } else { -55.0 }
        // Clamping runs after the fallback, so every result is in range; e.g. 10.0 becomes -1.0
        // and -120.0 becomes -89.0.
        this.pitch = if (this.pitch > sHighestPitchValue) { sHighestPitchValue } else { this.pitch }
        this.pitch = if (this.pitch < sLowestPitchValue) { sLowestPitchValue } else { this.pitch }

    }

    override fun equals(other: Any?): Boolean {
        return if (other is VMECameraPitchValue)
                // Pitches within the degree precision tolerance compare equal, not only exact
                // matches.
                VMEMath.compare(this.pitch, other.pitch, VMEConstants.DECIMAL_DEGREES_PRECISION)
        else false
    }

    override fun hashCode() = VMECameraPitchValue::class.java.hashCode()

    companion object {
        // The highest pitch of the camera.
        private const val sHighestPitchValue = -1.0

        // The lowest pitch of the camera.
        private const val sLowestPitchValue = -89.0
    }
}
