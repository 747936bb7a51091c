package com.renlevex.visiomoveessential.internal.core.signals

/**
 * A [VMESignal] receiver to handle location data.
 */
internal interface VMELocationDataReceiver : VMESignalReceiver {
    /**
     * Receive a [VMELocationDataSignal] containing location data.
     * @param[signal] The signal containing the location.
     */
    fun receiveLocationDataSignal(signal: VMELocationDataSignal)
}
