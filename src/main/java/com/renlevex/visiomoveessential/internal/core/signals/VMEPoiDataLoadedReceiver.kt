package com.renlevex.visiomoveessential.internal.core.signals

/**
 * A [VMESignal] receiver to handle POI data loading.
 */
internal interface VMEPoiDataLoadedReceiver : VMESignalReceiver {
    /**
     * Receive the POI data loaded signal.
     * The POI data have been loaded.
     * @param signal The signal containing the POI data persistence managers.
     */
    fun receivePoiDataLoadedSignal(signal: VMEPoiDataLoadedSignal)
}
