package com.renlevex.visiomoveessential.internal.core.signals

/**
 * Defines the [VMESignal] for state machine synchronization triggered when the dataset is
 * initialized and ready to use.
 */
internal object VMEDatasetSelectedSignal : VMESignal() {
    /**
     * Always true; every dataset-selected signal is this one shared instance.
     */
    override fun isStateMachineSignal(): Boolean {
        return true
    }
}
