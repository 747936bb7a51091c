/*
 * Watches the user's location while a route is followed and, when the user has drifted past a
 * distance threshold and a clearly closer routable point exists, broadcasts a compute-route
 * request that starts at the current location and keeps only the destinations not yet passed.
 * Signal handlers gather the inputs: position utils, app parameters and venue layout, the surface
 * view and routing solver, the current route and request, the navigation object, locations and
 * instruction progress. A state signal turns recomputation on only in the ROUTE state. The check
 * is queued onto the surface view's event thread and runs under this object's lock, which the
 * synchronized setters also take. mIsWaitingForNavigation blocks new requests from the moment one
 * is sent until a navigation arrives or the computation returns no valid route.
 */
package com.renlevex.visiomoveessential.components;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.abaf.runtime.VgAfStateSignal;
import com.renlevex.libVisioMove.VgINavigationInstructionConstRefPtr;
import com.renlevex.libVisioMove.VgINavigationRefPtr;
import com.renlevex.libVisioMove.VgIRouteRefPtr;
import com.renlevex.libVisioMove.VgIRoutingModule;
import com.renlevex.libVisioMove.VgIRoutingNodeOption;
import com.renlevex.libVisioMove.VgIRoutingNodeParameters;
import com.renlevex.libVisioMove.VgIRoutingNodeRefPtr;
import com.renlevex.libVisioMove.VgIRoutingSolver;
import com.renlevex.libVisioMove.VgManeuverType;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.visiomoveessential.interfaces.VMEComputeRouteInterface;
import com.renlevex.visiomoveessential.model.VMEAppParams;
import com.renlevex.visiomoveessential.model.VMELocation;
import com.renlevex.visiomoveessential.model.VMEState;
import com.renlevex.visiomoveessential.model.VMEVenueLayout;
import com.renlevex.visiomoveessential.signals.VMEComputeRouteFinishSignal;
import com.renlevex.visiomoveessential.signals.VMEComputeRouteRequestSignal;
import com.renlevex.visiomoveessential.signals.VMEInstructionSignal;
import com.renlevex.visiomoveessential.signals.VMELocationDataSignal;
import com.renlevex.visiomoveessential.signals.VMEMapLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEMapRequestSignal;
import com.renlevex.visiomoveessential.signals.VMENavigationDisplayRequestSignal;
import com.renlevex.visiomoveessential.signals.VMEParametersLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEPositionUtilsReadySignal;
import com.renlevex.visiomoveessential.signals.VMERouteRequestSignal;
import com.renlevex.visiomoveessential.utils.VMENavigationUtils;
import com.renlevex.visiomoveessential.utils.VMEPositionUtils;
import com.renlevex.visiomoveessential.views.VMESurfaceView;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controller component.
 *
 * <p>Controller for computing route and recompute route if the user is lost.</p>
 */
@Component
public class VMERouteController extends VgAfComponent {

  private static final boolean DEBUG = false;

  private static final String TAG = "VisioMoveEssential";

  private VMEPositionUtils mPositionUtils;
  private VgIRoutingModule mVgRoutingModule;
  private VgIRoutingSolver mRoutingSolver;
  private VMESurfaceView mVgSurfaceView;
  /**
   * Both start as null reference holders rather than null fields, so isValid() and set() can be
   * called before any route or navigation arrives; setNavigation and RouteRequestHandler replace
   * the held object, not the holder.
   */
  private VgIRouteRefPtr mVgRoute = VgIRouteRefPtr.getNull();
  private VgINavigationRefPtr mVgNavigation = VgINavigationRefPtr.getNull();
  private VMEAppParams mAppParams;
  private VMEVenueLayout mVenueLayout;
  private VMEComputeRouteInterface.RouteRequest mRouteRequest;
  private VMELocation mCurrentLocation;
  /**
   * Starts true so that no recompute can be requested until the first navigation object has been
   * received.
   */
  private boolean mIsWaitingForNavigation = true;
  private boolean mIsRecomputeRouteForStateEnabled = false;
  /**
   * Holds Long destination indices; requestRecomputeRoute tests them with contains on a long loop
   * counter, which autoboxes to Long so the equality check matches.
   */
  private List<Object> mPassedDestinationIndices = new LinkedList<>();

  /**
   * Last distance reported by the navigation; it is reset to zero when the location is lost, and
   * with a positive threshold a zero distance makes isLost return false.
   */
  private double mDistanceFromRoute = 0.0;

  /**
   * Constructor of {@code VMERouteController}.
   *
   * @param machine    State machine
   * @param jsonObject Json object
   * @throws JSONException If jsonObject is not valid
   */
  public VMERouteController(VgAfStateMachine machine, JSONObject jsonObject)
          throws JSONException {
    super(machine, jsonObject);
  }

