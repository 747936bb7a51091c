/*
 * Declares the single callback a component implements to receive VMEPoiDataUpdatedSignal
 * deliveries.
 */
package com.renlevex.visiomoveessential.internal.core.signals

internal interface VMEPoiDataUpdatedReceiver : VMESignalReceiver {
    fun receivePoiDataUpdatedSignal(signal: VMEPoiDataUpdatedSignal)
}
