/*
 * Pairs a receiver UUID with a non-null VMERouteRequest.
 */
package com.renlevex.visiomoveessential.internal.core.signals

import com.renlevex.visiomoveessential.models.VMERouteRequest
import java.util.UUID

internal class VMERouteSetupViewRequestSignal(
    var mReceiverID: UUID,
    var mRouteRequest: VMERouteRequest
): VMESignal() {

    /**
     * Marks this as a state-machine signal, unlike the VMESignal default.
     */
    override fun isStateMachineSignal(): Boolean {
        return true
    }
}
