/*
 * Declares the single callback a component implements to receive VMEStateSignal deliveries.
 */
package com.renlevex.visiomoveessential.internal.core.signals

internal interface VMEStateReceiver : VMESignalReceiver {
    fun receiveStateSignal(signal: VMEStateSignal)
}
