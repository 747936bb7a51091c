package com.renlevex.visiomoveessential.internal.core.signals

/**
 * Defines a VMESignalReceiver
 * interface called to locate a poi.
 *
 */
internal interface VMELocatePoiFinishReceiver : VMESignalReceiver {
    /**
     * Receives the located POI; the receiver ID and POI ID may be null.
     */
    fun receiveLocatePoiFinishSignal(signal: VMELocatePoiFinishSignal)
}
