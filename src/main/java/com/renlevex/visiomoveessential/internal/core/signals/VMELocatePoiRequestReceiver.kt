package com.renlevex.visiomoveessential.internal.core.signals

/**
 * Defines a VMESignalReceiver
 * interface called to locate a poi.
 *
 */
internal interface VMELocatePoiRequestReceiver : VMESignalReceiver {
    /**
     * Receives a request to locate a POI.
     */
    fun receiveLocatePoiRequestSignal(signal: VMELocatePoiRequestSignal)
}
