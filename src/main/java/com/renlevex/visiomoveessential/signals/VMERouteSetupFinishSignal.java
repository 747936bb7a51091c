package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.libVisioMove.VgINavigationRefPtr;
import com.renlevex.libVisioMove.VgIRouteRefPtr;
import com.renlevex.visiomoveessential.interfaces.VMEComputeRouteInterface;

import java.util.UUID;

/**
 * This class is an implementation of {@link AbstractSignal}
 * Carries the information to draw the route specified in the RouteRequest attribute
 */
@Signal(name = "RouteSetupFinish")
public class VMERouteSetupFinishSignal extends AbstractSignal {

    /**
     * ID of the object asking to setup the route in the map
     */
    public UUID mReceiverID;

    /**
     * Route information to display
     */
    public VgIRouteRefPtr mVgRoute = VgIRouteRefPtr.getNull();
    /**
     * Navigation information to be updated by user location
     */
    public VgINavigationRefPtr mVgNavigation = VgINavigationRefPtr.getNull();

    /**
     * Request used to calculate route
     */
    public VMEComputeRouteInterface.RouteRequest mRouteRequest;

    /**
     * Result of the route calculation
     */
    public VMEComputeRouteInterface.RouteResult mRouteResult;

    /**
     * CTor
     * @param receiverID who want to be in the loop
     * @param routeRequest
     * @param routeResult
     * @param route
     * @param navigation
     */
    public VMERouteSetupFinishSignal(UUID receiverID, VMEComputeRouteInterface.RouteRequest routeRequest,
            VMEComputeRouteInterface.RouteResult routeResult, VgIRouteRefPtr route, VgINavigationRefPtr navigation) {

        mReceiverID = receiverID;
        // Unlike the other route signals, null or invalid inputs are accepted here. The field then
        // keeps its null-holding default wrapper, so both fields are non-null after construction.
        if (route != null && route.isValid()) {
            mVgRoute.set(route.get());
        }
        if (navigation != null && navigation.isValid()) {
            mVgNavigation.set(navigation.get());
        }

        mRouteRequest = routeRequest;
        mRouteResult = routeResult;
    }

    @Override
    public void dispose() {
        super.dispose();
        // A field is released and set to null only if it held a valid object. An empty wrapper
        // stays assigned, so after dispose a field may be null or empty.
        if (mVgRoute != null && mVgRoute.isValid()) {
            mVgRoute.set(null);
            mVgRoute = null;
        }
        if (mVgNavigation != null && mVgNavigation.isValid()) {
            mVgNavigation.set(null);
            mVgNavigation = null;
        }
    }
}
