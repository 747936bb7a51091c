package com.renlevex.visiomoveessential.internal.core.signals

/**
 * Defines a [VMESignalReceiver] class that will receive [VMEBundleReadySignal].
 */
internal interface VMEBundleReadyReceiver : VMESignalReceiver {
    /**
     * Called with the manifest, descriptor and ID of a bundle ready for use.
     */
    fun receiveBundleReadySignal(signal: VMEBundleReadySignal)
}
