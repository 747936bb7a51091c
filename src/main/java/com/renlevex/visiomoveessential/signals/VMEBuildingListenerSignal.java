package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.interfaces.VMEBuildingListener;

/**
 * This class is an implementation of {@link AbstractSignal}
 * Carries a building listener together with the mapView it belongs to
 */
@Signal(name = "BuildingListener")
public class VMEBuildingListenerSignal extends AbstractSignal {

    /**
     * MapView on which the listener has been registered
     */
    public VMEMapView mMapView;
    /**
     * Listener that has been registered
     */
    public VMEBuildingListener mBuildingListener;

    /**
     * Both references are stored as given, with no null check. Receivers get the very same
     * listener and map view objects the sender passed.
     */
    public VMEBuildingListenerSignal(VMEMapView map, VMEBuildingListener buildingListener) {
        mMapView = map;
        mBuildingListener = buildingListener;
    }
}
