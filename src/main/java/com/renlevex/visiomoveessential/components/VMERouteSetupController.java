/*
 * Handles a route-setup request either by sending it for route computation or by handing it to the
 * route setup view, then answers the requester. A request without an origin, when a location is
 * known, gets that location as its origin and is sent for computation; otherwise it goes to the
 * view. A computation reply addressed to this component becomes a finish signal if its route is
 * valid, and falls back to a view request if not. A view finish addressed to this component is
 * forwarded as the same finish signal, carrying the requester id saved from the latest request.
 */
package com.renlevex.visiomoveessential.components;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.visiomoveessential.interfaces.VMEComputeRouteInterface;
import com.renlevex.visiomoveessential.model.VMELocation;
import com.renlevex.visiomoveessential.signals.VMEComputeRouteFinishSignal;
import com.renlevex.visiomoveessential.signals.VMEComputeRouteRequestSignal;
import com.renlevex.visiomoveessential.signals.VMELocationDataSignal;
import com.renlevex.visiomoveessential.signals.VMERouteSetupFinishSignal;
import com.renlevex.visiomoveessential.signals.VMERouteSetupRequestSignal;
import com.renlevex.visiomoveessential.signals.VMERouteSetupViewFinishSignal;
import com.renlevex.visiomoveessential.signals.VMERouteSetupViewRequestSignal;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controller component for the route setup.
 *
 * <p>This component computes the route from the current location when it is known and the
 * request has no origin; otherwise, or when the computation fails, it asks the route setup view.
 * It replies with a "finish" signal once a route is available.
 */
@Component
public class VMERouteSetupController extends VgAfComponent {

  /**
   * One value only, so a second setup request arriving before the first finishes overwrites the
   * requester id used in both finish signals.
   */
  private UUID mReceiverID;
  private VMELocation mLocation;

  /**
   * Signal Handler for VMELocationDataSignal.
   */
  @SignalHandler(signal = VMELocationDataSignal.class)
  public class LocationDataHandler extends VgAfSignalHandler<VMELocationDataSignal> {

    @Override
    public void handleSignal(VMELocationDataSignal signal) {
      // A null location is stored too, which sends later setup requests to the view.
      mLocation = signal.mLocation;
    }
  }

  /**
   * Signal Handler for VMEComputeRouteFinishSignal.
   */
  @SignalHandler(signal = VMEComputeRouteFinishSignal.class)
  public class ComputeRouteFinishHandler extends VgAfSignalHandler<VMEComputeRouteFinishSignal> {

    @Override
    public void handleSignal(VMEComputeRouteFinishSignal signal) {
      // Replies whose receiver id is not this component's mID belong to other requesters and are
      // ignored.
      if (signal.mReceiverID != null && signal.mReceiverID.equals(
              mID)) {
        final AbstractSignal routeSetupSignal;
        final VgAfStateMachine stateMachine;
        if (signal.mVgRoute != null && signal.mVgRoute.isValid()) {
          routeSetupSignal =
                  new VMERouteSetupFinishSignal(
                          mReceiverID, signal.mOriginalRouteRequest, signal.mRouteResult,
                          signal.mVgRoute, signal.mVgNavigation);
          stateMachine = mStateMachine;
        } else {
          // A failed computation is not reported as failure; the original request is handed to the
          // view instead.
          routeSetupSignal = new VMERouteSetupViewRequestSignal(mID,
                  signal.mOriginalRouteRequest);
          stateMachine = mStateMachine;
        }
        stateMachine.sendBroadcast(routeSetupSignal);
      }
    }
  }


  /**
   * Signal Handler for VMERouteSetupViewFinishSignal.
   */
  @SignalHandler(signal = VMERouteSetupViewFinishSignal.class)
  public class RouteSetupViewFinishHandler extends VgAfSignalHandler<VMERouteSetupViewFinishSignal> {

    @Override
    public void handleSignal(VMERouteSetupViewFinishSignal signal) {
      // Only view results for requests sent under this component's mID are forwarded.
      if (signal.mReceiverID != null && signal.mReceiverID.equals(
              mID)) {
        final AbstractSignal routeSetupSignal =
                new VMERouteSetupFinishSignal(
                        mReceiverID, signal.mRouteRequest, signal.mRouteResult,
                        signal.mVgRoute, signal.mVgNavigation);
        mStateMachine.sendBroadcast(routeSetupSignal);
      }
    }
  }

  /**
   * Signal Handler for VMERouteSetupRequestSignal.
   */
  @SignalHandler(signal = VMERouteSetupRequestSignal.class)
  public class RouteSetupRequestHandler extends VgAfSignalHandler<VMERouteSetupRequestSignal> {

    @Override
    public void handleSignal(VMERouteSetupRequestSignal signal) {
      mReceiverID = signal.mReceiverID;

      final VMEComputeRouteInterface.RouteRequest routeRequest = signal.mRouteRequest;
      final AbstractSignal abstractSignal;
      final VgAfStateMachine stateMachine;
      // With a known location and no origin, the location becomes the origin and the route is
      // computed directly; a request that already has an origin always goes to the view, even with
      // a location known.
      if (mLocation != null && routeRequest.getOrigin() == null) {
        // This modifies the caller's request object rather than a copy.
        routeRequest.setOrigin(mLocation.getPosition());
        abstractSignal = new VMEComputeRouteRequestSignal(mID,
                routeRequest);
        stateMachine = mStateMachine;
      } else {
        abstractSignal = new VMERouteSetupViewRequestSignal(mID,
                routeRequest);
        stateMachine = mStateMachine;
      }
      stateMachine.sendBroadcast(abstractSignal);
    }
  }

  /**
   * Constructor of {@code VMERouteSetupController}.
   *
   * @param machine    State machine
   * @param jsonObject Json object
   * @throws JSONException If jsonObject is not valid
   */
  public VMERouteSetupController(VgAfStateMachine machine, JSONObject jsonObject)
          throws JSONException {
    super(machine, jsonObject);
  }
}
