/*
 * Bundles a route request with an optional result and optional engine navigation; because it is a
 * data class, equality, hashCode and copy use all three properties.
 */
package com.renlevex.visiomoveessential.internal.core.signals

import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEngineNavigation
import com.renlevex.visiomoveessential.models.VMERouteRequest
import com.renlevex.visiomoveessential.models.VMERouteResult

internal data class VMERouteRequestSignal(
    var mRouteRequest: VMERouteRequest,
    var mRouteResult: VMERouteResult?,
    var mVgNavigation: Vg3DEngineNavigation?
) : VMESignal() {

    /**
     * Marks this as a state-machine signal, unlike the VMESignal default.
     */
    override fun isStateMachineSignal(): Boolean {
        return true
    }
}
