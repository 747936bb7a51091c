package com.renlevex.visiomoveessential.internal.core.signals

/**
 * Defines a [VMESignalReceiver] class that will receive [VMEErrorSignal].
 */
internal interface VMEErrorReceiver : VMESignalReceiver {
    /**
     * Receives the error whose description is in signal.mMessage.
     */
    fun receiveErrorSignal(signal: VMEErrorSignal)
}
