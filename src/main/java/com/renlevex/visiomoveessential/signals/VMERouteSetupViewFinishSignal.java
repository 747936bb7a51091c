package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.libVisioMove.VgINavigationRefPtr;
import com.renlevex.libVisioMove.VgIRouteRefPtr;
import com.renlevex.visiomoveessential.interfaces.VMEComputeRouteInterface;

import java.util.UUID;

/**
 * This class is an implementation of {@link AbstractSignal}
 * Carries the route information once the route setup view is finished
 */
@Signal(name = "RouteSetupViewFinish")
public class VMERouteSetupViewFinishSignal extends AbstractSignal {

    /**
     * UUID of the receiver of the signal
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
    public final VMEComputeRouteInterface.RouteRequest mRouteRequest;
    /**
     * RouteResult containing the info on route calculation
     */
    public final VMEComputeRouteInterface.RouteResult mRouteResult;

    /**
     * CTor with receiver uuid only
     * @param receiverID
     */
    public VMERouteSetupViewFinishSignal(UUID receiverID) {
        // Replaces the default null-holding wrappers with plain null. Here mVgRoute and
        // mVgNavigation are null references, not empty wrappers, so readers must check for null
        // before calling isValid().
        mReceiverID = receiverID;
        mRouteRequest = null;
        mVgRoute = null;
        mRouteResult = null;
        mVgNavigation = null;
    }

    /**
     * CTor
     * @param receiverID who want to be in the loop
     * @param routeRequest request used to calculate the route
     * @param routeResult result of the route calculation
     * @param route to draw
     * @param navigation related to the route
     */
    public VMERouteSetupViewFinishSignal(UUID receiverID, VMEComputeRouteInterface.RouteRequest routeRequest,
            VMEComputeRouteInterface.RouteResult routeResult, VgIRouteRefPtr route,
            VgINavigationRefPtr navigation) {
        mReceiverID = receiverID;
        mRouteRequest = routeRequest;

        // get() is called unchecked, so route and navigation must not be null. The objects are
        // copied into this signal's own wrappers.
        mVgRoute.set(route.get());
        mVgNavigation.set(navigation.get());

        mRouteResult = routeResult;
    }

    @Override
    public void dispose() {
        super.dispose();
        // The null checks also cover the receiver-only constructor, where both fields are already
        // null.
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
