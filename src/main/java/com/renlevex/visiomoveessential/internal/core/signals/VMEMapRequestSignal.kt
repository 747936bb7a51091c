package com.renlevex.visiomoveessential.internal.core.signals

/**
 * A request to display the map.
 */
internal object VMEMapRequestSignal : VMESignal() {
    /**
     * Flags this shared map request instance as a state machine signal.
     */
    override fun isStateMachineSignal() = true
}
