package com.renlevex.visiomoveessential.internal.models

import com.renlevex.visiomoveessential.models.VMECameraPitch

/** Type of pitch setter to indicate that the [VMECamera] should use the current pitch. */
class VMECameraPitchCurrent : VMECameraPitch() {

    /**
     * Stateless marker: all instances compare equal and share one hash.
     */
    override fun equals(other: Any?) = other is VMECameraPitchCurrent

    override fun hashCode() = VMECameraPitchCurrent::class.java.hashCode()
}
