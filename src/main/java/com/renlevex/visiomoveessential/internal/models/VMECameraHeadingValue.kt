package com.renlevex.visiomoveessential.internal.models

import com.renlevex.visiomoveessential.internal.utils.VMEConstants
import com.renlevex.visiomoveessential.internal.utils.math.VMEMath
import com.renlevex.visiomoveessential.models.VMECameraHeading

/** This class represents a camera heading in the map. */
class VMECameraHeadingValue constructor(heading: Double) : VMECameraHeading() {
    var heading: Double = 0.0

    init {
        // Non-finite input is ignored and the heading stays at 0.0.
        if (!(heading.isInfinite() || heading.isNaN())) this.heading = heading
    }

    override fun equals(other: Any?): Boolean {
        return if (other is VMECameraHeadingValue)
                // Headings within the degree precision tolerance compare equal, not only exact
                // matches.
                VMEMath.compare(this.heading, other.heading, VMEConstants.DECIMAL_DEGREES_PRECISION)
        else false
    }

    // Equality is tolerance based, so every instance shares one hash code.
    override fun hashCode() = VMECameraHeadingValue::class.java.hashCode()
}