  @Override
  public void dispose() {
    super.dispose();
    // Releases the held route and drops the field; the navigation is released by pointing its
    // holder at a null reference.
    if (mVgRoute != null && mVgRoute.isValid()) {
      mVgRoute.set(null);
      mVgRoute = null;
    }
    setNavigation(VgINavigationRefPtr.getNull());

  }

  private boolean shouldRecomputeRoute() {
    // Short-circuit order keeps the routing-solver query in isBetterRouteAvailable from running
    // unless recompute is enabled and the user is lost.
    return mIsRecomputeRouteForStateEnabled && isLost() && isBetterRouteAvailable();
  }

  // Check if the user is lost
  private boolean isLost() {
    // A zero threshold disables recompute. With a threshold of 10, a distance of 15 and an
    // accuracy of 5 the user counts as lost; with an accuracy of 12 the fix is too imprecise and
    // the user does not.
    final double recomputeDistance = mAppParams.mRoutingParams.mRecomputeWhenLostDistance;
    return (0.0 != recomputeDistance && mDistanceFromRoute > recomputeDistance
            && mCurrentLocation.getAccuracy() < mAppParams.mRoutingParams
            .mRecomputeWhenLostDistance);
  }

  private void ifLostRequestRecomputeRoute() {
    // Post the request on the Surface Thread.
    ifLostRequestRecomputeRouteThreadSafe();
  }

  private void ifLostRequestRecomputeRouteThreadSafe() {
    // Requires mVgSurfaceView, set by MapLoadedHandler; the check and any resulting request run
    // later on the surface view's thread, not on the signal thread.
    mVgSurfaceView.queueEvent(new Runnable() {
      @Override
      public void run() {
        ifLostRequestRecomputeRouteInThreadGL();
      }
    });
  }

  private synchronized void ifLostRequestRecomputeRouteInThreadGL() {
    // Recomputes only with a stored request, a valid navigation and no request already pending, so
    // one drift episode sends at most one request until a navigation comes back.
    if (mRouteRequest != null && mVgNavigation != null && mVgNavigation.isValid()
            && mRouteRequest != null
            && !mIsWaitingForNavigation && shouldRecomputeRoute()) {
      requestRecomputeRoute();
    }
  }

  private boolean isBetterRouteAvailable() {
    if (mRoutingSolver != null && mCurrentLocation != null) {
      // Check if better route is available
      VgIRoutingNodeParameters parameters = new VgIRoutingNodeParameters();
      // The layer is looked up from the location's scene; with no matching layer the method
      // returns false.
      String layerName = mVenueLayout.getLayerName(mCurrentLocation.getPosition().getScene());
      if (layerName != null) {
        parameters.setMLayerName(layerName);
        parameters.setMOption(VgIRoutingNodeOption.eRoutingNodeOptionsOnEdge);
        VgPosition currentPosition = mPositionUtils.convertVMEPosition(mCurrentLocation
                .getPosition());
        if (currentPosition != null) {
          // Asks the solver for the routing node on a graph edge of that layer nearest the current
          // position, then measures the distance to it.
          VgIRoutingNodeRefPtr vgRoutingNodeRefPtr = mRoutingSolver.getRoutingNode(currentPosition,
                  parameters);
          double distance = mPositionUtils.computeDistance(currentPosition,
                  vgRoutingNodeRefPtr.getRoutePosition());
          // The nearest routable point must be more than 20% closer than the current route: with a
          // distance from route of 20, a node at 15 gives true, since 15 < 16, and a node at 17
          // gives false.
          if (distance < (mDistanceFromRoute * 0.8)) {
            return true;
          }
        }
      }
    }
    return false;
  }

  private void requestRecomputeRoute() {
    // Set before the broadcast so that later location updates cannot issue a second request while
    // this one is pending.
    mIsWaitingForNavigation = true;
    // Change origin with current location
    mRouteRequest.setOrigin(mCurrentLocation.getPosition());

    // Current destinations are removed and replaced by destinations which are not passed yet.
    List<Object> newDestinations = new LinkedList<>();
    long routeRequestStopsSize = mRouteRequest.getDestinations().size();
    // Keeps the destinations whose index is not in mPassedDestinationIndices: with four stops and
    // index 1 passed, stops 0, 2 and 3 remain, in order.
    for (long i = 0; i < routeRequestStopsSize; ++i) {
      if (!mPassedDestinationIndices.contains(i)) {
        newDestinations.add(mRouteRequest.getDestinations().get((int) i));
      }
    }
    // Modifies the stored request in place, so its origin and destination list now describe only
    // the remaining trip.
    mRouteRequest.removeAllDestinations();
    mRouteRequest.addDestinations(newDestinations);

    // Send a request for recompute route
    final VMEComputeRouteRequestSignal signal = new VMEComputeRouteRequestSignal(mID, mRouteRequest);
    mStateMachine.sendBroadcast(signal);
  }

