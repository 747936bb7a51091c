package com.renlevex.visiomoveessential.components;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.visiomoveessential.interfaces.VMEPlaceInterface;
import com.renlevex.visiomoveessential.model.VMEPosition;
import com.renlevex.visiomoveessential.signals.VMEDidSelectPlaceMediatorReplySignal;
import com.renlevex.visiomoveessential.signals.VMEDidSelectPlaceMediatorRequestSignal;
import com.renlevex.visiomoveessential.signals.VMEDidSelectPlaceSignal;
import com.renlevex.visiomoveessential.signals.VMEMapLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEPlaceConsumedMapRequestSignal;
import com.renlevex.visiomoveessential.signals.VMEPlaceInfoSignal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link VgAfComponent Component} responsible of providing information about a selected place.
 * <p>Once a place has been selected, it gets the place position and broadcasts the related
 * signals through the state machine.
 * <p>To run, this component needs to get a {@link com.renlevex.visiomoveessential.interfaces.VMEPlaceInterface VMEPlaceInterface} component.
 */
@Component
public class VMEPlaceSelectedSolver extends VgAfComponent {
    /**
     * Used to help on debug and/or log
     */
    private static final String TAG = "VisioMoveEssential";

    public VMEPlaceSelectedSolver( VgAfStateMachine stateMachine, JSONObject configurationObject) throws JSONException {
        super(stateMachine, configurationObject);
    }

    /**
     * Disposes the VM component. Called by the
     * corresponding {@link VgAfStateMachine}. To be ignored
     */
    @Override
    public void dispose() {
        super.dispose();
    }

    /**
     * Place data source retrieved once the map is loaded
     */
    private VMEPlaceInterface mPlaces;

    /**
     * A SignalHandler class to solve the place select reply.
     * <p>If the reply consumes the event, a place consumed signal is broadcast.
     * Otherwise, a place info signal is broadcast.
     */
    @SignalHandler(signal = VMEDidSelectPlaceMediatorReplySignal.class)
    public class DidSelectPlaceReplyHandler extends VgAfSignalHandler<VMEDidSelectPlaceMediatorReplySignal> {
        @Override
        public void handleSignal( VMEDidSelectPlaceMediatorReplySignal signal) {
            // The mediator reply decides the outcome. A consumed selection produces only the
            // consumed request, which carries no place data.
            if (signal.consumeEvent) {
                mStateMachine.sendBroadcast( new VMEPlaceConsumedMapRequestSignal());
            } else {
                // The place ID and position are taken from the reply, so whatever the mediator
                // returned is what gets reported.
                mStateMachine.sendBroadcast( new VMEPlaceInfoSignal(signal.mPlaceID, signal.mPosition));
            }
        }
    }

    /**
     * A SignalHandler class to solve the place select request. The signal handler
     * first ensures that the place exists. Then it broadcasts a did select place mediator request signal
     * with the place position.
     */
    @SignalHandler(signal = VMEDidSelectPlaceSignal.class)
    public class DidSelectPlaceHandler extends VgAfSignalHandler<VMEDidSelectPlaceSignal> {
        /**
         * Relies on MapLoadedHandler having already set mPlaces. An ID the place collection does
         * not know is dropped without any signal.
         */
        @Override
        public void handleSignal( VMEDidSelectPlaceSignal signal) {
            // if place is indeed a place existing to place collection
            if (mPlaces.getPlace( signal.mPlaceID) != null) {
                // if no position provided
                VMEPosition position = signal.mPosition;
                // A position carried by the selection signal takes precedence; the stored place
                // position is looked up only when it is null. If both are null, nothing is
                // broadcast.
                if (position == null) {
                    // then we need to search for it
                    position = mPlaces.getPlacePosition( signal.mPlaceID);
                }

                // if position is known then send signal
                if (position != null) {
                    // requests to see if place shall be consumed
                    mStateMachine.sendBroadcast( new VMEDidSelectPlaceMediatorRequestSignal(signal.mPlaceID, position));
                }
            }
        }
    }

    /**
     * A SignalHandler class waiting for a map loaded signal to retrieve the place data source
     * into {@link #mPlaces}
     */
    @SignalHandler(signal = VMEMapLoadedSignal.class)
    public class MapLoadedHandler extends VgAfSignalHandler<VMEMapLoadedSignal> {
        /**
         * This is replaced on every map loaded signal. The cast requires the "placeDataSource"
         * component to implement VMEPlaceInterface.
         */
        @Override
        public void handleSignal( VMEMapLoadedSignal signal) {
            // retrieves places
            mPlaces = (VMEPlaceInterface) mStateMachine.getComponent( "placeDataSource");
        }
    }
}
