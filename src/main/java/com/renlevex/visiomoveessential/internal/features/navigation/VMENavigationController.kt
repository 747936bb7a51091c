/*
 * Manages a route's navigation display by reacting to signals from the notification center and
 * moving through the UNINITIALIZED, IDLE, GENERATING, DISPLAY and DESTROYING states. A route
 * request is held in a one-slot queue and becomes a display request only when the state is IDLE
 * and the app is in route state. The display becomes ready once three flags are set: instructions
 * generated, overlay generated, and display request received. Location updates then move the
 * current instruction index, which is sent to listeners and can move the camera. After the overlay
 * is destroyed, the state returns to IDLE and any queued request is tried again.
 */
package com.renlevex.visiomoveessential.internal.features.navigation

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.renlevex.visiomoveessential.R
import com.renlevex.visiomoveessential.enums.VMECameraMoveReason
import com.renlevex.visiomoveessential.enums.VMELocationTrackingMode
import com.renlevex.visiomoveessential.internal.core.VMENotificationCenter
import com.renlevex.visiomoveessential.internal.core.signals.VMEExploreRequestSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMELocationDataReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMELocationDataSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMELocationTrackingModeStateReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMELocationTrackingModeStateSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapDataLoadedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMENavigationDisplayRequestReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMENavigationDisplayRequestSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEPositionUtilsReadyReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEPositionUtilsReadySignal
import com.renlevex.visiomoveessential.internal.core.signals.VMERouteRequestReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMERouteRequestSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEStateReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEStateSignal
import com.renlevex.visiomoveessential.internal.models.VMEState
import com.renlevex.visiomoveessential.internal.utils.VMEPositionUtils
import com.renlevex.visiomoveessential.internal.vg3dengine.managers.Vg3DEngineNavigationManager
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEngineNavigation
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePosition
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEngineRoute
import com.renlevex.visiomoveessential.models.VMECameraUpdateBuilder
import com.renlevex.visiomoveessential.models.VMEInstruction
import com.renlevex.visiomoveessential.models.VMEPosition
import com.renlevex.visiomoveessential.models.VMERouteRequest
import com.renlevex.visiomoveessential.models.VMERouteResult

import org.json.JSONObject

/**
 * Registers itself as an observer during construction, so signals can reach the receiver methods
 * as soon as the object exists; the listener methods and the public callbacks are its only entry
 * points.
 */
