/*
 * Declares the single callback a component implements to receive VMESafeAreaSignal deliveries.
 */
package com.renlevex.visiomoveessential.internal.core.signals

internal interface VMESafeAreaReceiver : VMESignalReceiver {
    fun receiveSafeAreaSignal(signal: VMESafeAreaSignal)
}
