package com.renlevex.visiomoveessential.internal.models

import com.renlevex.visiomoveessential.models.VMECameraHeading

/** Type of heading setter to indicate that the [VMECamera] should use the current heading. */
internal class VMECameraHeadingCurrent : VMECameraHeading() {

    /**
     * Instances hold no state, so any two compare equal.
     */
    override fun equals(other: Any?) = other is VMECameraHeadingCurrent
}
