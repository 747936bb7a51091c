package com.renlevex.visiomoveessential.internal.core.signals

/**
 * A [VMESignal] receiver to handle a map request to display a venue.
 */
internal interface VMEMapRequestReceiver : VMESignalReceiver {
    /**
     * Receive the map request signal.
     */
    fun receiveMapRequestSignal()
}
