package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.libVisioMove.VgINavigationRefPtr;
import com.renlevex.libVisioMove.VgIRouteRefPtr;
import com.renlevex.visiomoveessential.interfaces.VMEComputeRouteInterface;

/**
 * This class is an implementation of {@link AbstractSignal}
 * Asks to draw a route
 */
@Signal(name = "RouteRequest")
public class VMERouteRequestSignal extends AbstractSignal {
    /**
     * Route information to display
     */
    public VgIRouteRefPtr mVgRoute = VgIRouteRefPtr.getNull();
    /**
     * Navigation information to be updated by user location
     */
    public VgINavigationRefPtr mVgNavigation = VgINavigationRefPtr.getNull();

    /**
     * Route request used to display route
     */
    public VMEComputeRouteInterface.RouteRequest mRouteRequest;

    /**
     * Route result used to display route
     */
    public VMEComputeRouteInterface.RouteResult mRouteResult;

    /**
     * CTor with fields to initialize
     * @param routeRequest
     * @param routeResult
     * @param route
     * @param navigation
     */
    public VMERouteRequestSignal(VMEComputeRouteInterface.RouteRequest routeRequest,
            VMEComputeRouteInterface.RouteResult routeResult, VgIRouteRefPtr route, VgINavigationRefPtr navigation) {

        mRouteRequest = routeRequest;

        // Copies the wrapped objects into wrappers owned by this signal. get() is called
        // unchecked, so route and navigation must not be null.
        mVgRoute.set(route.get());
        mVgNavigation.set(navigation.get());

        mRouteResult = routeResult;
    }

    @Override
    public void dispose() {
        super.dispose();
        // A field is released and set to null only if it held a valid object; an empty wrapper is
        // left in place. After dispose a field may be null or empty, so readers must check both.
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
