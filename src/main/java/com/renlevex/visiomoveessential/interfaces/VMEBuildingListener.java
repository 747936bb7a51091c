package com.renlevex.visiomoveessential.interfaces;

import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.model.VMEPosition;

/**
 * Abstract class with a default body, so a listener overrides only the callbacks it uses.
 */
public abstract class VMEBuildingListener {
    /**
     * Disclose which building has been selected and the selection position
     *
     * @param position   Selection position
     * @return <code>false</code> by default
     */
    public boolean mapDidSelectBuilding(VMEMapView mapView, String buildingId, VMEPosition position) {
        return false;
    }
}