  private synchronized void setNavigation(VgINavigationRefPtr vgNavigation) {
    // Copies the referenced object into the existing holder rather than replacing the holder, so
    // the field is never null after construction.
    mVgNavigation.set(vgNavigation.get());
  }

  private synchronized void setLocation(VMELocation location) {
    if (location != null) {
      // Stores a new VMELocation built from the given one instead of keeping the signal's
      // instance.
      mCurrentLocation = new VMELocation(location);
    } else {
      mCurrentLocation = null;
    }
  }

  private synchronized void setRouteRequest(VMEComputeRouteInterface.RouteRequest routeRequest) {
    mRouteRequest = routeRequest;
  }

  /**
   * Signal Handler for VMEPositionUtilsReadySignal.
   *
   * <p>Get the position utils.</p>
   */
  @SignalHandler(signal = VMEPositionUtilsReadySignal.class)
  public class PositionUtilsReadyHandler extends VgAfSignalHandler<VMEPositionUtilsReadySignal> {

    @Override
    public void handleSignal(VMEPositionUtilsReadySignal signal) {
      mPositionUtils = signal.mPositionUtils;
    }
  }

  /**
   * Signal Handler for VMEParametersLoadedSignal.
   *
   * <p>Get the app parameters and venue layout from parameters loaded states.</p>
   */
  @SignalHandler(signal = VMEParametersLoadedSignal.class)
  public class ParametersLoadedHandler extends VgAfSignalHandler<VMEParametersLoadedSignal> {

    @Override
    public void handleSignal(VMEParametersLoadedSignal signal) {
      // isLost reads mAppParams and isBetterRouteAvailable reads mVenueLayout, so this signal must
      // arrive before recompute checks can run.
      mAppParams = signal.mAppParams;
      mVenueLayout = signal.mVenueLayout;
    }
  }


  /**
   * Signal Handler for VMEMapLoadedSignal.
   *
   * <p>Get the surface view and routing module and retrieve the routing solver.</p>
   */
  @SignalHandler(signal = VMEMapLoadedSignal.class)
  public class MapLoadedHandler extends VgAfSignalHandler<VMEMapLoadedSignal> {

    @Override
    public void handleSignal(VMEMapLoadedSignal signal) {
      mVgSurfaceView = signal.mVgSurfaceView;
      mVgRoutingModule = signal.mVgRoutingModule;
      if (mVgRoutingModule != null) {
        mRoutingSolver = signal.mVgRoutingModule.getRoutingSolver();
      }
    }
  }

  /**
   * Signal Handler for VMERouteRequestSignal.
   *
   * <p>Keep the route and the route request.</p>
   */
  @SignalHandler(signal = VMERouteRequestSignal.class)
  public class RouteRequestHandler extends VgAfSignalHandler<VMERouteRequestSignal> {

    @Override
    public void handleSignal(VMERouteRequestSignal signal) {
      // Copies the route into the existing holder and keeps the request that later recomputes will
      // rewrite.
      mVgRoute.set(signal.mVgRoute.get());
      setRouteRequest(signal.mRouteRequest);
    }
  }

  /**
   * Signal Handler for VMEMapRequestSignal.
   *
   * <p>Clear the current route, route request and navigation.</p>
   */
  @SignalHandler(signal = VMEMapRequestSignal.class)
  public class MapRequestHandler extends VgAfSignalHandler<VMEMapRequestSignal> {

    @Override
    public void handleSignal(VMEMapRequestSignal signal) {
      // Clearing the navigation makes LocationDataHandler and InstructionHandler skip their work
      // until a new navigation arrives.
      if (mVgRoute != null && mVgRoute.isValid()) {
        mVgRoute.set(null);
      }
      setRouteRequest(null);
      setNavigation(VgINavigationRefPtr.getNull());
    }
  }

  /**
   * Signal Handler for VMENavigationDisplayRequestSignal.
   *
   * <p>Get the navigation object.</p>
   */
  @SignalHandler(signal = VMENavigationDisplayRequestSignal.class)
  public class NavigationDisplayRequestHandler
          extends VgAfSignalHandler<VMENavigationDisplayRequestSignal> {

    @Override
    public void handleSignal(VMENavigationDisplayRequestSignal signal) {
      setNavigation(signal.mVgNavigation);
      // Ends the wait set by requestRecomputeRoute or by the field's initial value, allowing
      // recompute checks again.
      mIsWaitingForNavigation = false;
    }
  }

