package com.renlevex.visiomoveessential.internal.core.signals

/**
 * A [VMESignal] receiver to handle position of drag gesture on map.
 */
internal interface VMEMapDragGestureReceiver : VMESignalReceiver {

    /**
     * Receive a map drag gesture.
     *
     * @param signal the gesture position on the map.
     */
    fun receiveMapDragGestureSignal(signal: VMEMapDragGestureSignal)
}
