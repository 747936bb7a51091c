/*
 * Declares the single callback a component implements to receive VMERouteRequestSignal deliveries.
 */
package com.renlevex.visiomoveessential.internal.core.signals

internal interface VMERouteRequestReceiver : VMESignalReceiver {
    fun receiveRouteRequestSignal(signal: VMERouteRequestSignal)
}
