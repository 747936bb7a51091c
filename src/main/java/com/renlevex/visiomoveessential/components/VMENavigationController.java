/*
 * Manages the display of a navigation for a computed route, moving it through the steps of its
 * lifecycle by broadcasting and handling signals on the shared state machine. Route requests are
 * kept in a single slot that holds only the newest one. Entering the ROUTE app state, or finishing
 * the teardown of a previous display, starts the pending request, but only while the controller is
 * IDLE. A display becomes ready only after instructions are generated, the overlay is generated
 * and a minimum timer has run out. It is then either announced as ready or torn down through
 * DESTROYING, the overlay-destroyed signal and the destroy-finish signal, which returns to IDLE.
 * Instruction changes are broadcast and, unless location tracking is on, move the camera, while
 * location data is fed into the navigation; both kinds of work are queued on the surface view.
 */
package com.renlevex.visiomoveessential.components;

import android.os.Handler;
import android.util.Log;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.abaf.runtime.VgAfStateSignal;
import com.renlevex.libVisioMove.VgINavigation;
import com.renlevex.libVisioMove.VgINavigationConstRefPtr;
import com.renlevex.libVisioMove.VgINavigationInstructionConstRefPtr;
import com.renlevex.libVisioMove.VgINavigationListener;
import com.renlevex.libVisioMove.VgINavigationListenerRefPtr;
import com.renlevex.libVisioMove.VgINavigationRefPtr;
import com.renlevex.libVisioMove.VgIRouteRefPtr;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgPositionVector;
import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.interfaces.VMEComputeRouteInterface;
import com.renlevex.visiomoveessential.interfaces.VMEMapInterface;
import com.renlevex.visiomoveessential.model.VMELocation;
import com.renlevex.visiomoveessential.model.VMEPosition;
import com.renlevex.visiomoveessential.model.VMEState;
import com.renlevex.visiomoveessential.signals.VMEExploreRequestSignal;
import com.renlevex.visiomoveessential.signals.VMEInstructionRequestSignal;
import com.renlevex.visiomoveessential.signals.VMEInstructionSignal;
import com.renlevex.visiomoveessential.signals.VMEInstructionsGeneratedSignal;
import com.renlevex.visiomoveessential.signals.VMELocationDataSignal;
import com.renlevex.visiomoveessential.signals.VMELocationTrackerStateSignal;
import com.renlevex.visiomoveessential.signals.VMEMapLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMENavigationDestroyFinishSignal;
import com.renlevex.visiomoveessential.signals.VMENavigationDestroyRequestSignal;
import com.renlevex.visiomoveessential.signals.VMENavigationDisplayReadySignal;
import com.renlevex.visiomoveessential.signals.VMENavigationDisplayRequestSignal;
import com.renlevex.visiomoveessential.signals.VMENavigationOverlayDestroyedSignal;
import com.renlevex.visiomoveessential.signals.VMENavigationOverlayGeneratedSignal;
import com.renlevex.visiomoveessential.signals.VMEPositionUtilsReadySignal;
import com.renlevex.visiomoveessential.signals.VMERouteRequestSignal;
import com.renlevex.visiomoveessential.utils.VMEPositionUtils;
import com.renlevex.visiomoveessential.views.VMESurfaceView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

// Handles Navigation States and its Listeners

@Component
public class VMENavigationController extends VgAfComponent {
    // ---------------------------------------------------------------------------------------------
    private enum NavigationState {
        /**
         * State from construction until the map is loaded; a queued route request cannot start
         * here because starting one requires IDLE.
         */
        UNINITIALIZED {
            @Override
            public void enterState() { }
        },
        /**
         * The only state in which a queued route request is turned into a display request; entered
         * on map load and again at the end of each teardown.
         */
        IDLE {
            @Override
            public void enterState() { }
        },
        /**
         * Set just before the display request is broadcast; left either for DISPLAY when the ready
         * signal arrives, or for DESTROYING when a destroy request arrives.
         */
        GENERATING {
            @Override
            public void enterState() { }
        },
        /**
         * exitRouteState requests destruction directly only from this state; if the app leaves
         * ROUTE during GENERATING, the readiness check sends the destroy request instead.
         */
        DISPLAY {
            @Override
            public void enterState() { }
        },
        /**
         * Entered on every destroy request; the controller only leaves it when the destroy-finish
         * signal resets it to IDLE.
         */
        DESTROYING {
            @Override
            public void enterState() {
                // The only entry action that does anything: it logs the transition under the
                // shared tag.
                Log.i(TAG,"DESTROYING");
            }
        };

