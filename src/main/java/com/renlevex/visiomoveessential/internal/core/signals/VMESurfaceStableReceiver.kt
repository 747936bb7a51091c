/*
 * Declares a callback with no argument, since VMESurfaceStableSignal is a singleton that carries
 * no data.
 */
package com.renlevex.visiomoveessential.internal.core.signals

internal interface VMESurfaceStableReceiver : VMESignalReceiver {
    fun receiveSurfaceStableSignal()
}
