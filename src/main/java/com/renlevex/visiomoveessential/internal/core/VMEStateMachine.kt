/*
 * Holds the current VMEState and advances it from incoming signals, with each state choosing its
 * successor through getNextState. Every transition posts a VMEStateSignal asynchronously with the
 * previous and new states. startData and startLoadMapView force specific transitions, while
 * setMapDataReadyState and dispose change the state without posting anything.
 */
package com.renlevex.visiomoveessential.internal.core

import android.util.Log

import com.renlevex.visiomoveessential.internal.core.signals.VMESignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEStateSignal
import com.renlevex.visiomoveessential.internal.models.VMEState

internal class VMEStateMachine(private val notificationCenter: VMENotificationCenter) {
    var currentState: VMEState
        private set

    private var mObserverActivated = true

    companion object {
        const val TAG = "State Machine"
    }

    /**
     * Starts in UPDATE_BUNDLE and registers itself with the notification center.
     */
    init {
        currentState = VMEState.UPDATE_BUNDLE
        notificationCenter.addStateMachine(this)
    }

    private fun postStateChange(previousState: VMEState, nextState: VMEState) {
        // The state is updated before posting, so code reading currentState during delivery sees
        // the new state.
        currentState = nextState
        val signal =
            VMEStateSignal(previousState, currentState)
        notificationCenter.postAsyncNotification(signal)
        Log.d(
            TAG, "State transition : " + previousState.name + " => " +
                    nextState.name
        )
    }

    fun addObserver() {
        if (!mObserverActivated) {
            mObserverActivated = true
        }
    }

    fun dispose() {
        currentState = VMEState.UNKNOWN
        notificationCenter.removeStateMachine()
    }

    fun onReceive(signal: VMESignal) {
        val nextState = currentState.getNextState(signal)
        // UNKNOWN from getNextState means the signal causes no transition, so nothing is posted
        // and the state stays as it was.
        if (nextState != VMEState.UNKNOWN) {
            postStateChange(currentState, nextState)
        }
    }

    fun removeObserver() {
        mObserverActivated = false
    }

    fun setMapDataReadyState() {
        currentState = VMEState.MAP_DATA_READY
    }

    fun startData() {
        Log.d(TAG, "Starting machine")
        // Posts UNKNOWN => UPDATE_BUNDLE even though init already set UPDATE_BUNDLE, so observers
        // always get the starting transition.
        postStateChange(VMEState.UNKNOWN, VMEState.UPDATE_BUNDLE)
    }

    fun startLoadMapView() {
        // Only these two states allow loading the map view; from any other state the call is
        // ignored without a log or signal.
        if (currentState == VMEState.SELECT_DATASET ||
            currentState == VMEState.MAP_DATA_READY
        ) {
            Log.d(TAG, "Starting loadMapView")
            postStateChange(currentState, VMEState.LOAD_MAP_VIEW)
        }
    }
}
