package com.renlevex.visiomoveessential.internal.core.signals

/**
 * This interface must be implemented by the objects receiving and processing VMESignal instances.
 *
 */
internal interface VMESignalReceiver {
}
