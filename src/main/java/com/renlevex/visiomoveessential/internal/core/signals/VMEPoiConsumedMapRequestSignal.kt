package com.renlevex.visiomoveessential.internal.core.signals

/**
 * A map request consumed by a POI.
 */
internal object VMEPoiConsumedMapRequestSignal : VMESignal() {
    /**
     * Flags this shared POI-consumed map request as a state machine signal.
     */
    override fun isStateMachineSignal() = true
}
