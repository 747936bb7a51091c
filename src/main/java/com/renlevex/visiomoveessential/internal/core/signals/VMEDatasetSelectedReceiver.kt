package com.renlevex.visiomoveessential.internal.core.signals

/**
 * Defines a [VMESignalReceiver] class that will receive [VMEDatasetSelectedSignal].
 */
internal interface VMEDatasetSelectedReceiver : VMESignalReceiver {
    /**
     * Takes no argument because the signal is a singleton object carrying no data.
     */
    fun receiveDatasetSelectedSignal()
}
