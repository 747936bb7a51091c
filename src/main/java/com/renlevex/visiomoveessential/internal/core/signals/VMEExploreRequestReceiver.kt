/*
 * Lets a signal receiver accept VMEExploreRequestSignal through one callback method.
 */
package com.renlevex.visiomoveessential.internal.core.signals

internal interface VMEExploreRequestReceiver : VMESignalReceiver {
    fun receiveExploreRequestSignal(signal: VMEExploreRequestSignal)
}
