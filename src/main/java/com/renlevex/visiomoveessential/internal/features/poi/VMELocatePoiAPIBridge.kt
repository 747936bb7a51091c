/*
 * Runs a search-view request as a round trip over the notification center. showSearchViewWithTitle
 * stores the callback and posts a request tagged with this bridge's UUID, and
 * receiveLocatePoiFinishSignal answers only finish signals carrying that UUID. A matching signal
 * first posts a map request, then reports the chosen POI ID or a cancel to the stored callback and
 * drops it.
 */
package com.renlevex.visiomoveessential.internal.features.poi

import com.renlevex.visiomoveessential.callbacks.VMESearchViewCallback
import com.renlevex.visiomoveessential.internal.core.VMENotificationCenter
import com.renlevex.visiomoveessential.internal.core.signals.VMELocatePoiFinishReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMELocatePoiFinishSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMELocatePoiRequestSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapRequestSignal
import java.util.UUID

internal class VMELocatePoiAPIBridge(
    private val notificationCenter: VMENotificationCenter
) : VMESearchViewInterface, VMELocatePoiFinishReceiver {

    private val uuid: UUID = UUID.randomUUID()

    private var mCallback: VMESearchViewCallback? = null

    init {
        notificationCenter.addObserver(this)
    }

    override fun receiveLocatePoiFinishSignal(signal: VMELocatePoiFinishSignal) {
        // Finish signals addressed to any other receiver ID are ignored.
        if (signal.mReceiverID == uuid) {
            notificationCenter.postAsyncNotification(VMEMapRequestSignal)

            mCallback?.let {
                // A null or empty POI ID is reported as a cancel instead of a selection.
                signal.mPoiID?.takeIf { id -> id.isNotEmpty() }?.let { poID ->
                    it.searchView(poID)
                } ?: run {
                    it.searchViewDidCancel()

                }
                // Cleared so that one request yields at most one callback.
                mCallback = null

            }

        }
    }

    override fun showSearchViewWithTitle(title: String, callback: VMESearchViewCallback?) {
        // A second call made before the finish signal arrives replaces the earlier callback, which
        // is then never called.
        mCallback = callback
        notificationCenter.postAsyncNotification(
            VMELocatePoiRequestSignal(
                uuid,
                title,
                null
            )
        )
    }

}
