/*
 * Lets a location through only if its position can be converted and the converted position lies
 * within the map limits.
 */
package com.renlevex.visiomoveessential.internal.features.location.acceptance

import com.renlevex.visiomoveessential.internal.utils.VMEPositionUtils
import com.renlevex.visiomoveessential.models.VMELocation

/**
 * Accepts a new location only if it is within the map limits
 */
internal class VMELocationUpdateAcceptanceMapLimits(mPositionUtils: VMEPositionUtils) :
    VMELocationUpdateAcceptanceStrategy {

    var mPositionUtils: VMEPositionUtils

    init {
        this.mPositionUtils = mPositionUtils
    }

    override fun accept(pLocation: VMELocation): Boolean {
        val convertedPosition =
            mPositionUtils.convertVMEPosition(pLocation.position)
        // A null conversion is rejected, and the short-circuit means the limits check never
        // receives null.
        return convertedPosition != null && mPositionUtils.isPositionWithinMapLimits(
            convertedPosition
        )
    }
}
