/*
 * Lets a location through only when it differs, by equals, from the last one it accepted, and then
 * remembers it as the new reference.
 */
package com.renlevex.visiomoveessential.internal.features.location.acceptance

import com.renlevex.visiomoveessential.models.VMELocation
import com.renlevex.visiomoveessential.models.VMEPosition
import com.renlevex.visiomoveessential.models.VMESceneContext

/**
 * Accepts a new location only if it is different than the previous one
 */
internal class VMELocationUpdateAcceptanceDelta : VMELocationUpdateAcceptanceStrategy {
    /**
     * Only locations that are accepted replace this reference.
     */
    private var mAcceptedLocation = VMELocation(
        VMEPosition(0.0, 0.0, 0.0, VMESceneContext()),
        0.0,
        0.0
    )

    override fun accept(pLocation: VMELocation): Boolean {
        val wasNotEqual = mAcceptedLocation != pLocation
        // A repeated location leaves the reference unchanged, so the same value keeps being
        // rejected until a different one arrives.
        if (wasNotEqual) {
            mAcceptedLocation = pLocation
        }
        return wasNotEqual
    }
}
