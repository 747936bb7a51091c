/*
 * Marker pitch setter: any two instances are equal and share one hash code.
 */
package com.renlevex.visiomoveessential.internal.models

import com.renlevex.visiomoveessential.models.VMECameraPitch

class VMECameraPitchDefault : VMECameraPitch() {
    override fun equals(other: Any?) = other is VMECameraPitchDefault

    override fun hashCode() = VMECameraPitchDefault::class.java.hashCode()
}
