package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.interfaces.VMEComputeRouteInterface;

import java.util.UUID;

/**
 * This class is an implementation of {@link AbstractSignal}
 * Asks to setup a route
 */
@Signal(name = "RouteSetupRequest")
public class VMERouteSetupRequestSignal extends AbstractSignal {

    /**
     * UUID of the receiver of the signal
     */
    public UUID mReceiverID;

    /**
     * Request of computation
     */
    public VMEComputeRouteInterface.RouteRequest mRouteRequest;

    /**
     * CTor
     * @param receiverID
     */
    public VMERouteSetupRequestSignal(UUID receiverID) {
        // mRouteRequest is null in this case, and receivers must handle that.
        mReceiverID = receiverID;
        mRouteRequest = null;
    }

    /**
     * CTor
     * @param receiverID
     * @param routeRequest
     */
    public VMERouteSetupRequestSignal(UUID receiverID, VMEComputeRouteInterface.RouteRequest routeRequest) {
        mReceiverID = receiverID;
        mRouteRequest = routeRequest;
    }
}
