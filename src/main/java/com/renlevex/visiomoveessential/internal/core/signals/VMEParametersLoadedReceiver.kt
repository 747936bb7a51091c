package com.renlevex.visiomoveessential.internal.core.signals

/**
 * A [VMESignal] receiver to handle SDK parameters loading from configuration data (app,
 * venue, etc.).
 */
internal interface VMEParametersLoadedReceiver : VMESignalReceiver {
    /**
     * Receive the parameters loaded signal.
     * The configuration (app, venue, etc.) have been loaded.
     * @param parametersLoadedSignal The signal containing the config data.
     */
    fun receiveParametersLoadedSignal(parametersLoadedSignal: VMEParametersLoadedSignal)
}
