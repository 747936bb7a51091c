package com.renlevex.visiomoveessential.internal.core.signals

/**
 * A [VMESignal] receiver to handle navigation display requests.
 */
internal interface VMENavigationDisplayRequestReceiver : VMESignalReceiver {
    /**
     * Receive a new request to display a route.
     * @param signal The signal containing the navigation object and the VMERouteRequest.
     */
    fun receiveNavigationDisplayRequestSignal(signal: VMENavigationDisplayRequestSignal)

}
