package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.model.VMEPosition;

/**
 * This class is an implementation of {@link AbstractSignal}
 * Tells if the selection of the place is to be consumed or not
 */
@Signal(name = "DidSelectPlaceMediatorReply")
public class VMEDidSelectPlaceMediatorReplySignal extends AbstractSignal {

    /**
     * ID of the place that has been selected
     */
    public String mPlaceID;

    /**
     * Position that has received the selection
     */
    public VMEPosition mPosition;

    /**
     * Flag to indicate if the signal has been consumed
     */
    public boolean consumeEvent;

    /**
     * CTor
     * @param placeID
     * @param position
     * @param consumeTouch
     */
    public VMEDidSelectPlaceMediatorReplySignal(String placeID, VMEPosition position, boolean consumeTouch) {
        // consumeTouch is stored as consumeEvent. true means the place selection is to be
        // consumed, false means it is not.
        mPlaceID = placeID;
        mPosition = position;
        consumeEvent = consumeTouch;
    }
}
