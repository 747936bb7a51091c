/*
 * Packages a route request with a receiver UUID into a signal registered under the name
 * RouteSetupViewRequest; the constructor stores both values as given in public, mutable fields.
 */
package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.interfaces.VMEComputeRouteInterface;

import java.util.UUID;

@Signal(name = "RouteSetupViewRequest")
public class VMERouteSetupViewRequestSignal extends AbstractSignal {
    public UUID mReceiverID;
    public VMEComputeRouteInterface.RouteRequest mRouteRequest;

    public VMERouteSetupViewRequestSignal(UUID receiverID,
                                          VMEComputeRouteInterface.RouteRequest routeRequest) {
        this.mReceiverID = receiverID;
        this.mRouteRequest = routeRequest;
    }
}
