/*
 * Adapts a callback-style search call onto the signal bus. showSearchViewWithTitle stores the
 * callback and broadcasts a locate-place request tagged with this component's ID. When a finish
 * signal addressed to that ID arrives, the handler first broadcasts a map request and then reports
 * the place ID or a cancel to the callback. Only one callback is held, so a second call before the
 * finish replaces the first.
 */
package com.renlevex.visiomoveessential.components;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.visiomoveessential.interfaces.VMESearchViewInterface;
import com.renlevex.visiomoveessential.signals.VMELocatePlaceFinishSignal;
import com.renlevex.visiomoveessential.signals.VMELocatePlaceRequestSignal;
import com.renlevex.visiomoveessential.signals.VMEMapRequestSignal;

import org.json.JSONException;
import org.json.JSONObject;

@Component
public class VMELocatePlaceAPIBridge extends VgAfComponent
        implements VMESearchViewInterface {
    private VMESearchViewInterface.SearchViewCallback mCallback;

    @SignalHandler(
        signal = VMELocatePlaceFinishSignal.class
    )
    public class LocatePlaceDismissReceiver extends VgAfSignalHandler<VMELocatePlaceFinishSignal> {
        public void handleSignal(VMELocatePlaceFinishSignal pSignal) {
            // Finish signals carrying any other component's receiver ID are ignored here.
            if (pSignal.mReceiverID.equals(mID)) {
                VMEMapRequestSignal lSignal = new VMEMapRequestSignal();
                mStateMachine.sendBroadcast(lSignal);

                if (mCallback != null) {
                    // A null or empty place ID counts as a cancel.
                    if (pSignal.mPlaceID == null || pSignal.mPlaceID.length() == 0) {
                        mCallback.searchViewDidCancel(null);
                    }
                    else {
                        mCallback.searchView(null, pSignal.mPlaceID);
                    }

                    // Clearing it means the callback fires at most once per request.
                    mCallback = null;
                }
            }
        }
    }

    public VMELocatePlaceAPIBridge(VgAfStateMachine pStateMachine, JSONObject pDict)
            throws JSONException {
        super(pStateMachine, pDict);
    }

    public void showSearchViewWithTitle(String pTitle, SearchViewCallback pCallback) {
        mCallback = pCallback;

        VMELocatePlaceRequestSignal lSignal = new VMELocatePlaceRequestSignal(mID, pTitle);
        mStateMachine.sendBroadcast(lSignal);
    }
}
