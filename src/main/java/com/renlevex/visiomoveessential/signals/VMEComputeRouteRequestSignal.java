package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.interfaces.VMEComputeRouteInterface;

import java.util.UUID;

/**
 * This class is an implementation of {@link AbstractSignal}
 * Asks to calculate a route
 * specifying the callback to use in VMEComputeRouteInterface.
 */
@Signal(name = "ComputeRouteRequest")
public class VMEComputeRouteRequestSignal extends AbstractSignal {
    /**
     * UUID of the receiver
     */
    public UUID mReceiverID;

    /**
     * RouteRequest containing information about route computation
     */
    public VMEComputeRouteInterface.RouteRequest mRouteRequest;

    /**
     * Callback used to monitor route and its errors
     */
    public VMEComputeRouteInterface.ComputeRouteCallback mCallback;

    /**
     * CTor without callback
     *
     * @param receiverID id of who you want to calculate route
     * @param routeRequest request to compute
     */
    public VMEComputeRouteRequestSignal(UUID receiverID,
            VMEComputeRouteInterface.RouteRequest routeRequest) {
        // mCallback is null in this case, so receivers must check it before calling it.
        this(receiverID, routeRequest, null);
    }

    /**
     * CTor
     *
     * @param receiverID id of who you want to calculate route
     * @param routeRequest request to compute
     * @param callback listener parameter to execute callback function
     */
    public VMEComputeRouteRequestSignal(UUID receiverID,
            VMEComputeRouteInterface.RouteRequest routeRequest,
            VMEComputeRouteInterface.ComputeRouteCallback callback) {
        // Nothing is checked or copied. The request object is shared with the sender, so later
        // changes to it are visible to receivers.
        mReceiverID = receiverID;
        mRouteRequest = routeRequest;
        mCallback = callback;
    }
}
