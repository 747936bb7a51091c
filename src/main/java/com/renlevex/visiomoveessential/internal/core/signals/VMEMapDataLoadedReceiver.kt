package com.renlevex.visiomoveessential.internal.core.signals

/**
 * A [VMESignal] receiver to handle map data loading.
 */
internal interface VMEMapDataLoadedReceiver : VMESignalReceiver {
    /**
     * Receive the map data loaded signal.
     */
    fun receiveMapDataLoadedSignal()
}
