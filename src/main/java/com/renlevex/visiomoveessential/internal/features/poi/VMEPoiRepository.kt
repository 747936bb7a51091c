/*
 * Turns a POI selection into either a listener callback or a notification. The POI must exist and
 * must have a position, taken from the caller or else looked up. If the single registered
 * listener's mapDidSelectPoi returns true, a consumed signal is posted. Otherwise, or when no
 * listener is set, an info signal carries the ID and position.
 */
package com.renlevex.visiomoveessential.internal.features.poi

import com.renlevex.visiomoveessential.internal.core.VMENotificationCenter
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiConsumedMapRequestSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiInfoSignal
import com.renlevex.visiomoveessential.listeners.VMEPoiListener
import com.renlevex.visiomoveessential.models.VMEPosition

internal class VMEPoiRepository(
    private val notificationCenter: VMENotificationCenter,
    private val poiInterface: VMEPoiInterface
) {

    private var mPoiListener: VMEPoiListener? = null

    fun onPoiSelected(poiId: String, position: VMEPosition? = null) {
        poiInterface.getPoi(poiId)?.let {
            val poiPosition = position ?: poiInterface.getPoiPosition(poiId)
            // With no position from either source, the selection is dropped without any signal.
            poiPosition?.let {
                val consumed = mPoiListener?.mapDidSelectPoi(poiId, it) ?: false
                if (consumed) {
                    notificationCenter.postAsyncNotification(VMEPoiConsumedMapRequestSignal)
                } else {
                    notificationCenter.postAsyncNotification(VMEPoiInfoSignal(poiId, it))
                }
            }
        }
    }


    fun setPoiListener(listener: VMEPoiListener) {
        mPoiListener = listener
    }

    fun removePoiListener() {
        mPoiListener = null
    }
}
