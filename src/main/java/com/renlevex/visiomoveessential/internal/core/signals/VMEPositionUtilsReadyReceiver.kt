/*
 * Declares the single callback a component implements to receive VMEPositionUtilsReadySignal
 * deliveries.
 */
package com.renlevex.visiomoveessential.internal.core.signals

internal interface VMEPositionUtilsReadyReceiver : VMESignalReceiver {
    fun receivePositionUtilsReadySignal(signal: VMEPositionUtilsReadySignal)
}