        // -----------------------------------------------------------------------------------------
        public abstract void enterState();
    }

    // ---------------------------------------------------------------------------------------------
    private class NavigationListener extends VgINavigationListener {
        // -----------------------------------------------------------------------------------------
        NavigationListener() {
        }
        // VgINavigationListener - Overrides
        // -----------------------------------------------------------------------------------------
        public void	notifyNewInstruction(VgINavigationConstRefPtr navigation, long instructionNum) {
            // Instead of setting the index directly, the library callback broadcasts a request, so
            // the change passes through InstructionRequestHandler and the same range and duplicate
            // checks as any other request.
            VMEInstructionRequestSignal instructionRequestSignal = new VMEInstructionRequestSignal(instructionNum);
            mStateMachine.sendBroadcast(instructionRequestSignal);
        };
        /**
         * Position updates reported by the navigation are ignored; positions only flow into the
         * navigation, through updateCurrentPositionThreadGL.
         */
        public void	notifyPositionUpdated(VgINavigationConstRefPtr navigation, VgPosition pos, double speed) {};
    }

    // ---------------------------------------------------------------------------------------------
    // Cte
    // ---------------------------------------------------------------------------------------------
    private static final String TAG = "VisioMoveEssential";
    private static final boolean DEBUG = false;
    /**
     * Minimum delay in milliseconds between the display request and the ready signal; even if
     * instructions and overlay finish earlier, readiness waits for this timer.
     */
    private static final int NAVIGATION_DISPLAY_TIMER = 1500;
    /**
     * Sentinel meaning no instruction is selected. It is set whenever a new display is requested,
     * and when it appears as the previous index in an instruction signal, that signal is treated
     * as the first one of the display.
     */
    public static final int kInvalidInstructionIndex = Integer.MAX_VALUE;

    // ---------------------------------------------------------------------------------------------
    // Attributes
    // ---------------------------------------------------------------------------------------------
    private NavigationState mNavigationState;
    /**
     * A single listener instance, reused for the controller's whole lifetime, attached to each
     * navigation adopted in setNavigation and removed when the navigation is cleared.
     */
    private VgINavigationListenerRefPtr mVgNavigationListener = new VgINavigationListenerRefPtr(new NavigationListener());
    /**
     * Starts as a null ref pointer rather than Java null, so the code checks isValid() to tell
     * whether a navigation is held.
     */
    private VgINavigationRefPtr mVgNavigation = VgINavigationRefPtr.getNull();
    private VgIRouteRefPtr mVgRoute = VgIRouteRefPtr.getNull();
    /**
     * Single-slot queue holding the newest route request. A newer request replaces and disposes
     * the older one, and the slot is emptied once ifReadyRequestNavigationDisplay consumes it.
     */
    private VMERouteRequestSignal mRouteRequestSignalQueue = null;
    /**
     * Set on map load; camera and position updates are queued on this view, so they need the
     * map-loaded signal to have arrived first.
     */
    private VMESurfaceView mVgSurfaceView;
    /**
     * True while the app state is ROUTE; a finished generation is shown only when this is true and
     * no newer request is pending.
     */
    private boolean mIsRouteState = false;

