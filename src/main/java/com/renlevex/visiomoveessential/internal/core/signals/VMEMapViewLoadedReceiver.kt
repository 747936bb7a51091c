package com.renlevex.visiomoveessential.internal.core.signals

/**
 * A [VMESignal] receiver to handle map's view loading.
 */
internal interface VMEMapViewLoadedReceiver : VMESignalReceiver {
    /**
     * Receive the map loaded signal.
     * The map's view is loaded.
     * @param mapSignal The signal containing the map's overlay container.
     */
    fun receiveMapViewLoadedSignal(mapSignal: VMEMapViewLoadedSignal)
}
