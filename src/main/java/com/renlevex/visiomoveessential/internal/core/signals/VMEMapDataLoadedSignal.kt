package com.renlevex.visiomoveessential.internal.core.signals

/**
 * The map data have been loaded.
 */
internal object VMEMapDataLoadedSignal : VMESignal() {
    /**
     * Flags map data loading as a state machine signal; one shared instance.
     */
    override fun isStateMachineSignal() = true
}
