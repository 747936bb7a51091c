/*
 * Forwards every tracking-mode state signal from the notification center to a single optional
 * listener. Setting a listener replaces the previous one, and removing it stops delivery. Signals
 * that arrive while no listener is set are dropped and are never replayed later.
 */
package com.renlevex.visiomoveessential.internal.features.location

import com.renlevex.visiomoveessential.internal.core.VMENotificationCenter
import com.renlevex.visiomoveessential.internal.core.signals.VMELocationTrackingModeStateReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMELocationTrackingModeStateSignal
import com.renlevex.visiomoveessential.listeners.VMELocationTrackingModeListener

internal class VMELocationTrackingModeListenerMediator(private val notificationCenter: VMENotificationCenter) :
    VMELocationTrackingModeStateReceiver {

    private var mLocationTrackingModeListener: VMELocationTrackingModeListener? = null

    init {
        notificationCenter.addObserver(this)
    }

    override fun receiveLocationTrackingModeStateSignal(signal: VMELocationTrackingModeStateSignal) {
        mLocationTrackingModeListener?.mapDidUpdateLocationTrackingMode(signal.mLocationTrackingMode)
    }

    fun removeLocationTrackingModeListener() {
        mLocationTrackingModeListener = null
    }

    fun setLocationTrackingModeListener(listener: VMELocationTrackingModeListener) {
        mLocationTrackingModeListener = listener
    }
}
