/*
 * Forwards scene updates and tap signals from the notification center to an optional map listener.
 * It registers itself when constructed, and while no listener is set both kinds of signal are
 * dropped.
 */
package com.renlevex.visiomoveessential.internal.core

import com.renlevex.visiomoveessential.internal.core.signals.VMEExploreReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEExploreSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapTapGestureReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapTapGestureSignal
import com.renlevex.visiomoveessential.listeners.VMEMapListener

internal class VMEMapListenerMediator(notificationCenter: VMENotificationCenter) : VMEExploreReceiver,
    VMEMapTapGestureReceiver {

    /**
     * Only one listener is held; setMapListener replaces it and removeMapListener clears it.
     */
    private var mMapListener: VMEMapListener? = null

    init {
        notificationCenter.addObserver(this)
    }

    fun setMapListener(listener: VMEMapListener) {
        this.mMapListener = listener
    }

    fun removeMapListener() {
        this.mMapListener = null
    }

    // VMEExploreReceiver

    override fun receiveExploreSignal(signal: VMEExploreSignal) {
        mMapListener?.let {
            // Passes the scene and view mode unchanged from the explore signal.
            it.mapSceneDidUpdate(signal.mScene, signal.mViewMode)
        }
    }

    // VMEMapTapGestureReceiver

    override fun receiveMapTapGestureSignal(signal: VMEMapTapGestureSignal) {
        mMapListener?.let {
            // The position may be null when the tap was processed before the venue layout was
            // loaded.
            it.mapDidReceiveTapGesture(signal.mPosition)
        }
    }
}
