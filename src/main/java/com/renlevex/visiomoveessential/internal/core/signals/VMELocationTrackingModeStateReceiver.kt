package com.renlevex.visiomoveessential.internal.core.signals

/**
 * A [VMESignal] receiver to handle location tracking mode state.
 */
internal interface VMELocationTrackingModeStateReceiver : VMESignalReceiver {
    /**
     * Receive a [VMELocationTrackingModeStateSignal] containing the current tracking mode.
     * @param[signal] The signal containing the current tracking mode.
     */
    fun receiveLocationTrackingModeStateSignal(signal: VMELocationTrackingModeStateSignal)
}
