package com.renlevex.visiomoveessential.internal.core.signals

/**
 * A [VMESignal] receiver to handle position of tap gesture on map.
 */
internal interface VMEMapTapGestureReceiver : VMESignalReceiver {

    /**
     * Receive a map tap gesture.
     *
     * @param signal the gesture position on the map.
     */
    fun receiveMapTapGestureSignal(signal: VMEMapTapGestureSignal)
}
