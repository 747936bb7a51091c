package com.renlevex.visiomoveessential.internal.core.signals

/**
 * Defines a VMESignalReceiver
 * interface called to compute a route.
 *
 */
internal interface VMEComputeRouteFinishReceiver : VMESignalReceiver {
    /**
     * Receives a computed route result, or an error message in place of it.
     */
    fun receiveComputeRouteFinishSignal(signal: VMEComputeRouteFinishSignal)
}
