package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.model.VMEPosition;

/**
 * This class is an implementation of {@link AbstractSignal}
 * Sent when a building is selected
 */
@Signal(name = "DidSelectBuilding")
public class VMEDidSelectBuildingSignal extends AbstractSignal {

    /**
     * ID of the selected building
     */
    public String mBuildingID;

    /**
     * The position that falls in the selected building
     */
    public VMEPosition mPosition;

    /**
     * CTor
     * @param buildingID
     * @param position
     */
    public VMEDidSelectBuildingSignal(String buildingID, VMEPosition position) {
        // Neither value is checked, so the building ID or the position may be null if the caller
        // passes null.
        mBuildingID = buildingID;
        mPosition = position;
    }
}
