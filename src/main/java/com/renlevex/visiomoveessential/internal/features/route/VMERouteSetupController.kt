/*
 * Starts route setup on behalf of a caller ID and hands the outcome to the POI info view. When a
 * location is known and the request has no origin, the location becomes the origin and the route
 * is computed directly. Otherwise, or when that computation returns no result, a setup view
 * request signal is posted so the route can be set up in a view. Finish signals are matched
 * against this controller's own UUID. The stored caller ID is passed on, and since only the latest
 * one is kept, a new request before the first finishes redirects the answer.
 */
package com.renlevex.visiomoveessential.internal.features.route

import com.renlevex.visiomoveessential.internal.core.VMENotificationCenter
import com.renlevex.visiomoveessential.internal.core.signals.VMEComputeRouteFinishReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEComputeRouteFinishSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMELocationDataReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMELocationDataSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMERouteSetupViewFinishReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMERouteSetupViewFinishSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMERouteSetupViewRequestSignal
import com.renlevex.visiomoveessential.internal.views.VMEPoiInfoView
import com.renlevex.visiomoveessential.models.VMELocation
import com.renlevex.visiomoveessential.models.VMERouteRequest
import java.util.UUID

@SuppressWarnings("TooManyFunctions")
internal class VMERouteSetupController(
  private val notificationCenter: VMENotificationCenter,
  private val routeComputer: VMERouteComputer,
  private val poiInfoView: VMEPoiInfoView,
) : VMEComputeRouteFinishReceiver,
  VMELocationDataReceiver,
  VMERouteSetupViewFinishReceiver {
  private var mLocation: VMELocation? = null
  private val uuid = UUID.randomUUID()

  /**
   * Caller ID of the most recent onRouteSetupRequest, echoed back in onRouteSetupFinish.
   */
  private var mReceiverID: UUID? = null

  init {
    notificationCenter.addObserver(this)
  }

  fun onRouteSetupRequest(
    receiverID: UUID,
    routeRequest: VMERouteRequest,
  ) {
    mReceiverID = receiverID
    // A request that already has an origin always goes to the setup view, even when a location is
    // known.
    if (mLocation != null && routeRequest.origin == null) {
      routeRequest.origin = mLocation!!.position
      routeComputer.computeRouteRequest(uuid, routeRequest, null)
    } else {
      val signal = VMERouteSetupViewRequestSignal(uuid, routeRequest)
      notificationCenter.postAsyncNotification(signal)
    }
  }

  /**
   * A missing result falls back to the setup view with the original request instead of reporting
   * failure.
   */
  override fun receiveComputeRouteFinishSignal(signal: VMEComputeRouteFinishSignal) {
    if (signal.mReceiverID == uuid) {
      if (signal.mRouteResult != null) {
        poiInfoView.onRouteSetupFinish(
          mReceiverID!!,
          signal.mVgNavigation,
          signal.mOriginalRouteRequest,
          signal.mRouteResult,
        )
      } else {
        val postSignal = VMERouteSetupViewRequestSignal(uuid, signal.mOriginalRouteRequest)
        notificationCenter.postAsyncNotification(postSignal)
      }
    }
  }

  override fun receiveLocationDataSignal(signal: VMELocationDataSignal) {
    mLocation = signal.mLocation
  }

  /**
   * The view's result is forwarded only if a setup request has stored a caller ID.
   */
  override fun receiveRouteSetupViewFinishSignal(signal: VMERouteSetupViewFinishSignal) {
    if (signal.mReceiverID == uuid) {
      mReceiverID?.let {
        poiInfoView.onRouteSetupFinish(
          it,
          signal.mVgNavigation,
          signal.mRouteRequest,
          signal.mRouteResult,
        )
      }
    }
  }
}
