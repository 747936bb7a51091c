package com.renlevex.visiomoveessential.internal.features.route

import com.renlevex.visiomoveessential.callbacks.VMEComputeRouteCallback
import com.renlevex.visiomoveessential.enums.VMEFloorTransitionType
import com.renlevex.visiomoveessential.enums.VMERouteDestinationsOrder
import com.renlevex.visiomoveessential.internal.core.VMENotificationCenter
import com.renlevex.visiomoveessential.internal.core.signals.VMEComputeRouteFinishSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEParametersLoadedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEParametersLoadedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiDataLoadedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiDataLoadedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEPositionUtilsReadyReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEPositionUtilsReadySignal
import com.renlevex.visiomoveessential.internal.datasource.poi.VMEPoiDao
import com.renlevex.visiomoveessential.internal.datasource.poi.VMEPoiInternalDao
import com.renlevex.visiomoveessential.internal.models.VMEAppParams
import com.renlevex.visiomoveessential.internal.models.VMEVenueLayout
import com.renlevex.visiomoveessential.internal.utils.VMENavigationUtils
import com.renlevex.visiomoveessential.internal.utils.VMEPositionUtils
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineManeuverType
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineNavigationAlgorithm
import com.renlevex.visiomoveessential.internal.vg3dengine.managers.Vg3DEngineNavigationManager
import com.renlevex.visiomoveessential.internal.vg3dengine.managers.Vg3DEngineRouteManager
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEngineNavigation
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePosition
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEngineRoute
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEngineRouteRequest
import com.renlevex.visiomoveessential.models.VMEPosition
import com.renlevex.visiomoveessential.models.VMERouteRequest
import com.renlevex.visiomoveessential.models.VMERouteResult
import com.renlevex.visiomoveessential.models.VMESegment

import org.json.JSONArray
import org.json.JSONObject

import java.util.ArrayList
import java.util.UUID

/**
 * Route computer class computes routes for route requests and exposes the routing attributes and modalities.
 */