    /**
     * Index of the instruction currently shown, or kInvalidInstructionIndex right after a new
     * display is requested.
     */
    private long mCurrentInstructionIndex;
    /**
     * The three readiness flags are cleared together when generation starts, and each is set by
     * its own handler or by the timer.
     */
    private boolean mInstructionsGeneratedReceived;
    private boolean mNavigationOverlayGeneratedReceived;
    private boolean mNavigationReadyMinTimerReceived;
    private VMEComputeRouteInterface.RouteRequest mRouteRequest;
    /**
     * When true, instruction changes do not move the camera.
     */
    private boolean mIsLocationTrackerEnabled;
    /**
     * Null until the position-utils-ready signal delivers it; it is used to convert positions in
     * both directions.
     */
    private VMEPositionUtils mPositionUtils;

    // ---------------------------------------------------------------------------------------------
    public VMENavigationController(VgAfStateMachine stateMachine, JSONObject config)
            throws JSONException {
        super(stateMachine, config);
        // Every controller starts UNINITIALIZED, so no request can start before the map-loaded
        // signal moves it to IDLE.
        updateNavigationState(NavigationState.UNINITIALIZED);
    }

    // ---------------------------------------------------------------------------------------------
    // Private Methods
    // ---------------------------------------------------------------------------------------------
    private void enterRouteState() {
        // The flag is set before the check so that, if generation starts, the later readiness
        // check sees the app in ROUTE and shows the result.
        mIsRouteState = true;
        ifReadyRequestNavigationDisplay();
    }

    // ---------------------------------------------------------------------------------------------
    private void exitRouteState() {
        // Clearing the flag also covers a display still generating: when generation finishes, the
        // readiness check sees the flag false and requests destruction.
        mIsRouteState = false;
        if (NavigationState.DISPLAY == mNavigationState) {
            VMENavigationDestroyRequestSignal navigationDestroyRequestSignal =
                    new VMENavigationDestroyRequestSignal();
            mStateMachine.sendBroadcast(navigationDestroyRequestSignal);
        }
    }

    // ---------------------------------------------------------------------------------------------
    private void ifReadyRequestNavigationDisplay() {
        // Both conditions are needed: a pending request and an IDLE controller. Otherwise the
        // request waits until the next route-state entry or the end of the current teardown calls
        // this again.
        if ((mRouteRequestSignalQueue != null)
            && (NavigationState.IDLE == mNavigationState)) {
            // Moving to GENERATING first means any further call skips this block until the
            // teardown returns the controller to IDLE.
            updateNavigationState(NavigationState.GENERATING);
            // Reset
            resetNavigationGenerationStatus();
            // The request data is taken into this controller's own fields and ref pointers before
            // the queued signal is disposed below.
            mRouteRequest = mRouteRequestSignalQueue.mRouteRequest;
            mVgRoute.set(mRouteRequestSignalQueue.mVgRoute.get());
            setNavigation(mRouteRequestSignalQueue.mVgNavigation);
            // Send navigation display request signal
            VMENavigationDisplayRequestSignal displayRequestSignal =
                    new VMENavigationDisplayRequestSignal(
                    mVgNavigation, 0, mRouteRequest);
            // NavigationDisplayRequestHandler in this class reacts to this broadcast by starting
            // the minimum display timer.
            mStateMachine.sendBroadcast(displayRequestSignal);
            // Reset instruction
            mCurrentInstructionIndex = kInvalidInstructionIndex;
            // Queue clean
            mRouteRequestSignalQueue.dispose();
            // A null slot tells the readiness check that no newer request is pending.
            mRouteRequestSignalQueue = null;
        }
    }

