package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.model.VMEPosition;

/**
 * This class is an implementation of {@link AbstractSignal}
 * Asks to treat the selection of a place
 */
@Signal(name = "DidSelectPlaceMediatorRequest")
public class VMEDidSelectPlaceMediatorRequestSignal extends AbstractSignal {

    /**
     * ID of the place that has been selected
     */
    public String mPlaceID;

    /**
     * Position that has received the selection
     */
    public VMEPosition mPosition;

    /**
     * CTor
     * @param placeID
     * @param position
     */
    public VMEDidSelectPlaceMediatorRequestSignal(String placeID, VMEPosition position) {
        // Holds the same place ID and position pair as VMEDidSelectPlaceMediatorReplySignal, which
        // adds only the consume flag.
        mPlaceID = placeID;
        mPosition = position;
    }
}
