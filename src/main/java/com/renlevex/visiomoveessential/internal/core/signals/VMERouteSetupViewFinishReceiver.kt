/*
 * Declares the single callback a component implements to receive VMERouteSetupViewFinishSignal
 * deliveries.
 */
package com.renlevex.visiomoveessential.internal.core.signals

internal interface VMERouteSetupViewFinishReceiver : VMESignalReceiver {
    fun receiveRouteSetupViewFinishSignal(signal: VMERouteSetupViewFinishSignal)
}
