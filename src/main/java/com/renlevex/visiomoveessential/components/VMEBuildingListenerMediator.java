/*
 * Relays building selections from the state machine to a listener supplied by the host, and falls
 * back to moving the camera onto the building when no listener takes the event.
 * BuildingListenerHandler stores the map view and listener that DidSelectPlaceHandler later reads,
 * so selections arriving before any VMEBuildingListenerSignal always get the default camera move.
 */
package com.renlevex.visiomoveessential.components;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.interfaces.VMEBuildingListener;
import com.renlevex.visiomoveessential.interfaces.VMEMapInterface;
import com.renlevex.visiomoveessential.model.VMEViewMode;
import com.renlevex.visiomoveessential.signals.VMEBuildingListenerSignal;
import com.renlevex.visiomoveessential.signals.VMEDidSelectBuildingSignal;
import com.renlevex.visiomoveessential.signals.VMEExploreRequestSignal;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class dispatch the events to the Hosting App.
 */
@Component
public class VMEBuildingListenerMediator extends VgAfComponent{

    /**
     * Passed back to the listener unchanged; it is written only by BuildingListenerHandler.
     */
    private VMEMapView mMapView;
    private VMEBuildingListener mBuildingListener;

    /**
     * constructor for initializing the state machine.
     * @param stateMachine State machine instance
     * @param component JSON object describing the VgAfComponent
     * @throws JSONException
     */
    public VMEBuildingListenerMediator(VgAfStateMachine stateMachine, JSONObject component) throws JSONException {
        super(stateMachine, component);
    }

    @SignalHandler(signal = VMEDidSelectBuildingSignal.class)
    public class DidSelectPlaceHandler extends VgAfSignalHandler<VMEDidSelectBuildingSignal> {
        @Override
        public void handleSignal(VMEDidSelectBuildingSignal signal) {
            // A null listener counts as not handled; otherwise a false return means not handled.
            // For example, a listener returning true suppresses the default camera move entirely.
            boolean notHandledByUser = mBuildingListener != null ?
                    !mBuildingListener.mapDidSelectBuilding(mMapView, signal.mBuildingID, signal.mPosition) : true;

            if (notHandledByUser) {
                // The default action frames the selected building alone, in FLOOR view mode, with
                // the heading taken from the building's own ID.
                VMEMapInterface.CameraUpdate.Builder builder = new VMEMapInterface.CameraUpdate.Builder();
                builder.setTargets(Arrays.asList(signal.mBuildingID));
                builder.setViewMode(VMEViewMode.FLOOR);
                builder.setHeading(VMEMapInterface.CameraHeading.newPlaceID(signal.mBuildingID));

                VMEExploreRequestSignal request = new VMEExploreRequestSignal(builder.build(), true);
                // Broadcasting hands the request to whichever components handle
                // VMEExploreRequestSignal, rather than moving the camera here.
                mStateMachine.sendBroadcast(request);
            }
        }
    }

    @SignalHandler(signal = VMEBuildingListenerSignal.class)
    public class BuildingListenerHandler extends VgAfSignalHandler<VMEBuildingListenerSignal> {
        @Override
        public void handleSignal(VMEBuildingListenerSignal signal) {
            // Each signal replaces both fields, so sending a null listener brings back the default
            // camera behaviour.
            mMapView = signal.mMapView;
            mBuildingListener = signal.mBuildingListener;
        }
    }
}
