/*
 * Declares the single callback a component implements to receive VMERouteSetupViewRequestSignal
 * deliveries.
 */
package com.renlevex.visiomoveessential.internal.core.signals

internal interface VMERouteSetupViewRequestReceiver : VMESignalReceiver {
    fun receiveRouteSetupViewRequestSignal(signal: VMERouteSetupViewRequestSignal)
}
