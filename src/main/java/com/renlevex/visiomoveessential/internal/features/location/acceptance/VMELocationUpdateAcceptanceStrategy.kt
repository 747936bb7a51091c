/*
 * Contract for a location filter: return true to let an update through. Implementations may keep
 * state between calls.
 */
package com.renlevex.visiomoveessential.internal.features.location.acceptance

import com.renlevex.visiomoveessential.models.VMELocation

internal interface VMELocationUpdateAcceptanceStrategy {
    fun accept(pLocation: VMELocation): Boolean
}
