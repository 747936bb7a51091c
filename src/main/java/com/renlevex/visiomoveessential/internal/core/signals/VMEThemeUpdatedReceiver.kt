/*
 * Declares a callback with no argument, since VMEThemeUpdatedSignal carries no data.
 */
package com.renlevex.visiomoveessential.internal.core.signals

internal interface VMEThemeUpdatedReceiver : VMESignalReceiver {
    fun receiveThemeUpdatedSignal()
}
