/*
 * Accepts a location update only when each of the three strategies, frequency, delta and map
 * limits, accepts it.
 */
package com.renlevex.visiomoveessential.internal.features.location.acceptance

import com.renlevex.visiomoveessential.internal.utils.VMEPositionUtils
import com.renlevex.visiomoveessential.models.VMELocation

internal class VMELocationUpdateAcceptance(pPositionUtils: VMEPositionUtils) :
    VMELocationUpdateAcceptanceStrategy {
    private val locationUpdateAcceptanceStrategies = listOf(
        VMELocationUpdateAcceptanceFrequency(),
        VMELocationUpdateAcceptanceDelta(),
        VMELocationUpdateAcceptanceMapLimits(pPositionUtils)
    )

    /**
     * `none` stops at the first strategy that rejects. This makes the order matter for the
     * stateful strategies. If the frequency check rejects, the delta strategy never records the
     * location, and if the delta check rejects, the map limits are not checked.
     */
    override fun accept(pLocation: VMELocation) =
        locationUpdateAcceptanceStrategies.none {
            !it.accept(
                pLocation
            )
        }
}
