package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.model.VMEPosition;

/**
 * This class is an implementation of {@link AbstractSignal}
 * Sent when a place is selected.
 */
@Signal(name = "DidSelectPlace")
public class VMEDidSelectPlaceSignal extends AbstractSignal {

    /**
     * ID of the selected place
     */
    public String mPlaceID;

    /**
     * Position falling in the place
     */
    public VMEPosition mPosition;

    /**
     * CTor with placeID only
     * @param placeID
     */

    public VMEDidSelectPlaceSignal(String placeID) {
        // Leaves mPosition null, so receivers must handle a selection with no position.
        this(placeID, null);
    }

    public VMEDidSelectPlaceSignal(String placeID, VMEPosition position) {
        mPlaceID = placeID;
        mPosition = position;
    }
}
