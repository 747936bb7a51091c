package com.renlevex.visiomoveessential.internal.core.signals

/**
 * A [VMESignal] receiver to handle manipulator instance.
 */
internal interface VMEManipulatorReadyReceiver : VMESignalReceiver {
    /**
     * Receive the manipulator.
     * @param[mapManipulator] The current manipulator instance.
     */
    fun receiveManipulatorReadySignal(mapManipulator: VMEManipulatorReadySignal)
}
