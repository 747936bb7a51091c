package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.libVisioMove.VgINavigationRefPtr;
import com.renlevex.libVisioMove.VgIRouteRefPtr;
import com.renlevex.visiomoveessential.interfaces.VMEComputeRouteInterface;

import java.util.UUID;

/**
 * This class is an implementation of {@link AbstractSignal}
 * Carries a {@link VMEComputeRouteInterface.ComputeRouteCallback}
 * to answer to a {@link VMEComputeRouteRequestSignal}.
 */
@Signal(name = "ComputeRouteFinish")
public class VMEComputeRouteFinishSignal extends AbstractSignal {

    /**
     * UUID of the caller
     */
    public final UUID mReceiverID;
    /**
     * Route request as the caller wanted it
     */
    public final VMEComputeRouteInterface.RouteRequest mOriginalRouteRequest;
    /**
     * Corrected route request if problems with the one sent
     */
    public final VMEComputeRouteInterface.RouteRequest mCorrectedRouteRequest;
    /**
     * RouteResult containing route calculation information
     */
    public final VMEComputeRouteInterface.RouteResult mRouteResult;
    /**
     * Route which has been calculated
     */
    public VgIRouteRefPtr mVgRoute = VgIRouteRefPtr.getNull();
    /**
     * Navigation information calculated
     */
    public VgINavigationRefPtr mVgNavigation = VgINavigationRefPtr.getNull();
    /**
     * Class that specifies what to call on event like route calculation or cancellation
     */
    public final VMEComputeRouteInterface.ComputeRouteCallback mCallback;
    /**
     * String indicating if there has been errors
     */
    public final String mError;

    /**
     * CTor used when the computation failed
     *
     * @param receiverID        receiver
     * @param originalRequest   request received
     * @param routeCallback     callback used to store events on route computation
     * @param error             error encountered
     */

    public VMEComputeRouteFinishSignal(
            UUID receiverID, VMEComputeRouteInterface.RouteRequest originalRequest,
            VMEComputeRouteInterface.ComputeRouteCallback routeCallback,
            String error) {
        // Failure case. The corrected request and the result stay null, and the route and
        // navigation wrappers keep their null-holding defaults. Only this constructor leaves
        // mRouteResult null, which tells it apart from a success even if error is empty.
        mReceiverID = receiverID;
        mOriginalRouteRequest = originalRequest;
        mCorrectedRouteRequest = null;
        mRouteResult = null;
        mCallback = routeCallback;
        mError = error;
    }

    /**
     * CTor
     *
     * @param receiverID     request receiver
     * @param originalRequest   request received and sent
     * @param correctedRequest  corrected request, ready to compute
     * @param routeResult       generated route result
     * @param route             route to display
     * @param navigation        navigation related to the route
     * @param routeCallback     callback used to store events on route computation
     */
    public VMEComputeRouteFinishSignal(
            UUID receiverID, VMEComputeRouteInterface.RouteRequest originalRequest,
            VMEComputeRouteInterface.RouteRequest correctedRequest,
            VMEComputeRouteInterface.RouteResult routeResult, VgIRouteRefPtr route,
            VgINavigationRefPtr navigation,
            VMEComputeRouteInterface.ComputeRouteCallback routeCallback) {
        mReceiverID = receiverID;
        mOriginalRouteRequest = originalRequest;
        mCorrectedRouteRequest = correctedRequest;
        mRouteResult = routeResult;

        // Copies the wrapped objects into this signal's own wrappers instead of keeping the
        // caller's. get() is called unchecked, so route and navigation must not be null here.
        mVgRoute.set(route.get());
        mVgNavigation.set(navigation.get());

        mCallback = routeCallback;
        // On success the error is the empty string, never null.
        mError = "";
    }

    @Override
    public void dispose() {
        // Releases the held route and navigation after the base dispose. The isValid check skips
        // wrappers that hold nothing, as after the failure constructor. The wrappers themselves
        // stay assigned.
        super.dispose();
        if (mVgRoute != null && mVgRoute.isValid()) {
            mVgRoute.set(null);
        }
        if (mVgNavigation != null && mVgNavigation.isValid()) {
            mVgNavigation.set(null);
        }
    }
}
