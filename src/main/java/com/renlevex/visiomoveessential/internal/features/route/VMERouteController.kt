/*
 * Watches notification signals to keep local copies of the route request, navigation, location,
 * parameters and state, and asks for a new route when the user strays from it. Location signals
 * drive the work. Each one refreshes the distance from the route. While the state is ROUTE and no
 * recompute is pending, a recompute starts if the position is farther than both the lost distance
 * and the accuracy radius, yet within 80% of that distance from the navigation's current position.
 * Waypoints already passed, tracked from instruction index updates, are dropped from the new
 * request. A successful result is rebroadcast as a route request signal, and a failed one clears
 * the pending flag so a later location can retry.
 */
package com.renlevex.visiomoveessential.internal.features.route

import com.renlevex.visiomoveessential.internal.core.VMENotificationCenter
import com.renlevex.visiomoveessential.internal.core.signals.VMEComputeRouteFinishReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEComputeRouteFinishSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMELocationDataReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMELocationDataSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapRequestReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMENavigationDisplayRequestReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMENavigationDisplayRequestSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEParametersLoadedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEParametersLoadedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEPositionUtilsReadyReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEPositionUtilsReadySignal
import com.renlevex.visiomoveessential.internal.core.signals.VMERouteRequestReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMERouteRequestSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEStateReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEStateSignal
import com.renlevex.visiomoveessential.internal.features.navigation.VMENavigationController
import com.renlevex.visiomoveessential.internal.features.navigation.VMENavigationListenerInternal
import com.renlevex.visiomoveessential.internal.models.VMEAppParams
import com.renlevex.visiomoveessential.internal.models.VMEState
import com.renlevex.visiomoveessential.internal.models.VMEVenueLayout
import com.renlevex.visiomoveessential.internal.utils.VMENavigationUtils
import com.renlevex.visiomoveessential.internal.utils.VMEPositionUtils
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineManeuverType
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEngineNavigation
import com.renlevex.visiomoveessential.models.VMEInstruction
import com.renlevex.visiomoveessential.models.VMELocation
import com.renlevex.visiomoveessential.models.VMERouteRequest
import com.renlevex.visiomoveessential.models.VMERouteResult
import java.util.LinkedList
import java.util.UUID

