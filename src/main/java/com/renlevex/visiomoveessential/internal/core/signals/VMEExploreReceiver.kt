package com.renlevex.visiomoveessential.internal.core.signals

/**
 * Defines a VMESignalReceiver
 * interface called after sending signals to move the camera and/or the scene.
 */
internal interface VMEExploreReceiver : VMESignalReceiver {
    /**
     * Receives the resolved view mode, scene and optional camera update to apply.
     */
    fun receiveExploreSignal(signal: VMEExploreSignal)
}
