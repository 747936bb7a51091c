package com.renlevex.visiomoveessential.models

import com.renlevex.visiomoveessential.internal.models.VMEPoiOrientationFacing
import com.renlevex.visiomoveessential.internal.models.VMEPoiOrientationFixed
import com.renlevex.visiomoveessential.internal.models.VMEPoiOrientationFlat

/**
 * Specifies different possible orientations when rendering a point of Interest (POI).
 */

open class VMEPoiOrientation protected constructor() {

    /**
     * Facing and flat hand out shared instances. Fixed builds a new one per angle. Only the facing
     * factory is static from Java.
     */
    companion object {

        /**
         * Facing the camera.
         */
        @JvmStatic
        fun newPoiOrientationFacing(): VMEPoiOrientation = VMEPoiOrientationFacing

        /**
         * Oriented with a fixed angle the plane projection.
         */
        fun newPoiOrientationFixed(angle: Float): VMEPoiOrientation = VMEPoiOrientationFixed(angle)

        /**
         * Horizontal to the plane projection.
         */
        fun newPoiOrientationFlat(): VMEPoiOrientation = VMEPoiOrientationFlat
    }
}
