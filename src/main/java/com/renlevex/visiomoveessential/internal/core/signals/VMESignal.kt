package com.renlevex.visiomoveessential.internal.core.signals

/**
 * This class represents an internal event used for communication between components.
 *
 * A VMESignal instance can be sent and received by objects implementing the [VMESignalReceiver] interface.
 *
 */
internal sealed class VMESignal {

    /**
     * Defaults to false; subclasses override it to mark state machine signals.
     */
    open fun isStateMachineSignal() : Boolean {
        return false
    }
}
