package com.renlevex.visiomoveessential.internal.core.signals

/**
 * A [VMESignal] receiver to handle new POI data position.
 */
internal interface VMEPoiDataPositionReceiver : VMESignalReceiver {
    /**
     * Receive a POI data position.
     * @param poiSignal The signal containing the POI data and position.
     */
    fun receivePoiDataPositionSignal(poiSignal: VMEPoiDataPositionSignal)
}
