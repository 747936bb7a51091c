/*
 * Base type whose companion factories choose the camera heading: keep the current one, use a fixed
 * value, or build one from a POI identifier. Each choice is an internal subclass.
 */
package com.renlevex.visiomoveessential.models

import com.renlevex.visiomoveessential.internal.models.VMECameraHeadingCurrent
import com.renlevex.visiomoveessential.internal.models.VMECameraHeadingPOI
import com.renlevex.visiomoveessential.internal.models.VMECameraHeadingValue

open class VMECameraHeading protected constructor() {
    companion object {
        fun newCurrent(): VMECameraHeading {
            return VMECameraHeadingCurrent()
        }

        fun newHeading(heading: Double): VMECameraHeading {
            return VMECameraHeadingValue(heading)
        }

        fun newPoiID(poiID: String?): VMECameraHeading {
            // A null poiID throws a NullPointerException here through the !! operator.
            return VMECameraHeadingPOI(poiID!!)
        }
    }

    override fun hashCode(): Int {
        return this.javaClass.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return this === other
    }
}
