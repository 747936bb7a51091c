/*
 * Connects route requests to the route computer and hands the asynchronous results back to
 * callers. Each computeRoute call forwards the request tagged with this instance's random UUID.
 * The instance registers itself with the notification center at construction, so it receives every
 * compute-route-finish signal and ignores those tagged with another UUID. On success the callback
 * decides whether the route is kept: if it returns true, the route is stored as the future route
 * to display and is also posted to the map when the map view is attached. Exclusion lists go
 * straight to the route computer.
 */
package com.renlevex.visiomoveessential.internal.features.route

import com.renlevex.visiomoveessential.callbacks.VMEComputeRouteCallback
import com.renlevex.visiomoveessential.internal.core.VMENotificationCenter
import com.renlevex.visiomoveessential.internal.core.signals.VMEComputeRouteFinishReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEComputeRouteFinishSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMERouteRequestSignal
import com.renlevex.visiomoveessential.internal.views.subviews.VMEMapViewHolder
import com.renlevex.visiomoveessential.models.VMERouteRequest
import java.util.UUID

internal class VMEComputeRouteAPIBridge(
    private val notificationCenter: VMENotificationCenter,
    private val routeComputer: VMERouteComputer,
    private val mapViewHolder: VMEMapViewHolder
) : VMEComputeRouteInterface,
    VMEComputeRouteFinishReceiver {

    /**
     * Tags each request sent to the route computer so that finish signals, which every registered
     * observer receives, can be matched back to this instance.
     */
    private val uuid: UUID = UUID.randomUUID()

    /**
     * Holds the last route the callback accepted. It is cleared by resetFutureRouteToDisplay and
     * replaced by setFutureRouteToDisplay or by the next accepted result.
     */
    override var futureRouteToDisplay: VMERouteRequestSignal? = null
        private set

    override val modalities: ArrayList<String> = ArrayList()

    override val attributes: ArrayList<String> = ArrayList()

    init {
        // Registering at construction means the instance is already an observer when its first
        // request is forwarded.
        notificationCenter.addObserver(this)
    }

    override fun computeRoute(
        routeRequest: VMERouteRequest,
        callback: VMEComputeRouteCallback
    ) {
        routeComputer.computeRouteRequest(uuid, routeRequest, callback)
    }

    /**
     * Success needs both a non-null route result and a non-null navigation. A null route result
     * reports failure with the signal's error, while a result without navigation calls neither
     * callback method. Signals carrying no callback are ignored.
     */
    override fun receiveComputeRouteFinishSignal(signal: VMEComputeRouteFinishSignal) {
        // Checking signal is for this receiver
        if (signal.mReceiverID == uuid) {
            val callback = signal.mCallback
            val routeResult = signal.mRouteResult
            val routeRequest = signal.mOriginalRouteRequest
            val error = signal.mError
            val vgNavigation = signal.mVgNavigation
            if (callback != null) {
                if (routeResult != null) {
                    if (vgNavigation != null) {
                        // Route has been computed successfully
                        if (callback.computeRouteDidFinish(routeRequest, routeResult)) {
                            // Keep the route for display and send it to the map if attached
                            val routeSignal = VMERouteRequestSignal(
                                routeRequest,
                                routeResult,
                                vgNavigation
                            )
                            futureRouteToDisplay = routeSignal
                            // When the map view is not attached, the route is only stored in
                            // futureRouteToDisplay and no notification is posted.
                            if (mapViewHolder.isAttached()) {
                                notificationCenter.postAsyncNotification(routeSignal)
                            }
                        }
                    }
                } else {
                    callback.computeRouteDidFail(routeRequest, error)
                }
            }
        }
    }

    override fun resetFutureRouteToDisplay() {
        futureRouteToDisplay = null
    }

    override fun setExcludedAttributes(attributes: List<String>) {
        routeComputer.setExcludedAttributes(attributes)
    }

    override fun setExcludedModalities(modalities: List<String>) {
        routeComputer.setExcludedModalities(modalities)
    }

    override fun setFutureRouteToDisplay(futureRoute: VMERouteRequestSignal) {
        futureRouteToDisplay = futureRoute
    }

}
