/*
 * Carries a mutable POI identifier paired with a VMEPosition.
 */
package com.renlevex.visiomoveessential.internal.core.signals

import com.renlevex.visiomoveessential.models.VMEPosition

internal class VMEPoiInfoSignal (var mPoiID: String, var mPosition: VMEPosition) : VMESignal() {
    /**
     * Returns true, overriding the VMESignal default of false.
     */
    override fun isStateMachineSignal(): Boolean {
        return true
    }
}