@Suppress("TooManyFunctions", "detekt.TooManyFunctions")
@SuppressWarnings("TooManyFunctions")
internal class VMERouteController(
  private val notificationCenter: VMENotificationCenter,
  private val routeComputer: VMERouteComputer,
  navigationController: VMENavigationController,
) :
  VMEComputeRouteFinishReceiver,
  VMELocationDataReceiver,
  VMEMapRequestReceiver,
  VMENavigationDisplayRequestReceiver,
  VMEParametersLoadedReceiver,
  VMEPositionUtilsReadyReceiver,
  VMERouteRequestReceiver,
  VMEStateReceiver,
  VMENavigationListenerInternal {
  private var mAppParams: VMEAppParams? = null
  private var mCurrentLocation: VMELocation? = null
  private var mIsRecomputeRouteForStateEnabled = false
  private var mPositionUtils: VMEPositionUtils? = null
  private var mRouteRequest: VMERouteRequest? = null
  private var mRouteResult: VMERouteResult? = null
  private var mVenueLayout: VMEVenueLayout? = null
  private var mVgNavigation: Vg3DEngineNavigation? = null
  /**
   * Pending flag, and it starts true. No recompute can happen until a navigation display request
   * clears it. It is set again whenever a recompute is sent, so only one is in flight at a time.
   */
  private var mIsWaitingForNavigation = true
  /**
   * Tags this controller's requests to the route computer, and finish signals carrying any other
   * ID are ignored.
   */
  private val uuid = UUID.randomUUID()

  /**
   * Destination indices of WAYPOINT instructions at or before the last passed instruction, used by
   * requestRecomputeRoute to drop those destinations.
   */
  private val mPassedDestinationIndices = LinkedList<Any?>()

  /**
   * Reset to 0 when the location is lost, which keeps isLost false.
   */
  private var mDistanceFromRoute = 0.0

  init {
    notificationCenter.addObserver(this)
    navigationController.addNavigationListener(this)
  }

  override fun onInstructionGenerated(instructions: List<VMEInstruction>) {
    // Do nothing
  }

  /**
   * Rebuilds the list from scratch on each update, so stale entries never survive. Example: with
   * passedIndex 4 and waypoints at instructions 2 and 6, only instruction 2's destination index is
   * kept.
   */
  override fun onInstructionIndexUpdated(passedIndex: Int, previousIndex: Int) {
    mPassedDestinationIndices.clear()
    mVgNavigation?.let { navigation ->
      for (i in 0 until navigation.numInstructions) {
        val instruction = mVgNavigation!!.getInstruction(i)
        if (instruction != null && i <= passedIndex) {
          val maneuverType = VMENavigationUtils.correctManeuverType(mVgNavigation!!, i)
          if (maneuverType == Vg3DEngineManeuverType.WAYPOINT) {
            mPassedDestinationIndices.add(instruction.getDestinationIndex())
          }
        }
      }
    }
  }

  override fun onNavigationDestroyRequest() {
    // Do nothing
  }

  override fun onNavigationDisplayReady() {
    // Do nothing
  }

  private fun ifLostRequestRecomputeRoute() {
    mRouteRequest?.let { routeRequest ->
      if (mVgNavigation != null && !mIsWaitingForNavigation && shouldRecomputeRoute()) {
        requestRecomputeRoute()
      }
    }
  }

  /**
   * Checks that the fix is close enough to the navigation's current position for a reroute to
   * help. Example: with a distance from route of 50 the threshold is 40, so a fix 30 away returns
   * true. It returns false when there is no location, the scene maps to no layer name, or either
   * position is null.
   */
  private fun isBetterRouteAvailable(): Boolean {
    // the current location must belong to a known layer
    mCurrentLocation?.let { loc ->
      mVenueLayout!!
        .getLayerNameForSceneContext(loc.position.scene)
        ?.let { mPositionUtils!!.absolutePosition(mCurrentLocation!!.position) }
        ?.let { absPos ->
          mVgNavigation?.mState?.mCurrentPosition?.let { currentPos ->
            if (mPositionUtils!!.computeDistance(absPos, currentPos) < mDistanceFromRoute * .8) {
              return true
            }
          }
        }
    }
    return false
  }

  /**
   * The user is lost only when the distance from route exceeds both the configured distance and
   * the accuracy radius. Example: with a setting of 10 and an accuracy of 15, the distance must
   * exceed 15. A missing or zero setting, or no location, means not lost.
   */
  private val isLost: Boolean
    private get() {
      val distance = mAppParams?.routingParams?.recomputeWhenLostDistance
      val radius: Double? = mCurrentLocation?.accuracy
      return if (distance != null &&
        radius != null &&
        0.0 != distance &&
        mDistanceFromRoute > distance &&
        mDistanceFromRoute > radius
      ) {
        true
      } else {
        false
      }
    }

  /**
   * Marks a recompute as pending before computing, then edits the stored request in place. The
   * origin becomes the current position and passed destinations are removed. Example: destinations
   * A, B, C with passed index 0 leave B, C.
   */
  private fun requestRecomputeRoute() {
    mIsWaitingForNavigation = true
    mRouteRequest?.let { routeRequest ->
      routeRequest.origin = mCurrentLocation!!.position

      val destinations = LinkedList<Any>()
      for (i in routeRequest.mDestinations.indices) {
        if (!mPassedDestinationIndices.contains(i)) {
          destinations.add((routeRequest.mDestinations[i]))
        }
      }
      routeRequest.removeAllDestinations()
      routeRequest.addDestinations(destinations)

      routeComputer.computeRouteRequest(uuid, routeRequest, null)
    }
  }

  /**
   * Stores a new VMELocation built from the given one rather than the caller's instance.
   */
  @Synchronized
  private fun setLocation(location: VMELocation?) {
    mCurrentLocation = if (location != null) VMELocation(location) else null
  }

  /**
   * Short-circuit order matters: isBetterRouteAvailable dereferences the layout and position utils
   * with !!, so it only runs once the state flag is set and the user is lost.
   */
  private fun shouldRecomputeRoute(): Boolean {
    return mIsRecomputeRouteForStateEnabled && isLost && isBetterRouteAvailable()
  }

  /**
   * On success the request is rebroadcast asynchronously, which reaches receiveRouteRequestSignal
   * here. The pending flag stays set until a navigation display request arrives. On failure the
   * flag is cleared so the next location can retry.
   */
  override fun receiveComputeRouteFinishSignal(signal: VMEComputeRouteFinishSignal) {
    if (signal.mReceiverID == uuid) {
      if (signal.mRouteResult != null && signal.mVgNavigation != null) {
        val postSignal =
          VMERouteRequestSignal(signal.mOriginalRouteRequest, signal.mRouteResult, signal.mVgNavigation)
        notificationCenter.postAsyncNotification(postSignal)
      } else {
        mIsWaitingForNavigation = false
      }
    }
  }

  /**
   * The distance is only tracked while a navigation exists. A null location zeroes it so no
   * recompute follows.
   */
  override fun receiveLocationDataSignal(signal: VMELocationDataSignal) {
    setLocation(signal.mLocation)
    if (mVgNavigation != null) {
      if (signal.mLocation != null) {
        mDistanceFromRoute = mVgNavigation!!.distanceFromRoute
        ifLostRequestRecomputeRoute()
      } else {
        mDistanceFromRoute = 0.0
        mCurrentLocation = null
      }
    }
  }

  /**
   * A map request drops the active route, so later location signals skip distance tracking.
   */
  override fun receiveMapRequestSignal() {
    mRouteResult = null
    mRouteRequest = null
    mVgNavigation = null
  }

  override fun receiveNavigationDisplayRequestSignal(signal: VMENavigationDisplayRequestSignal) {
    mVgNavigation = signal.mVgNavigation
    mIsWaitingForNavigation = false
  }

  override fun receiveParametersLoadedSignal(signal: VMEParametersLoadedSignal) {
    mAppParams = signal.mAppParams
    mVenueLayout = signal.mVenueLayout
  }

  override fun receivePositionUtilsReadySignal(signal: VMEPositionUtilsReadySignal) {
    mPositionUtils = signal.mPositionUtils
  }

  override fun receiveRouteRequestSignal(signal: VMERouteRequestSignal) {
    mRouteResult = signal.mRouteResult
    mRouteRequest = signal.mRouteRequest
  }

  override fun receiveStateSignal(signal: VMEStateSignal) {
    // Only the ROUTE state enables recomputation, and any other state disables it.
    mIsRecomputeRouteForStateEnabled = signal.newState === VMEState.ROUTE
  }

  companion object {
    private const val TAG = "VisioMoveEssential"
  }
}
