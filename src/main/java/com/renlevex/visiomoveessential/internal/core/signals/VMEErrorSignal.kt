package com.renlevex.visiomoveessential.internal.core.signals

/**
 * Defines the [VMESignal] for state machine synchronization triggered when an error was
 * generated.
 *
 * @property mMessage The description of the error.
 */
internal data class VMEErrorSignal(
    val mMessage: String,
) : VMESignal() {
    /**
     * Always true; two error signals with the same message are equal.
     */
    override fun isStateMachineSignal(): Boolean {
        return true
    }
}