    // ---------------------------------------------------------------------------------------------
    private void ifReadySendNavigationDisplayReadySignal() {
        // Called after each of the three flags is set, so the order of arrival does not matter.
        // For example, with instructions done at 400 ms, overlay at 900 ms and the timer at 1500
        // ms, only the third call goes further.
        if (isNavigationGenerationFinished()) {
            // If no further request is pending and app is in route state
            if ((mRouteRequestSignalQueue == null) && mIsRouteState) {
                VMENavigationDisplayReadySignal displayReadySignal =
                        new VMENavigationDisplayReadySignal();
                mStateMachine.sendBroadcast(displayReadySignal);
            }
            else {
                // Otherwise the generated navigation is destroyed
                VMENavigationDestroyRequestSignal navigationDestroyRequestSignal =
                        new VMENavigationDestroyRequestSignal();
                mStateMachine.sendBroadcast(navigationDestroyRequestSignal);
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    private boolean isInitialInstructionUpdate(VMEInstructionSignal locationSignal) {
        // The previous index is the sentinel only for the first instruction selected after a
        // display request.
        return (kInvalidInstructionIndex == locationSignal.mPreviousInstructionIndex);
    }

    // ---------------------------------------------------------------------------------------------
    private boolean isNavigationGenerationFinished() {
        return mInstructionsGeneratedReceived && mNavigationOverlayGeneratedReceived
                && mNavigationReadyMinTimerReceived;
    }

    // ---------------------------------------------------------------------------------------------
    private void postExploreRequestFor(VgPositionVector instructionPositions, String layer, boolean forceFit) {
        // Collect the camera target points
        ArrayList<VMEPosition> cameraPoints = new ArrayList<>();
        // Each position is converted for the given layer and positions that fail conversion are
        // dropped, so the camera may get fewer targets than the input holds. This needs
        // mPositionUtils to be set already.
        for (int i = 0; i < instructionPositions.size(); ++i) {
            VgPosition vgPosition = new VgPosition(instructionPositions.get(i));
            VMEPosition vmePosition = mPositionUtils.convertVgPosition(instructionPositions.get(i), layer);

            if (vmePosition != null) {
                cameraPoints.add(vmePosition);
            }
        }

        //Create the camera
        int paddingTop = (int) (mStateMachine.getContext().getResources()
                .getDimension(R.dimen.route_state_top_padding));
        VMEMapInterface.CameraUpdate pCamera = new VMEMapInterface.CameraUpdate.Builder()
                .setTargets(cameraPoints)
                .setPaddingTop(paddingTop)
                .setPaddingBottom(100)
                .setPaddingRight(100)
                .setPaddingLeft(100)
                .build();

        //Create the signal depending on if it's forced or not
        VMEExploreRequestSignal exploreRequest = new VMEExploreRequestSignal(
                pCamera, forceFit);
        //Send broadcast
        mStateMachine.sendBroadcast(exploreRequest);
    }

    // ---------------------------------------------------------------------------------------------
    private void resetNavigationGenerationStatus() {
        // All three flags must be cleared at each new generation, or a flag left from the previous
        // display could mark the new one ready too early.
        mInstructionsGeneratedReceived = false;
        mNavigationOverlayGeneratedReceived = false;
        mNavigationReadyMinTimerReceived = false;
    }

    // ---------------------------------------------------------------------------------------------
    private synchronized void setAndBroadcastCurrentInstruction(long pInstructionIndex) {
        // Between displays the navigation pointer is cleared and invalid, so instruction requests
        // are ignored.
        if ((null == mVgNavigation) || !mVgNavigation.isValid()) {
            return;
        }

        // Broadcast only when the instruction actually changes
        if ((pInstructionIndex < mVgNavigation.getNumInstructions())
            && (pInstructionIndex != mCurrentInstructionIndex)) {
            // The previous index is saved before it is overwritten so the signal can carry both,
            // which InstructionHandler uses to pick the camera mode.
            long previousIndex = mCurrentInstructionIndex;
            mCurrentInstructionIndex = pInstructionIndex;
            VMEInstructionSignal instructionSignal =
                    new VMEInstructionSignal(pInstructionIndex, previousIndex);
            mStateMachine.sendBroadcast(instructionSignal);
        }
    }

    // ---------------------------------------------------------------------------------------------
    private synchronized void setNavigation(VgINavigationRefPtr pVgNAvigationRefPtr) {
        // A null or invalid pointer is treated as a request to clear the navigation.
        VgINavigation pVgNavigation =
                (null != pVgNAvigationRefPtr) && (pVgNAvigationRefPtr.isValid()) ?
                        pVgNAvigationRefPtr.get() : null;
        if (null != pVgNavigation) {
            // new navigation
            mVgNavigation.set(pVgNavigation);
            mVgNavigation.addListener(mVgNavigationListener);
        }
        else {
            // remove old navigation
            mVgNavigation.removeListener(mVgNavigationListener);
            mVgNavigation.set(null);
        }
    }

    // ---------------------------------------------------------------------------------------------
    private void startNavigationDisplayTimer() {
        // The runnable runs on the main looper after NAVIGATION_DISPLAY_TIMER ms; it sets the last
        // flag and repeats the readiness check.
        new Handler(mStateMachine.getContext().getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                mNavigationReadyMinTimerReceived = true;
                ifReadySendNavigationDisplayReadySignal();
            }
        }, NAVIGATION_DISPLAY_TIMER);
    }

    // ---------------------------------------------------------------------------------------------
    private void updateCameraForInstruction(boolean pOverviewCameraUpdate) {
        // Camera updates always take the queued path through the surface view instead of running
        // on the calling thread.
        updateCameraForInstructionThreadSafe(pOverviewCameraUpdate);
    }

    // ---------------------------------------------------------------------------------------------
    private synchronized void updateCameraForInstructionCurrentThreadGL() {
        if ((mVgNavigation != null) && (mVgNavigation.isValid())) {
            // The index is read when the queued runnable runs, not when it was queued.
            VgINavigationInstructionConstRefPtr pVgInstructionRef = mVgNavigation.getInstruction(mCurrentInstructionIndex);

            // Update camera
            if ((pVgInstructionRef != null) && (pVgInstructionRef.isValid())) {
                // The camera is fitted to this single instruction's positions on its layer.
                postExploreRequestFor(pVgInstructionRef.getInstructionPositions(),
                        pVgInstructionRef.getLayer(),
                        true); // forceFit
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    private synchronized void updateCameraForInstructionOverviewThreadGL() {
        if ((mVgNavigation != null) && (mVgNavigation.isValid())) {
            VgPositionVector positions = new VgPositionVector();
            long instructionsCount = mVgNavigation.getNumInstructions();

            // Positions are gathered from the current instruction onward, stopping after the last
            // instruction or before the layer changes. Example: with layers A, A, B, B and current
            // index 0, instructions 0 and 1 are added and the loop breaks at 1 because 2 is on B.
            for (long i = mCurrentInstructionIndex; i < instructionsCount; ++i) {
                VgINavigationInstructionConstRefPtr pVgInstructionRef = mVgNavigation.getInstruction(i);

                // Add instruction
                if ((pVgInstructionRef != null) && (pVgInstructionRef.isValid())) {
                    for (int j = 0; j < pVgInstructionRef.getInstructionPositions().size(); ++j) {
                        positions.add(pVgInstructionRef.getInstructionPositions().get(j));
                    }

                    // Looking ahead one instruction decides whether the next one can share the
                    // same camera view.
                    VgINavigationInstructionConstRefPtr pNextVgInstructionRef = mVgNavigation.getInstruction(i + 1);

                    if (pNextVgInstructionRef != null
                        && pNextVgInstructionRef.isValid()) {
                        // If layer change : stop instruction adding
                        if (!pVgInstructionRef.getLayer().equals(pNextVgInstructionRef.getLayer())) {
                            break;
                        }
                    }
                    else {
                        // A missing or invalid next instruction is treated as the end of the
                        // route.
                        break; // end of instruction
                    }
                }
            }

            // Update camera
            VgINavigationInstructionConstRefPtr pVgInstructionRef =
                    mVgNavigation.getInstruction(mCurrentInstructionIndex);

            // All gathered positions share the current instruction's layer, so that layer is used
            // to convert them all.
            if ((pVgInstructionRef != null) && (pVgInstructionRef.isValid())) {
                postExploreRequestFor(positions, pVgInstructionRef.getLayer(), false);
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    private void updateCameraForInstructionThreadGL(boolean overviewCameraUpdate) {
        // Overview framing is chosen for the first instruction of a display; single-instruction
        // framing is used for later changes.
        if (overviewCameraUpdate) {
            updateCameraForInstructionOverviewThreadGL();
        }
        else {
            updateCameraForInstructionCurrentThreadGL();
        }
    }

    // ---------------------------------------------------------------------------------------------
    private void updateCameraForInstructionThreadSafe(final boolean pOverviewCameraUpdate) {
        // The runnable runs later through the view's queueEvent; mVgSurfaceView is null until the
        // map is loaded.
        mVgSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                updateCameraForInstructionThreadGL(pOverviewCameraUpdate);
            }
        });
    }

    // ---------------------------------------------------------------------------------------------
    private void updateCurrentPosition(VMEPosition pPosition) {
        updateCurrentPositionThreadSafe(pPosition);
    }

    // ---------------------------------------------------------------------------------------------
    private synchronized void updateCurrentPositionThreadGL(VMEPosition pPosition) {
        if ((mVgNavigation != null) && (mVgNavigation.isValid())) {
            // The one-element array serves as an output slot filled by absolutePosition; when the
            // conversion returns false the navigation is left unchanged.
            VgPosition[] vgLocationPositions = new VgPosition[1];

            if(mPositionUtils.absolutePosition(pPosition, vgLocationPositions)) {
                mVgNavigation.updateCurrentPosition(vgLocationPositions[0], 0);
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    private void updateCurrentPositionThreadSafe(final VMEPosition pPosition) {
        mVgSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // The position object is captured by the runnable and read only when the queued
                // event runs.
                updateCurrentPositionThreadGL(pPosition);
            }
        });
    }

    // ---------------------------------------------------------------------------------------------
    private void updateNavigationState(NavigationState pNavigationState) {
        // The field is assigned before the entry action runs, so the action sees the new state.
        mNavigationState = pNavigationState;
        mNavigationState.enterState();
    }

    // ---------------------------------------------------------------------------------------------
    // Dispose
    // ---------------------------------------------------------------------------------------------
    @Override
    public void dispose() {
        // The navigation, listener and route pointers are released after the base class is
        // disposed.
        super.dispose();
        mVgNavigation.set(null);
        mVgNavigationListener.set(null);
        mVgRoute.set(null);
    }

    // ---------------------------------------------------------------------------------------------
    // Signal Handlers
    // ---------------------------------------------------------------------------------------------
    @SignalHandler(signal = VMENavigationDestroyRequestSignal.class)
    public class NavigationDestroyRequestHandler extends VgAfSignalHandler<VMENavigationDestroyRequestSignal> {
        // -----------------------------------------------------------------------------------------
        @Override
        public void handleSignal(final VMENavigationDestroyRequestSignal pSignal) {
            // This only marks the state; the teardown completes when the overlay-destroyed signal
            // arrives and leads to the destroy-finish signal.
            updateNavigationState(NavigationState.DESTROYING);
        }
    }

    // ---------------------------------------------------------------------------------------------
    @SignalHandler(signal = VMENavigationOverlayDestroyedSignal.class)
    public class NavigationOverlayDestroyedHandler extends VgAfSignalHandler<VMENavigationOverlayDestroyedSignal> {
        // -----------------------------------------------------------------------------------------
        @Override
        public void handleSignal(final VMENavigationOverlayDestroyedSignal pSignal) {
            // The overlay teardown is the step that allows this controller to finish destruction.
            VMENavigationDestroyFinishSignal navigationDestroyFinishSignal =
                    new VMENavigationDestroyFinishSignal();
            mStateMachine.sendBroadcast(navigationDestroyFinishSignal);
        }
    }

    // ---------------------------------------------------------------------------------------------
    @SignalHandler(signal = VMENavigationDestroyFinishSignal.class)
    public class NavigationDestroyFinishHandler extends VgAfSignalHandler<VMENavigationDestroyFinishSignal> {
        // -----------------------------------------------------------------------------------------
        @Override
        public void handleSignal(final VMENavigationDestroyFinishSignal pSignal) {
            // The navigation and route are cleared and the state returns to IDLE before the next
            // pending request is tried, so a request queued during generation or display starts
            // right after teardown.
            setNavigation(VgINavigationRefPtr.getNull());
            mVgRoute.set(null);

            updateNavigationState(NavigationState.IDLE);
            ifReadyRequestNavigationDisplay();
        }
    }

    // ---------------------------------------------------------------------------------------------
    @SignalHandler(signal = VgAfStateSignal.class)
    public class StateHandler extends VgAfSignalHandler<VgAfStateSignal> {
        // -----------------------------------------------------------------------------------------
        @Override
        public void handleSignal(VgAfStateSignal signal) {
            // The old state is handled before the new one, so leaving ROUTE clears the flag before
            // any re-entry sets it; both casts assume the state machine uses VMEState values.
            switch ((VMEState)signal.mOldState) {
                case ROUTE:
                    exitRouteState();
                    break;
                default:
                    break;
            }

            switch ((VMEState)signal.mNewState) {
                case ROUTE:
                    enterRouteState();
                    break;
                default:
                    break;
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    @SignalHandler(signal = VMENavigationDisplayReadySignal.class)
    public class NavigationDisplayReadyHandler extends VgAfSignalHandler<VMENavigationDisplayReadySignal> {
        // -----------------------------------------------------------------------------------------
        @Override
        public void handleSignal(final VMENavigationDisplayReadySignal pSignal) {
            // If no instruction is selected yet, requesting index 0 leads to an instruction signal
            // whose previous index is the sentinel, which gives the overview camera.
            updateNavigationState(NavigationState.DISPLAY);
            if (kInvalidInstructionIndex == mCurrentInstructionIndex) {
                // Reset camera overview
                VMEInstructionRequestSignal instructionRequestSignal =
                        new VMEInstructionRequestSignal(0);
                mStateMachine.sendBroadcast(instructionRequestSignal);
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    @SignalHandler(signal = VMENavigationDisplayRequestSignal.class)
    public class NavigationDisplayRequestHandler extends VgAfSignalHandler<VMENavigationDisplayRequestSignal> {
        // -----------------------------------------------------------------------------------------
        @Override
        public void handleSignal(final VMENavigationDisplayRequestSignal pSignal) {
            // Starting the timer here means the minimum delay is measured from the display request
            // broadcast.
            startNavigationDisplayTimer();
        }
    }

    // ---------------------------------------------------------------------------------------------
    @SignalHandler(signal = VMENavigationOverlayGeneratedSignal.class)
    public class NavigationOverlayGeneneratedHandler extends VgAfSignalHandler<VMENavigationOverlayGeneratedSignal> {
        // -----------------------------------------------------------------------------------------
        @Override
        public void handleSignal(final VMENavigationOverlayGeneratedSignal pSignal) {
            // Marks one of the three readiness conditions and then rechecks all of them.
            mNavigationOverlayGeneratedReceived = true;
            ifReadySendNavigationDisplayReadySignal();
        }
    }

    // ---------------------------------------------------------------------------------------------
    @SignalHandler(signal = VMEInstructionsGeneratedSignal.class)
    public class InstructionsGeneratedHandler extends VgAfSignalHandler<VMEInstructionsGeneratedSignal> {
        // -----------------------------------------------------------------------------------------
        @Override
        public void handleSignal(final VMEInstructionsGeneratedSignal pSignal) {
            // Marks one of the three readiness conditions and then rechecks all of them.
            mInstructionsGeneratedReceived = true;
            ifReadySendNavigationDisplayReadySignal();
        }
    }

    // ---------------------------------------------------------------------------------------------
    @SignalHandler(signal = VMEPositionUtilsReadySignal.class)
    public class PositionUtilsReadyHandler extends VgAfSignalHandler<VMEPositionUtilsReadySignal> {
        // -----------------------------------------------------------------------------------------
        @Override
        public void handleSignal(final VMEPositionUtilsReadySignal pSignal) {
            // Must arrive before any camera or position work that converts positions.
            mPositionUtils = pSignal.mPositionUtils;
        }
    }

    // ---------------------------------------------------------------------------------------------
    @SignalHandler(signal = VMELocationTrackerStateSignal.class)
    public class LocationTrackerStateHandler extends VgAfSignalHandler<VMELocationTrackerStateSignal> {
        // -----------------------------------------------------------------------------------------
        @Override
        public void handleSignal(VMELocationTrackerStateSignal signal) {
            // Controls whether InstructionHandler moves the camera.
            mIsLocationTrackerEnabled = signal.mEnabled;
        }
    }

    // ---------------------------------------------------------------------------------------------
    @SignalHandler(signal = VMELocationDataSignal.class)
    public class LocationDataHandler extends VgAfSignalHandler<VMELocationDataSignal> {
        // -----------------------------------------------------------------------------------------
        @Override
        public void handleSignal(VMELocationDataSignal locationDataSignal) {
            VMELocation location = locationDataSignal.mLocation;
            // A location without a position is ignored; otherwise the position is wrapped in a new
            // VMEPosition before it is queued.
            if (null != location && null != location.getPosition()) {
                VMEPosition position = new VMEPosition(locationDataSignal.mLocation.getPosition());
                updateCurrentPosition(position);
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    @SignalHandler(signal = VMEInstructionSignal.class)
    public class InstructionHandler extends VgAfSignalHandler<VMEInstructionSignal> {
        // -----------------------------------------------------------------------------------------
        @Override
        public void handleSignal(VMEInstructionSignal locationSignal) {
            // While location tracking is enabled, instruction changes leave the camera alone.
            if (!mIsLocationTrackerEnabled) {
                // Update camera
                boolean pOverviewCameraUpdate = isInitialInstructionUpdate(locationSignal);
                updateCameraForInstruction(pOverviewCameraUpdate);
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    @SignalHandler(signal = VMEInstructionRequestSignal.class)
    public class InstructionRequestHandler extends VgAfSignalHandler<VMEInstructionRequestSignal> {
        // -----------------------------------------------------------------------------------------
        @Override
        public void handleSignal(VMEInstructionRequestSignal locationSignal) {
            // All instruction changes, whether from the library listener or from the display-ready
            // handler, go through this single range and duplicate check.
            setAndBroadcastCurrentInstruction(locationSignal.mInstructionIndex);
        }
    }

    // ---------------------------------------------------------------------------------------------
    @SignalHandler(signal = VMERouteRequestSignal.class)
    public class RouteRequestHandler extends VgAfSignalHandler<VMERouteRequestSignal> {
        // -----------------------------------------------------------------------------------------
        @Override
        public void handleSignal(final VMERouteRequestSignal pSignal) {
            // Queue request
            if (mRouteRequestSignalQueue != null) {
                // Only the newest request is kept; an older one still waiting is disposed.
                mRouteRequestSignalQueue.dispose();
            }
            // The request is only stored here; it starts later, when ROUTE is entered or a
            // teardown finishes while the controller is IDLE.
            mRouteRequestSignalQueue = new VMERouteRequestSignal(pSignal.mRouteRequest,
                    pSignal.mRouteResult,
                    pSignal.mVgRoute,
                    pSignal.mVgNavigation);
        }
    }

    // ---------------------------------------------------------------------------------------------
    @SignalHandler(signal = VMEMapLoadedSignal.class)
    public class MapLoadedHandler extends VgAfSignalHandler<VMEMapLoadedSignal> {
        // -----------------------------------------------------------------------------------------
        @Override
        public void handleSignal(VMEMapLoadedSignal signal) {
            // Storing the surface view and moving to IDLE is what first lets route requests start.
            mVgSurfaceView = signal.mVgSurfaceView;
            updateNavigationState(NavigationState.IDLE);
        }
    }
}