internal class VMERouteComputer (private val notificationCenter: VMENotificationCenter,
                                 private val vgRouteManager: Vg3DEngineRouteManager,
                                 private val vgNavigationManager: Vg3DEngineNavigationManager):
    VMEParametersLoadedReceiver, VMEPoiDataLoadedReceiver, VMEPositionUtilsReadyReceiver {

  private var mVenueLayout: VMEVenueLayout? = null
  private var mAppParams: VMEAppParams? = null
  private var mPoiDao: VMEPoiDao? = null
  private var mPoiInternalDao: VMEPoiInternalDao? = null
  private var mPositionUtils: VMEPositionUtils? = null

  private val mExcludedModalities: MutableList<String> = mutableListOf()
  private val mExcludedAttributes: MutableList<String> = mutableListOf()

  /**
   * Return the position or the id to use as a route node.
   *
   * @param o The position or poi.
   */
  private fun getNodePositionOrId(o: Any?): Any? {
    // Defaults to the input, so non-string values and unknown ids pass through untouched.
    var ret: Any? = o

    when (o) {
      is String -> {
        // Check from poiDao
        val poi = mPoiDao?.get(o)
        if (poi != null) {
          // A static POI, or one without a position, is not paired with a graph node. If its id is
          // not routable by itself, the internal POI's center is used as a position in the scene
          // of its layer. If that lookup also fails, the id is returned unchanged.
          if (poi.isStatic || poi.position == null) {
            // poi not paired with a node. Fallback on routable geojson
            // Check from routable geojson
            if (!vgRouteManager.isRoutable(o)) {
              // Search position in static poi to route on the fly
              val poiInternal = mPoiInternalDao?.getPoi(o)
              if (poiInternal != null) {
                val center = poiInternal.center
                val sceneContext = mVenueLayout?.getSceneByLayerName(poiInternal.layerName)
                if (sceneContext != null) {
                  ret = VMEPosition(center.mLatitude, center.mLongitude, center.mAltitude,
                    sceneContext)
                }
              }
            }
          } else {
            ret = poi.position
          }
        }
      }

      else -> {
        ret = o
      }
    }
    return ret
  }

  private fun notifyRouteComputed(receiverId: UUID, routeRequest: VMERouteRequest,
                                  routeRequestWithValidDestinations: VMERouteRequest, routeIntermediate: Vg3DEngineRoute?,
                                  completionCallback: VMEComputeRouteCallback?) {
    // A route counts as found when it has a positive length or reached at least one destination
    // index. A null or empty route is reported as "Route not available".
    if (routeIntermediate != null && (routeIntermediate.mLength > 0
        || routeIntermediate.mDestinationIndices.size > 0)) {
      // Rearrange destinations
      if (routeRequestWithValidDestinations.routeDestinationOrder != VMERouteDestinationsOrder.IN_ORDER) {
        // When the order is not IN_ORDER the engine may visit destinations in another order. The
        // destination list is rebuilt in sub-route order so the result's destinations match the
        // route. Each mDestinationIndex indexes the routable destinations sent to the engine.
        val dests = mutableListOf<Any>()
        for (destinationIndex in routeIntermediate.mSubRoutes) {
          dests.add(routeRequestWithValidDestinations.mDestinations[destinationIndex.mDestinationIndex])
        }
        routeRequestWithValidDestinations.removeAllDestinations()
        routeRequestWithValidDestinations.addDestinations(dests)
      }
      // Compute the navigation and callback
      postComputeRouteFinishWithSuccess(receiverId, routeRequest,
        routeRequestWithValidDestinations, routeIntermediate, completionCallback)
    } else { // failed with no intermediates
      val reason = "Route failed: Route not available"
      postComputeRouteFinishWithError(receiverId, routeRequest, completionCallback, reason)
    }
  }

  /**
   * The error signal carries no route, navigation or filtered request, only the reason.
   */
  private fun postComputeRouteFinishWithError(
    receiverId: UUID, routeRequest: VMERouteRequest,
    completionCallback: VMEComputeRouteCallback?, error: String
  ) {
    // VMRoute not computed
    // post signal
    val signalFinish = VMEComputeRouteFinishSignal(receiverId, routeRequest, null,
      null, null, null,
      completionCallback, error)
    notificationCenter.postAsyncNotification(signalFinish)
  }

  private fun postComputeRouteFinishWithSuccess(receiverId: UUID, routeRequest: VMERouteRequest,
                                                routeRequestWithValidDestinations: VMERouteRequest, routeRaw: Vg3DEngineRoute,
                                                completionCallback: VMEComputeRouteCallback?) {
    // Compute the navigation from raw route
    val navigation = computeNavigation(routeRaw)

    // VMRoute computed
    val segments = ArrayList<VMESegment>()
    for (instructionIndex in 0 until navigation.numInstructions) {
      val instruction = navigation.getInstruction(instructionIndex)
      if (instruction != null) {
        // Add Segment from instruction
        val maneuverType = VMENavigationUtils.correctManeuverType(navigation, instructionIndex)
        var floorTransitionType = VMEFloorTransitionType.NONE
        var floorTransitionName = ""
        // Only floor-change maneuvers carry a transition type and name. Every other segment keeps
        // NONE and an empty name.
        if (Vg3DEngineManeuverType.GO_UP == maneuverType || Vg3DEngineManeuverType.GO_DOWN == maneuverType || Vg3DEngineManeuverType.CHANGE_LAYER == maneuverType) {
          for (attribute in instruction.getAttributes()) {
            val newTransition = VMENavigationUtils.getFloorTransitionTypeFromAttribute(attribute)
            // Only the first attribute that maps to a transition type sets it. Any attribute that
            // maps to NONE becomes the name, and the last one wins. For example, with attributes
            // [a, b], where a maps to a transition and b does not, the type comes from a and the
            // name is b.
            if (VMEFloorTransitionType.NONE == floorTransitionType) {
              floorTransitionType = newTransition
            }
            // An attribute that is not a transition type names the transition
            if (VMEFloorTransitionType.NONE == newTransition) {
              floorTransitionName = attribute
            }
          }
        }

        val instructionPositions: MutableList<VMEPosition> = mutableListOf()
        for (instructionPosition in instruction.getInstructionPositions()) {
          val position = mPositionUtils?.convertVgPosition(instructionPosition, instruction.getLayerName())
          // Positions that fail conversion are left out of the segment rather than failing it.
          if (position != null) {
            instructionPositions.add(position)
          }
        }

        // Get manuever type
        val manueverType = VMENavigationUtils.getManeuverTypeForManeuverType(maneuverType)
        // Instructions whose maneuver has no public equivalent are dropped, so there can be fewer
        // segments than instructions.
        if (manueverType != null) {
          segments.add(
            VMESegment(instruction.getDuration(), instruction.getLength(), manueverType, floorTransitionType,
              floorTransitionName, instructionPositions)
          )
        }
      }
    }
    val route = VMERouteResult(routeRequestWithValidDestinations.mDestinations, routeRaw.duration,
      routeRaw.length, segments)

    // post signal
    val signalFinish = VMEComputeRouteFinishSignal(receiverId, routeRequest,
      routeRequestWithValidDestinations, route, routeRaw, navigation,
      completionCallback, "")
    // Success is posted with an empty error string, which is what separates it from the error
    // signal.
    notificationCenter.postAsyncNotification(signalFinish)
  }

  private fun requestRoute(
    receiverId: UUID, routeRequest: VMERouteRequest,
    completionCallback: VMEComputeRouteCallback?
  ) {
    val params = JSONObject()

    val origin = routeRequest.origin
    if (origin == null) {
      val reason = "Route failed: Origin not valid \"" + routeRequest.origin + "\""
      postComputeRouteFinishWithError(receiverId, routeRequest, completionCallback, reason)
      return
    }

    // Origin is a poi or a position
    val nodeOrigin = getNodePositionOrId(origin)
    // Position utils and venue layout arrive through signals and are dereferenced with !! below.
    // This check covers both before any conversion.
    if (mPositionUtils == null || mVenueLayout == null || !routable(nodeOrigin, null)) {
      val reason = "Route failed: Origin not valid \"" + routeRequest.origin + "\""
      postComputeRouteFinishWithError(receiverId, routeRequest, completionCallback, reason)
      return
    }

    if (nodeOrigin is VMEPosition) {
      // Convert into Vg3DEnginePosition
      val vgOrigin = mPositionUtils!!.convertVMEPosition(nodeOrigin) ?: Vg3DEnginePosition()
      val origin = JSONObject().put("position", vgOrigin.toJSON())
      // Add scene context
      origin.put("layerName",
        mVenueLayout!!.getLayerNameForSceneContext(nodeOrigin.scene))
      // Add option for any node
      origin.put("option", "eRoutingNodeOptionsAnyNode")
      params.put("origin", origin)
    } else {
      params.put("origin", nodeOrigin)
    }

    val validDestinations: MutableList<Any> = mutableListOf()
    val destinations: MutableList<Any?> = mutableListOf()

    // Check destinations
    for (destination in routeRequest.mDestinations) {
      val nodeDestination = getNodePositionOrId(destination)
      if (routable(nodeDestination, null)) {
        if (nodeDestination is VMEPosition) {
          // Convert into Vg3DEnginePosition
          val currentPositionVG = mPositionUtils?.convertVMEPosition(nodeDestination)
          if (currentPositionVG != null) {
            val dest = JSONObject().put("position",
              currentPositionVG.toJSON())
            // Add scene context
            dest.put("layerName",
              mVenueLayout!!.getLayerNameForSceneContext(nodeDestination.scene))
            // Add option for any node
            dest.put("option", "eRoutingNodeOptionsAnyNode")
            destinations.add(dest)
          }
        } else {
          // Add vmpoi id
          destinations.add(nodeDestination)
        }
        // The caller's original value is kept, whether an id or a position, not the converted
        // node. The result therefore reports destinations as they were requested.
        validDestinations.add(destination)
      }
    }

    // Keep only the routable destinations
    val routeRequestWithValidDestinations = routeRequest.copy()
    routeRequestWithValidDestinations.removeAllDestinations()
    routeRequestWithValidDestinations.addDestinations(validDestinations)

    // Setup a constraint route
    if (validDestinations.size > 0) {
      // Sent only when at least one destination is routable. Otherwise the request fails with "No
      // valid destinations" and the engine is not called.
      params.put("destinations", destinations)
      params.put("destinationsOrder", routeRequest.routeDestinationOrder)
      params.put("requestType", routeRequest.requestType)

      val excludedAttributes = JSONArray()
      val excludedModalities = JSONArray()
      // Accessible requests exclude the attributes and modalities configured in the app
      // parameters. This needs the parameters-loaded signal to have arrived.
      if (routeRequest.isAccessible) {
        for (accessibleAttribute in mAppParams!!.routingParams.accessibleRouteAttributes) {
          excludedAttributes.put(accessibleAttribute)
        }
        for (accessibleModality in mAppParams!!.routingParams.accessibleRouteModalities) {
          excludedModalities.put(accessibleModality)
        }
      }
      // Add extra excluded attributes
      for (attribute in mExcludedAttributes) {
        if ((0 until excludedAttributes.length()).none { excludedAttributes.optString(it) == attribute }) {
          excludedAttributes.put(attribute)
        }
      }
      // Extra modalities are appended after the accessible ones without a duplicate check.
      for (modality in mExcludedModalities) {
        excludedModalities.put(modality)
      }
      params.put("excludedAttributes", excludedAttributes)
      params.put("excludedModalities", excludedModalities)

      val request: Vg3DEngineRouteRequest = Vg3DEngineRouteRequest(params)
      // Runs synchronously on the calling thread. Only posting the outcome is asynchronous.
      val routeIntermediate = vgRouteManager.computeRouteDirect(request)
      notifyRouteComputed(receiverId, routeRequest, routeRequestWithValidDestinations,
        routeIntermediate, completionCallback)
    } else {
      val reason = "Route failed: No valid destinations"
      postComputeRouteFinishWithError(receiverId, routeRequest, completionCallback, reason)
    }
  }

  /**
   * The list of attributes configured for routing with wayfinder.
   */
  val attributes: ArrayList<String>
    get() = vgRouteManager.mAllAttributes

  /**
   * The list of modalities configured for routing with wayfinder.
   */
  val modalities: ArrayList<String>
    get() = vgRouteManager.mAllModalities

  private fun computeNavigation(route: Vg3DEngineRoute): Vg3DEngineNavigation {
    // Create navigation params
    val args = JSONObject()
    args.put("mergeFloorChangeInstructions", true)
    args.put("firstNodeAsIntersection", true)
    args.put("algorithm", Vg3DEngineNavigationAlgorithm.AUTO)
    args.put("route", route.toJSON())
    // Create navigation
    return vgNavigationManager.createNavigation(args)
  }

  /**
   * Computes route according to routeRequest.
   *
   * On callback: Call robustCompletionCallback.completionCallback callback method
   *
   * @param receiverId                   id to identify receiver
   * @param routeRequest                 the request to compute
   * @param robustCompletionCallback completion callback
   */
  fun computeRouteRequest(
    receiverId: UUID, routeRequest: VMERouteRequest,
    robustCompletionCallback: VMEComputeRouteCallback?
  ) {
    requestRoute(receiverId, routeRequest, robustCompletionCallback)
  }

  /**
   * Dependencies are filled in as signals arrive. Until then lookups see null, routable returns
   * false and requestRoute stops early.
   */
  override fun receiveParametersLoadedSignal(signal: VMEParametersLoadedSignal) {
    mAppParams = signal.mAppParams
    mVenueLayout = signal.mVenueLayout
  }

  override fun receivePoiDataLoadedSignal(signal: VMEPoiDataLoadedSignal) {
    mPoiDao = signal.mPoiDao
    mPoiInternalDao = signal.mPoiInternalDao
  }

  override fun receivePositionUtilsReadySignal(signal: VMEPositionUtilsReadySignal) {
    mPositionUtils = signal.mPositionUtils
  }

  /**
   * True if o is (or refers to) a poi or a position which could be used as origin or destination for a route.
   * False otherwise.
   *
   * @param o The position or poi to compute the route.
   * @param distanceThreshold accessibility distance threshold
   * @return True if o is routable. False otherwise.
   */
  fun routable(o: Any?, distanceThreshold: Double?): Boolean {
    // A string is routable if the engine knows the id. Failing that, a dynamic POI is checked by
    // its position and a static POI by its internal center. Positions are checked directly. Any
    // other type, or a missing lookup, gives false.
    when (o) {
      is String -> {
        if (vgRouteManager.isRoutable(o)) {
          return true
        } else {
          // Check from poiDao
          val poi = mPoiDao?.get(o)
          if (poi != null && !poi.isStatic && poi.position != null) {
            val position = mPositionUtils?.convertVMEPosition(poi.position!!)
            if (position != null) {
              // A null threshold falls back to DEFAULT_DISTANCE_THRESHOLD.
              return vgRouteManager.isRoutable(position, distanceThreshold ?: DEFAULT_DISTANCE_THRESHOLD)
            }
          } else {
            // poi not paired with a node. Fallback on routable geojson
            // Search position in static poi to route on the fly
            val poiInternal = mPoiInternalDao?.getPoi(o)
            if (poiInternal != null) {
              return vgRouteManager.isRoutable(poiInternal.center,
                distanceThreshold ?: DEFAULT_DISTANCE_THRESHOLD)
            }
          }
        }
      }

      is VMEPosition -> {
        val position = mPositionUtils?.convertVMEPosition(o)
        if (position != null) {
          return vgRouteManager.isRoutable(position, distanceThreshold ?: DEFAULT_DISTANCE_THRESHOLD)
        }
      }
    }
    return false
  }

  /**
   * Sets extra attributes to be excluded while routing with wayfinder.
   *
   * @param attributes The attributes to be excluded.
   */
  fun setExcludedAttributes(attributes: List<String>?) {
    // Replaces the previous list, and a null argument leaves it empty.
    mExcludedAttributes.clear()
    if (attributes != null) {
      mExcludedAttributes.addAll(attributes)
    }
  }

  /**
   * Sets extra modalities to be excluded while routing with wayfinder.
   *
   * @param modalities The modalities to be excluded
   */
  fun setExcludedModalities(modalities: List<String>?) {
    // Replaces the previous list, and a null argument leaves it empty.
    mExcludedModalities.clear()
    if (modalities != null) {
      mExcludedModalities.addAll(modalities)
    }
  }

  companion object {
    private val TAG: String = "VisioMoveEssential"

    private const val DEFAULT_DISTANCE_THRESHOLD = -1.0
  }

  init {
    // Registers itself at construction so the loaded and ready signals reach this instance.
    notificationCenter.addObserver(this)
  }
}
