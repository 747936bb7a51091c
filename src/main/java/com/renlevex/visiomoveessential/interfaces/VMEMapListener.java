package com.renlevex.visiomoveessential.interfaces;

import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.model.VMESceneContext;
import com.renlevex.visiomoveessential.model.VMEViewMode;

/**
 * Abstract class with a no-op default, so a listener overrides only the callbacks it needs.
 */
public abstract class VMEMapListener {
    /**
     * This delegate method is invoked when a new scene is loaded by the SDK
     */
    public void mapSceneDidUpdate(VMEMapView mapView, VMESceneContext scene,
                                  VMEViewMode viewMode) {
        // Do nothing by default
    }
}
