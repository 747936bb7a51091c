package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;

import java.util.UUID;

/**
 * This class is an implementation of {@link AbstractSignal}
 * Answers a {@link VMELocatePlaceRequestSignal} with the concerned placeID
 */
@Signal(name = "LocatePlaceFinish")
public class VMELocatePlaceFinishSignal extends AbstractSignal {

    /**
     * ID of the receiver
     */
    public UUID mReceiverID;

    /**
     * ID of the place found
     */
    public String mPlaceID;

    /**
     *  Empty CTor
     */
    public VMELocatePlaceFinishSignal() {
    }

    /**
     * CTor specifying receiver id and place id
     * @param receiverID
     * @param placeID
     */
    public VMELocatePlaceFinishSignal(UUID receiverID, String placeID) {
        // The empty constructor leaves both fields null. Receivers cannot assume a receiver or
        // place ID is set.
        mReceiverID = receiverID;
        mPlaceID = placeID;
    }
}
