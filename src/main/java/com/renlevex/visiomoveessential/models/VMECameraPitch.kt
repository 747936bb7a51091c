/*
 * Base type whose companion factories return the current pitch, the default pitch or a fixed
 * numeric pitch, each as an internal subclass.
 */
package com.renlevex.visiomoveessential.models

import com.renlevex.visiomoveessential.internal.models.VMECameraPitchCurrent
import com.renlevex.visiomoveessential.internal.models.VMECameraPitchDefault
import com.renlevex.visiomoveessential.internal.models.VMECameraPitchValue

open class VMECameraPitch protected constructor() {
    companion object {
        fun newCurrent(): VMECameraPitch {
            return VMECameraPitchCurrent()
        }

        fun newDefaultPitch(): VMECameraPitch {
            return VMECameraPitchDefault()
        }

        fun newPitch(pitch: Double): VMECameraPitch {
            return VMECameraPitchValue(pitch)
        }
    }

    /**
     * The hash depends only on the runtime class, so it never conflicts with the identity equals
     * below.
     */
    override fun hashCode(): Int {
        return this.javaClass.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return this === other
    }
}
