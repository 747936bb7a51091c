/*
 * Declares the single callback a component implements to receive VMEPoiInfoSignal deliveries.
 */
package com.renlevex.visiomoveessential.internal.core.signals

internal interface VMEPoiInfoReceiver : VMESignalReceiver {
    fun receivePoiInfoSignal(signal: VMEPoiInfoSignal)
}
