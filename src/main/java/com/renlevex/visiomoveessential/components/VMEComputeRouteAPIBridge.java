/*
 * Exposes route computation and route-computer settings through VMEComputeRouteInterface, while
 * the computation itself is driven by broadcast signals. computeRoute broadcasts a request tagged
 * with this component's ID and the caller's callback. The finish handler keeps only results
 * carrying that ID and reports success or failure to the callback, passing along the map view
 * stored from the map-listener signal. When the callback's success method returns true, the result
 * is rebroadcast as a route request signal. The attribute and modality methods look up the
 * "routeComputer" component on every call and fall back to an empty list or to doing nothing when
 * it is absent.
 */
package com.renlevex.visiomoveessential.components;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.libVisioMove.VgIRouteRefPtr;
import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.interfaces.VMEComputeRouteInterface;
import com.renlevex.visiomoveessential.signals.VMEComputeRouteFinishSignal;
import com.renlevex.visiomoveessential.signals.VMEComputeRouteRequestSignal;
import com.renlevex.visiomoveessential.signals.VMEMapListenerSignal;
import com.renlevex.visiomoveessential.signals.VMERouteRequestSignal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Component()
public class VMEComputeRouteAPIBridge extends VgAfComponent implements VMEComputeRouteInterface {
    ///////////////////////////////
    // Private members           //
    ///////////////////////////////

    private VMEMapView mMapView;

    public VMEComputeRouteAPIBridge(final VgAfStateMachine parentStateMachine,
                                    final JSONObject params) throws JSONException {
        super(parentStateMachine, params);
    }

    ///////////////////////////////
    // public methods           //
    ///////////////////////////////

    @Override
    public void computeRoute(RouteRequest routeRequest, ComputeRouteCallback callback) {
        // The callback travels inside the signal, so this component keeps no per-request state;
        // the finish signal carries it back.
        final VMEComputeRouteRequestSignal request = new VMEComputeRouteRequestSignal(mID, routeRequest, callback);
        mStateMachine.sendBroadcast(request);
    }

    @Override
    public List<String> getAttributes() {
        // Looked up by name on each call, so a route computer registered later is found; when none
        // exists a new empty list is returned.
        final VMERouteComputer routeComputer = (VMERouteComputer) mStateMachine.getComponent("routeComputer");
        List<String> result;
        if (routeComputer != null)
            result = routeComputer.getAttributes();
        else
            result = new ArrayList<>();
        return result;
    }

    @Override
    public List<String> getModalities() {
        final VMERouteComputer routeComputer = (VMERouteComputer) mStateMachine.getComponent("routeComputer");
        List<String> result;
        if (routeComputer != null)
            result = routeComputer.getModalities();
        else
            result = new ArrayList<>();
        return result;
    }

    @Override
    public void setExcludedAttributes(List<String> excludedAttributes) {
        // With no route computer registered the excluded list is dropped and nothing is stored
        // here for later.
        final VMERouteComputer routeComputer = (VMERouteComputer) mStateMachine.getComponent("routeComputer");
        if (routeComputer != null)
            routeComputer.setExcludedAttributes(excludedAttributes);
    }

    @Override
    public void setExcludedModalities(List<String> excludedModalities) {
        final VMERouteComputer routeComputer = (VMERouteComputer) mStateMachine.getComponent("routeComputer");
        if (routeComputer != null)
            routeComputer.setExcludedModalities(excludedModalities);
    }
    ///////////////////////////////
    // Signal Handlers           //
    ///////////////////////////////

    @SignalHandler(signal = VMEMapListenerSignal.class)
    public class MapListenerHandler extends VgAfSignalHandler<VMEMapListenerSignal> {
        @Override
        public void handleSignal(final VMEMapListenerSignal signal) {
            // Passed to every callback; it stays null until this signal arrives.
            mMapView = signal.mMapView;
        }

    }

    @SignalHandler(signal = VMEComputeRouteFinishSignal.class)
    public class ComputeRouteFinishHandler extends VgAfSignalHandler<VMEComputeRouteFinishSignal> {
        @Override
        public void handleSignal(final VMEComputeRouteFinishSignal signal) {
            // Matches the ID attached in computeRoute, so finish signals meant for other receivers
            // are ignored.
            if (signal.mReceiverID != mID)
                return;

            final VgIRouteRefPtr refPtr = signal.mVgRoute;
            // Success needs a non-null route that reports itself valid; a null or invalid route
            // goes to the failure callback with the signal's error.
            if (refPtr != null && refPtr.isValid()) {
                ComputeRouteCallback callback = signal.mCallback;
                if (callback != null) {
                    // The callback's return value decides whether the route is rebroadcast with
                    // its original request, result, route and navigation; returning false stops it
                    // here.
                    if (callback.computeRouteDidFinish(mMapView, signal.mOriginalRouteRequest, signal.mRouteResult)) {
                        final VMERouteRequestSignal routeSignal = new VMERouteRequestSignal(signal.mOriginalRouteRequest, signal.mRouteResult, signal.mVgRoute, signal.mVgNavigation);
                        mStateMachine.sendBroadcast(routeSignal);
                    }
                }
            } else {
                ComputeRouteCallback callback = signal.mCallback;
                // With a null callback, failures and successes alike are dropped without notice.
                if (callback != null)
                    callback.computeRouteDidFail(mMapView, signal.mOriginalRouteRequest, signal.mError);
            }
        }
    }
}
