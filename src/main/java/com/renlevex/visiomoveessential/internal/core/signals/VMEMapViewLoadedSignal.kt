package com.renlevex.visiomoveessential.internal.core.signals

import android.widget.FrameLayout

/**
 * Map's view is loaded.
 *
 * @property mOverlayContainer the overlay [FrameLayout] of the map's view.
 */
internal class VMEMapViewLoadedSignal(var mOverlayContainer: FrameLayout) : VMESignal() {
    /**
     * Flags the loading of the map's view as a state machine signal.
     */
    override fun isStateMachineSignal() = true
}