internal class VMENavigationController(
    private val context: Context,
    private val notificationCenter: VMENotificationCenter,
    private val vgNavigationManager: Vg3DEngineNavigationManager,
) : VMELocationDataReceiver, VMELocationTrackingModeStateReceiver, VMEMapDataLoadedReceiver,
    VMENavigationDisplayRequestReceiver, VMEPositionUtilsReadyReceiver, VMERouteRequestReceiver,
    VMEStateReceiver {

    /**
     * Copied from the queued route request signal when generation starts; mVgNavigation is set
     * back to null when the overlay is destroyed.
     */
    private var mRouteRequest: VMERouteRequest? = null
    private var mRouteResult: VMERouteResult? = null
    private var mVgNavigation: Vg3DEngineNavigation? = null
    private var mVgRoute: Vg3DEngineRoute? = null

    private var mNavigationState: VMENavigationState? = null
    /**
     * Set to kInvalidInstructionIndex when generation starts, so the first instruction broadcast
     * knows it is the first and shows the overview camera.
     */
    private var mCurrentInstructionIndex: Int = 0
    /**
     * True only while the app state is ROUTE; it is checked both before generation starts and
     * again when generation finishes.
     */
    private var mIsRouteState: Boolean = false

    /**
     * Instruction camera moves happen only while this is NONE, so an active tracking mode keeps
     * control of the camera.
     */
    private var mLocationTrackingMode = VMELocationTrackingMode.NONE

    /**
     * All three flags must be true before the display is ready; resetNavigationGenerationStatus
     * clears them at the start of each generation.
     */
    private var mInstructionsGeneratedReceived: Boolean = false
    private var mNavigationOverlayGeneratedReceived: Boolean = false
    private var mNavigationReadyMinTimerReceived: Boolean = false

    private var mPositionUtils: VMEPositionUtils? = null

    /**
     * Holds one pending request; a newer request replaces an older one that has not started yet.
     */
    private var mRouteRequestSignalQueue: VMERouteRequestSignal? = null

    private val navigationListeners = ArrayList<VMENavigationListenerInternal>()

    /**
     * Stays UNINITIALIZED until the map data loaded signal sets IDLE, so no route request can
     * start generating before that.
     */
    init {
        notificationCenter.addObserver(this)
        updateNavigationState(VMENavigationState.UNINITIALIZED)
    }

    // Internal Types

    private enum class VMENavigationState {
        /** VMENavigation uninitialized  */
        UNINITIALIZED {
            override fun enterState() {}
        },

        /** VMENavigation is not started  */
        IDLE {
            override fun enterState() {}
        },

        /** VMENavigation is being updated  */
        GENERATING {
            override fun enterState() {}
        },

        /** VMENavigation is displayed on the map  */
        DISPLAY {
            override fun enterState() {}
        },

        /** VMENavigation is in removing process  */
        DESTROYING {
            override fun enterState() {
                Log.i(TAG, "DESTROYING")
            }
        };

        /**
         * Called by updateNavigationState after the new state is stored; in this code only
         * DESTROYING does anything (it logs).
         */
        abstract fun enterState()
    }

    // Private Methods

    private fun enterRouteState() {
        mIsRouteState = true
        ifReadyRequestNavigationDisplay()
    }

    private fun exitRouteState() {
        mIsRouteState = false
        // While still GENERATING, no destroy is requested here; the readiness check sees that
        // mIsRouteState is false and asks for the destroy then.
        if (VMENavigationState.DISPLAY === mNavigationState) {
            requestNavigationDestroy()
        }
    }

    private fun ifReadyRequestNavigationDisplay() {
        val routeRequestSignal = mRouteRequestSignalQueue
        // All three conditions must hold. For example, a request that arrives during DISPLAY waits
        // in the queue until onNavigationOverlayDestroyed sets IDLE and calls this again.
        if (routeRequestSignal != null && VMENavigationState.IDLE === mNavigationState && mIsRouteState) {
            updateNavigationState(VMENavigationState.GENERATING)
            resetNavigationGenerationStatus()

            mRouteRequest = routeRequestSignal.mRouteRequest
            mRouteResult = routeRequestSignal.mRouteResult
            mVgNavigation = routeRequestSignal.mVgNavigation

            // The !! operators need the queued signal to carry a navigation and a request; the
            // display request always starts at index 0.
            val signal = VMENavigationDisplayRequestSignal(mVgNavigation!!, 0, mRouteRequest!!)
            notificationCenter.postAsyncNotification(signal)

            // Clearing the queue here means a later request can only be picked up after this
            // generation ends.
            mCurrentInstructionIndex = kInvalidInstructionIndex
            mRouteRequestSignalQueue = null
        }
    }

    private fun ifReadySendNavigationDisplayReadySignal() {
        if (isNavigationGenerationFinished()) {
            // If a newer request was queued or route state was left during generation, the result
            // is destroyed instead of shown, which makes way for the queued request.
            if (mRouteRequestSignalQueue != null || !mIsRouteState) {
                requestNavigationDestroy()
            } else {
                updateNavigationState(VMENavigationState.DISPLAY)
                // Instruction 0 is requested only on the first display after generation; later
                // displays keep the current index.
                if (kInvalidInstructionIndex == mCurrentInstructionIndex) {
                    requestNavigationInstruction(0)
                }
                notifyNavigationDisplayReady()
            }
        }
    }

    private fun isNavigationGenerationFinished(): Boolean {
        return mInstructionsGeneratedReceived && mNavigationOverlayGeneratedReceived && mNavigationReadyMinTimerReceived
    }

    private fun notifyInstructionIndexChanged(newIndex: Int, oldIndex: Int) {
        for (listener in navigationListeners) {
            listener.onInstructionIndexUpdated(newIndex, oldIndex)
        }
    }

    private fun notifyNavigationDisplayReady() {
        for (listener in navigationListeners) {
            listener.onNavigationDisplayReady()
        }
    }

    private fun postExploreRequest(
        vgPositions: ArrayList<Vg3DEnginePosition>,
        layerName: String,
        animated: Boolean
    ) {
        // Positions that cannot be converted are dropped. mPositionUtils must already be set by
        // its ready signal, or the !! throws.
        val vmePositions = ArrayList<VMEPosition>()

        for (vgPosition in vgPositions) {
            val positionUtils = mPositionUtils!!
            val vmePosition = positionUtils.convertVgPosition(vgPosition, layerName)
            if (vmePosition != null) {
                vmePositions.add(vmePosition)
            }
        }

        // Only the top padding comes from resources; the other three sides are fixed at 100.
        val topInset = context.resources
            .getDimension(R.dimen.route_state_top_padding).toInt()
        val cameraUpdate = VMECameraUpdateBuilder()
            .setTargets(vmePositions)
            .setPaddingTop(topInset)
            .setPaddingBottom(100)
            .setPaddingRight(100)
            .setPaddingLeft(100)
            .build()

        val exploreRequest = VMEExploreRequestSignal(
            cameraUpdate, null, animated, 0f,
            null, VMECameraMoveReason.ANIMATION
        )
        notificationCenter.postAsyncNotification(exploreRequest)
    }

    private fun resetNavigationGenerationStatus() {
        mInstructionsGeneratedReceived = false
        mNavigationOverlayGeneratedReceived = false
        mNavigationReadyMinTimerReceived = false
    }

    /**
     * Synchronized on the controller, so each compare-and-set of the current index is atomic
     * against other synchronized calls.
     */
    @Synchronized
    private fun setAndBroadcastCurrentInstruction(instructionIndex: Int) {
        val vgNavigation = mVgNavigation
        // The index must be below numInstructions, and a repeat of the current index is ignored.
        // For example, if the current index is 2, a new index of 2 does nothing, while 3 notifies
        // (3, 2) and moves the camera to instruction 3.
        if (vgNavigation != null && instructionIndex < vgNavigation.numInstructions) {
            if (instructionIndex != mCurrentInstructionIndex) {
                val oldIndex = mCurrentInstructionIndex
                mCurrentInstructionIndex = instructionIndex
                notifyInstructionIndexChanged(mCurrentInstructionIndex, oldIndex)
                updateCameraForInstruction(oldIndex)
            }
        }
    }

    private fun startNavigationDisplayTimer() {
        mNavigationReadyMinTimerReceived = true
        ifReadySendNavigationDisplayReadySignal()
    }

    private fun updateCameraForInstruction(oldInstructionIndex: Int) {
        if (mLocationTrackingMode == VMELocationTrackingMode.NONE) {
            // An old index equal to the sentinel means this is the first instruction after
            // generation, so the whole first stretch is framed instead of one step.
            if (kInvalidInstructionIndex == oldInstructionIndex) {
                updateCameraForInstructionOverview()
            } else {
                updateCameraForInstructionCurrent()
            }
        }
    }

    private fun updateCameraForInstructionCurrent() {
        val vgNavigation = mVgNavigation
        if (vgNavigation != null && vgNavigation.numInstructions > mCurrentInstructionIndex) {
            val vgInstruction = vgNavigation
                .getInstruction(mCurrentInstructionIndex)
            if (vgInstruction != null) {
                // Falls back to an empty target list if the instruction has no positions.
                val instructionPositions = vgNavigation
                    .getInstruction(mCurrentInstructionIndex)?.getInstructionPositions()
                    ?: ArrayList<Vg3DEnginePosition>()

                postExploreRequest(
                    instructionPositions,
                    vgInstruction.getLayerName(), true
                )
            }
        }
    }

    private fun updateCameraForInstructionOverview() {
        val vgNavigation = mVgNavigation ?: return

        val vgPositionsSame = ArrayList<Vg3DEnginePosition>()
        val numInstructions = vgNavigation.numInstructions
        // Collects the positions of instructions from the start while the layer stays the same,
        // and never adds the last instruction. With layers A, A, B, B it adds instructions 0 and 1
        // and stops when 1 and 2 differ. A single-instruction route gives an empty list.
        for (i in 0 until numInstructions) {
            val vgInstructionC = vgNavigation.getInstruction(i)

            // since the next navigation instruction may not exist (last one)
            if (i + 1 >= vgNavigation.numInstructions) {
                continue
            }
            val vgInstructionN = vgNavigation.getInstruction(i + 1)
            if (vgInstructionC == null || vgInstructionN == null) {
                continue
            }
            vgPositionsSame.addAll(
                vgInstructionC.getInstructionPositions()
            )
            if (vgInstructionC.getLayerName() != vgInstructionN.getLayerName()) {
                break
            }
        }

        val vgInstructionSame = vgNavigation.getInstruction(0)
        // Uses the layer of instruction 0 for every collected position, with an empty name if that
        // instruction is missing.
        val layerNameSame = vgInstructionSame?.getLayerName() ?: ""

        // Not animated, unlike the per-instruction moves.
        postExploreRequest(vgPositionsSame, layerNameSame, false)
    }

    private fun updateCurrentPosition(vmePositionAbsolute: VMEPosition) {
        if (mVgNavigation != null && mPositionUtils != null) {
            // Converts the absolute position to engine coordinates; a null result skips the
            // update.
            val vgPosition = mPositionUtils!!.absolutePosition(vmePositionAbsolute)

            if (vgPosition != null) {
                val jsonInfo = JSONObject()
                jsonInfo.put("position", vgPosition.toJSON())

                val vgNavigation = mVgNavigation!!
                // The manager returns true when the navigation state was updated, and the new
                // index is then read from that navigation's state.
                if (vgNavigationManager.updateNavigationState(vgNavigation, jsonInfo)) {
                    setAndBroadcastCurrentInstruction(vgNavigation.mState.mCurrentInstructionIndex)
                }
            }
        }
    }

    private fun updateNavigationState(newState: VMENavigationState) {
        mNavigationState = newState
        newState.enterState()
    }

    fun displayNavigation() {
        // Sets the instructions-generated flag, one of the three needed for display.
        mInstructionsGeneratedReceived = true
        ifReadySendNavigationDisplayReadySignal()
    }

    fun onInstructionGenerated(instructions: List<VMEInstruction>) {
        for (listener in navigationListeners) {
            listener.onInstructionGenerated(instructions)
        }
    }

    fun onNavigationOverlayDestroyed() {
        if (mVgNavigation != null) {
            mVgNavigation = null
        }
        mVgRoute = null
        // Returning to IDLE lets ifReadyRequestNavigationDisplay start any request queued while
        // the old overlay was shown or generating.
        updateNavigationState(VMENavigationState.IDLE)
        ifReadyRequestNavigationDisplay()
    }

    fun onNavigationOverlayGenerated() {
        mNavigationOverlayGeneratedReceived = true
        ifReadySendNavigationDisplayReadySignal()
    }

    fun addNavigationListener(navigationListener: VMENavigationListenerInternal) {
        navigationListeners.add(navigationListener)
    }

    // VMELocationDataReceiver

    override fun receiveLocationDataSignal(signal: VMELocationDataSignal) {
        // Signals without a location are ignored, and positions are used only once a navigation
        // and position utils exist.
        if (signal.mLocation != null) {
            val location = signal.mLocation!!
            updateCurrentPosition(location.position)
        }
    }

    // VMELocationTrackingModeStateReceiver

    override fun receiveLocationTrackingModeStateSignal(
        signal: VMELocationTrackingModeStateSignal
    ) {
        mLocationTrackingMode = signal.mLocationTrackingMode
    }

    // VMEMapDataLoadedReceiver

    override fun receiveMapDataLoadedSignal() {
        // Moves to IDLE so that queued route requests can start generating.
        updateNavigationState(VMENavigationState.IDLE)
    }

    // VMENavigationDisplayRequestReceiver

    override fun receiveNavigationDisplayRequestSignal(
        signal: VMENavigationDisplayRequestSignal
    ) {
        // Sets the third readiness flag, the one for the display request being received.
        startNavigationDisplayTimer()
    }

    // VMEPositionUtilsReadyReceiver

    override fun receivePositionUtilsReadySignal(signal: VMEPositionUtilsReadySignal) {
        mPositionUtils = signal.mPositionUtils
    }

    // VMERouteRequestReceiver

    override fun receiveRouteRequestSignal(signal: VMERouteRequestSignal) {
        // A different navigation while one exists is queued; the !! needs the signal to carry a
        // navigation. An equivalent navigation is ignored, and with no navigation a copy of the
        // signal is queued.
        if (mVgNavigation != null && !signal.mVgNavigation!!.isEquivalent(mVgNavigation!!)) {
            mRouteRequestSignalQueue = signal
            return
        }
        if (mVgNavigation == null) {
            mRouteRequestSignalQueue = VMERouteRequestSignal(
                signal.mRouteRequest, signal.mRouteResult,
                signal.mVgNavigation
            )
        }
    }

    // VMEStateReceiver

    override fun receiveStateSignal(signal: VMEStateSignal) {
        // Leaving ROUTE always clears the flag, but a move to ROUTE_SETUP skips exitRouteState, so
        // a shown display is not destroyed for that change.
        if (signal.oldState == VMEState.ROUTE) {
            mIsRouteState = false
            if (signal.newState != VMEState.ROUTE_SETUP) {
                exitRouteState()
            }
        }

        if (signal.newState == VMEState.ROUTE) {
            enterRouteState()
        }
    }

    fun requestNavigationDestroy() {
        // Posted to the main looper, so listeners get the destroy request later on the main
        // thread, and the state becomes DESTROYING only after all of them are called.
        Handler(Looper.getMainLooper()).post {
            for (listener in navigationListeners) {
                listener.onNavigationDestroyRequest()
            }

            updateNavigationState(VMENavigationState.DESTROYING)
        }
    }

    /**
     * Initiates an update of the instruction index to the given instruction index in the main thread
     * @param instructionIndex The desired index from which the instruction will be determined
     */
    fun requestNavigationInstruction(instructionIndex: Int) {
        // Posted rather than called directly, so the index check and the broadcast run later on
        // the main thread.
        Handler(Looper.getMainLooper()).post { setAndBroadcastCurrentInstruction(instructionIndex) }
    }

    companion object {
        /**
         * The tag used to identify the logs
         */
        private const val TAG = "VisioMoveEssential"

        /**
         * Invalid instruction index
         */
        const val kInvalidInstructionIndex = Int.MAX_VALUE
    }
}