  /**
   * Signal Handler for VMELocationDataSignal.
   *
   * <p>Get the current location and compute distance from the route.</p>
   */
  @SignalHandler(signal = VMELocationDataSignal.class)
  public class LocationDataHandler extends VgAfSignalHandler<VMELocationDataSignal> {

    @Override
    public void handleSignal(VMELocationDataSignal signal) {
      // The location is stored before the navigation check, so the queued recompute check uses the
      // newest position.
      setLocation(signal.mLocation);

      if (mVgNavigation != null && mVgNavigation.isValid()) {
        if (signal.mLocation != null) {
          // The distance is read here on the signal thread; the lost check that uses it runs later
          // on the surface view's thread.
          mDistanceFromRoute = mVgNavigation.getDistanceFromRoute();
          // If the user is lost and a better route is available, request recompute route
          ifLostRequestRecomputeRoute();
        } else {
          // Prevent recompute route from using old location by erasing it
          mDistanceFromRoute = 0.0;
          // Clearing the location also makes isBetterRouteAvailable return false if a check queued
          // earlier runs after this.
          mCurrentLocation = null;
        }
      }
    }
  }

  /**
   * Signal Handler for VMEComputeRouteFinishSignal.
   *
   * <p>When the computed route addressed to this component is valid, a VMERouteRequestSignal is
   * sent to display it; otherwise the controller stops waiting for a navigation.</p>
   */
  @SignalHandler(signal = VMEComputeRouteFinishSignal.class)
  public class ComputeRouteFinishHandler extends VgAfSignalHandler<VMEComputeRouteFinishSignal> {

    @Override
    public void handleSignal(VMEComputeRouteFinishSignal signal) {
      // Only replies to requests this component sent under its own mID are handled.
      if (signal.mReceiverID != null && signal.mReceiverID.equals(
              mID)) {
        if (signal.mVgRoute != null && signal.mVgRoute.isValid()) {
          final VMERouteRequestSignal signalFinish =
                  new VMERouteRequestSignal(
                          signal.mOriginalRouteRequest, signal.mRouteResult, signal.mVgRoute,
                          signal.mVgNavigation);
          // RouteRequestHandler in this component also receives this signal and stores the new
          // route and request; mIsWaitingForNavigation stays true until a navigation display
          // request arrives.
          mStateMachine.sendBroadcast(signalFinish);
        } else {
          // Clearing the wait lets the next location update try again after a failed computation.
          mIsWaitingForNavigation = false;
        }
      }
    }
  }

  /**
   * Signal Handler for VMEInstructionSignal.
   *
   * <p>Get the list of already passed destinations (needed to recompute route).</p>
   */
  @SignalHandler(signal = VMEInstructionSignal.class)
  public class InstructionHandler extends VgAfSignalHandler<VMEInstructionSignal> {

    @Override
    public void handleSignal(VMEInstructionSignal signal) {
      // Rebuilt from scratch on every instruction so that it reflects only the current navigation.
      mPassedDestinationIndices.clear();
      if (mVgNavigation != null && mVgNavigation.isValid()) {
        for (long i = 0; i < mVgNavigation.getNumInstructions(); ++i) {
          VgINavigationInstructionConstRefPtr vgINavigationInstructionConstRefPtr =
                  mVgNavigation.getInstruction(i);
          if (vgINavigationInstructionConstRefPtr != null && vgINavigationInstructionConstRefPtr
                  .isValid()) {
            // For an instruction index of 4 with waypoint instructions at 2 and 6, only the
            // destination index of instruction 2 is recorded.
            if (i <= signal.mInstructionIndex) {
              if (VMENavigationUtils.correctManeuverType(mVgNavigation,
                      (int) i) == VgManeuverType.eVgManeuverTypeWaypoint) {
                mPassedDestinationIndices
                        .add(Long.valueOf(vgINavigationInstructionConstRefPtr.getDestinationIndex()));
              }
            }
          }
        }
      }
    }
  }


  /**
   * State signal handler.
   *
   * <p>Handle change of state to turn on or off the recompute route.</p>
   */
  @SignalHandler(signal = VgAfStateSignal.class)
  public class StateHandler extends VgAfSignalHandler<VgAfStateSignal> {

    @Override
    public void handleSignal(VgAfStateSignal signal) {
      // Any state other than ROUTE turns recomputation off.
      mIsRecomputeRouteForStateEnabled = signal.mNewState == VMEState.ROUTE;
    }
  }
}
