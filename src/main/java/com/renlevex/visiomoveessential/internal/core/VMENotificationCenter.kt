/*
 * Routes signals to registered receivers by type and delivers each one later on the Android main
 * thread. addObserver sorts each receiver into one list per receiver interface it implements, and
 * removeObserver takes it out again. postAsyncNotification queues a task that picks at most one
 * list matching the signal's type and calls its receivers in registration order. The same task may
 * then forward the signal to one optional state machine set with addStateMachine. A flag toggled
 * by activate and disable decides whether new signals are queued at all, and posting returns
 * before any receiver runs.
 */
package com.renlevex.visiomoveessential.internal.core

import android.os.Handler
import android.os.Looper
import android.util.Log

import com.renlevex.visiomoveessential.internal.core.signals.VMEBundleReadyReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEBundleReadySignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEComputeRouteFinishReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEComputeRouteFinishSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEDatasetSelectedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEDatasetSelectedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEErrorReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEErrorSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEExploreReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEExploreRequestReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEExploreRequestSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEExploreSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMELocatePoiFinishReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMELocatePoiFinishSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMELocatePoiRequestReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMELocatePoiRequestSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMELocationDataReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMELocationDataSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMELocationTrackingModeStateReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMELocationTrackingModeStateSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEManipulatorReadyReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEManipulatorReadySignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapDataLoadedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapDataLoadedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapDragGestureReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapDragGestureSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapRequestReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapRequestSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapTapGestureReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapTapGestureSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapViewLoadedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapViewLoadedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMENavigationDisplayRequestReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMENavigationDisplayRequestSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEParametersLoadedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEParametersLoadedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiConsumedMapRequestSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiDataLoadedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiDataLoadedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiDataPositionReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiDataPositionSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiDataUpdatedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiDataUpdatedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiInfoReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiInfoSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEPositionUtilsReadyReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEPositionUtilsReadySignal
import com.renlevex.visiomoveessential.internal.core.signals.VMERouteRequestReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMERouteRequestSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMERouteSetupViewFinishReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMERouteSetupViewFinishSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMERouteSetupViewRequestReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMERouteSetupViewRequestSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMESafeAreaReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMESafeAreaSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMESignal
import com.renlevex.visiomoveessential.internal.core.signals.VMESignalReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEStateReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEStateSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMESurfaceStableReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMESurfaceStableSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEThemeUpdatedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEThemeUpdatedSignal

/**
 * One instance keeps the registrations, the active flag and the state-machine reference together,
 * and each post reads the state of the instance it was called on. Receivers must therefore be
 * added to the same instance that signals are posted through.
 */
internal class VMENotificationCenter {

    /**
     * Nullable because a state machine is optional. It is read when the queued task runs, not when
     * the signal is posted, so setting or clearing it in between changes where an already posted
     * signal goes.
     */
    private var mStateMachine: VMEStateMachine? = null

    /**
     * Starts true, so signals posted before any call to activate are still delivered. It is
     * checked only when a signal is posted, not when addObserver or removeObserver is called, so
     * registrations keep working while disabled.
     */
    private var isActive = true

    /**
     * One list per receiver interface, kept in registration order, which is the order receivers
     * are called in. The lists allow duplicates: adding the same receiver twice makes it get each
     * matching signal twice, and one removeObserver call takes out only one of those entries. One
     * object sits in several lists when it implements several receiver interfaces.
     */
    private val bundleReadyReceivers = ArrayList<VMEBundleReadyReceiver>()
    private val computeRouteFinishReceivers = ArrayList<VMEComputeRouteFinishReceiver>()
    private val datasetSelectedReceivers = ArrayList<VMEDatasetSelectedReceiver>()
    private val errorReceivers = ArrayList<VMEErrorReceiver>()
    private val exploreRequestReceivers = ArrayList<VMEExploreRequestReceiver>()
    private val exploreReceivers = ArrayList<VMEExploreReceiver>()
    private val locatePoiFinishReceivers = ArrayList<VMELocatePoiFinishReceiver>()
    private val locatePoiRequestReceivers = ArrayList<VMELocatePoiRequestReceiver>()
    private val locationDataReceivers = ArrayList<VMELocationDataReceiver>()
    private val locationTrackingModeStateReceivers = ArrayList<VMELocationTrackingModeStateReceiver>()
    private val manipulatorReadyReceivers = ArrayList<VMEManipulatorReadyReceiver>()
    private val mapDataLoadedReceivers = ArrayList<VMEMapDataLoadedReceiver>()
    private val mapDragGestureReceivers = ArrayList<VMEMapDragGestureReceiver>()
    private val mapRequestReceivers = ArrayList<VMEMapRequestReceiver>()
    private val mapTapGestureReceivers = ArrayList<VMEMapTapGestureReceiver>()
    private val mapViewLoadedReceivers = ArrayList<VMEMapViewLoadedReceiver>()
    private val navigationDisplayRequestReceivers = ArrayList<VMENavigationDisplayRequestReceiver>()
    private val parametersLoadedReceivers = ArrayList<VMEParametersLoadedReceiver>()
    private val poiDataLoadedReceivers = ArrayList<VMEPoiDataLoadedReceiver>()
    private val poiDataPositionReceivers = ArrayList<VMEPoiDataPositionReceiver>()
    private val poiDataUpdatedReceivers = ArrayList<VMEPoiDataUpdatedReceiver>()
    private val poiInfoReceivers = ArrayList<VMEPoiInfoReceiver>()
    private val positionUtilsReadyReceivers = ArrayList<VMEPositionUtilsReadyReceiver>()
    private val routeRequestReceivers = ArrayList<VMERouteRequestReceiver>()
    private val routeSetupViewFinishReceivers = ArrayList<VMERouteSetupViewFinishReceiver>()
    private val routeSetupViewRequestReceivers = ArrayList<VMERouteSetupViewRequestReceiver>()
    private val safeAreaReceivers = ArrayList<VMESafeAreaReceiver>()
    private val stateReceivers = ArrayList<VMEStateReceiver>()
    private val surfaceStableReceivers = ArrayList<VMESurfaceStableReceiver>()
    private val themeUpdatedReceivers = ArrayList<VMEThemeUpdatedReceiver>()

    /**
     * Only affects later calls to postAsyncNotification. Signals dropped while disabled are not
     * stored, so re-enabling does not replay them.
     */
    fun activate() {
        isActive = true
    }

    /**
     * A signal posted while disabled reaches neither receivers nor the state machine, because the
     * state-machine forwarding also lives inside the posted task that is skipped. Registrations
     * are kept, so activate resumes delivery to the same receivers.
     */
    fun disable() {
        isActive = false
    }

    /**
     * Each receiver interface is tested with an independent if rather than else-if. For example,
     * an object implementing both the map tap and the map drag receiver interfaces lands in both
     * lists and is called for both signal types. A receiver implementing none of these interfaces
     * passes every check and is not registered, with no log line. A new registration also applies
     * to signals already posted whose tasks have not run yet, since the task reads the lists when
     * it runs.
     */
    fun addObserver(signalReceiver: VMESignalReceiver) {
        // The is check smart-casts signalReceiver so it can be stored in the typed list; the same
        // pattern repeats for every receiver interface below.
        if (signalReceiver is VMEBundleReadyReceiver) {
            // No search for an existing entry is made before adding, so calling addObserver twice
            // with one object registers it twice in this list.
            if (!bundleReadyReceivers.add(signalReceiver)) {
                Log.d("NC", "Trying to add $signalReceiver but fail")
            }
        }
        if (signalReceiver is VMEComputeRouteFinishReceiver) {
            if (!computeRouteFinishReceivers.add(signalReceiver)) {
                Log.d("NC", "Trying to add $signalReceiver but fail")
            }
        }
        if (signalReceiver is VMEDatasetSelectedReceiver) {
            if (!datasetSelectedReceivers.add(signalReceiver)) {
                Log.d("NC", "Trying to add $signalReceiver but fail")
            }
        }
        if (signalReceiver is VMEErrorReceiver) {
            if (!errorReceivers.add(signalReceiver)) {
                Log.d("NC", "Trying to add $signalReceiver but fail")
            }
        }
        if (signalReceiver is VMEExploreReceiver) {
            if (!exploreReceivers.add(signalReceiver)) {
                Log.d("NC", "Trying to add $signalReceiver but fail")
            }
        }
        if (signalReceiver is VMEExploreRequestReceiver) {
            if (!exploreRequestReceivers.add(signalReceiver)) {
                Log.d("NC", "Trying to add $signalReceiver but fail")
            }
        }
        if (signalReceiver is VMELocatePoiFinishReceiver) {
            if (!locatePoiFinishReceivers.add(signalReceiver)) {
                Log.d("NC", "Trying to add $signalReceiver but fail")
            }
        }
        if (signalReceiver is VMELocatePoiRequestReceiver) {
            if (!locatePoiRequestReceivers.add(signalReceiver)) {
                Log.d("NC", "Trying to add $signalReceiver but fail")
            }
        }
        if (signalReceiver is VMELocationDataReceiver) {
            if (!locationDataReceivers.add(signalReceiver)) {
                Log.d("NC", "Trying to add $signalReceiver but fail")
            }
        }
        if (signalReceiver is VMELocationTrackingModeStateReceiver) {
            if (!locationTrackingModeStateReceivers.add(signalReceiver)) {
                Log.d("NC", "Trying to add $signalReceiver but fail")
            }
        }
        if (signalReceiver is VMEManipulatorReadyReceiver) {
            if (!manipulatorReadyReceivers.add(signalReceiver)) {
                Log.d("NC", "Trying to add $signalReceiver but fail")
            }
        }
        if (signalReceiver is VMEMapDataLoadedReceiver) {
            if (!mapDataLoadedReceivers.add(signalReceiver)) {
                Log.d("NC", "Trying to add $signalReceiver but fail")
            }
        }
        if (signalReceiver is VMEMapDragGestureReceiver) {
            if (!mapDragGestureReceivers.add(signalReceiver)) {
                Log.d("NC", "Trying to add $signalReceiver but fail")
            }
        }
        if (signalReceiver is VMEMapRequestReceiver) {
            if (!mapRequestReceivers.add(signalReceiver)) {
                Log.d("NC", "Trying to add $signalReceiver but fail")
            }
        }
        if (signalReceiver is VMEMapTapGestureReceiver) {
            if (!mapTapGestureReceivers.add(signalReceiver)) {
                Log.d("NC", "Trying to add $signalReceiver but fail")
            }
        }
        if (signalReceiver is VMEMapViewLoadedReceiver) {
            if (!mapViewLoadedReceivers.add(signalReceiver)) {
                Log.d("NC", "Trying to add $signalReceiver but fail")
            }
        }
        if (signalReceiver is VMENavigationDisplayRequestReceiver) {
            if (!navigationDisplayRequestReceivers.add(signalReceiver)) {
                Log.d("NC", "Trying to add $signalReceiver but fail")
            }
        }
        if (signalReceiver is VMEParametersLoadedReceiver) {
            if (!parametersLoadedReceivers.add(signalReceiver)) {
                Log.d("NC", "Trying to add $signalReceiver but fail")
            }
        }
        if (signalReceiver is VMEPoiDataLoadedReceiver) {
            if (!poiDataLoadedReceivers.add(signalReceiver)) {
                Log.d("NC", "Trying to add $signalReceiver but fail")
            }
        }
        if (signalReceiver is VMEPoiDataPositionReceiver) {
            if (!poiDataPositionReceivers.add(signalReceiver)) {
                Log.d("NC", "Trying to add $signalReceiver but fail")
            }
        }
        if (signalReceiver is VMEPoiDataUpdatedReceiver) {
            if (!poiDataUpdatedReceivers.add(signalReceiver)) {
                Log.d("NC", "Trying to add $signalReceiver but fail")
            }
        }
        if (signalReceiver is VMEPoiInfoReceiver) {
            if (!poiInfoReceivers.add(signalReceiver)) {
                Log.d("NC", "Trying to add $signalReceiver but fail")
            }
        }
        if (signalReceiver is VMEPositionUtilsReadyReceiver) {
            if (!positionUtilsReadyReceivers.add(signalReceiver)) {
                Log.d("NC", "Trying to add $signalReceiver but fail")
            }
        }
        if (signalReceiver is VMERouteRequestReceiver) {
            if (!routeRequestReceivers.add(signalReceiver)) {
                Log.d("NC", "Trying to add $signalReceiver but fail")
            }
        }
        if (signalReceiver is VMERouteSetupViewFinishReceiver) {
            if (!routeSetupViewFinishReceivers.add(signalReceiver)) {
                Log.d("NC", "Trying to add $signalReceiver but fail")
            }
        }
        if (signalReceiver is VMERouteSetupViewRequestReceiver) {
            if (!routeSetupViewRequestReceivers.add(signalReceiver)) {
                Log.d("NC", "Trying to add $signalReceiver but fail")
            }
        }
        if (signalReceiver is VMESafeAreaReceiver) {
            if (!safeAreaReceivers.add(signalReceiver)) {
                Log.d("NC", "Trying to add $signalReceiver but fail")
            }
        }
        if (signalReceiver is VMEStateReceiver) {
            if (!stateReceivers.add(signalReceiver)) {
                Log.d("NC", "Trying to add $signalReceiver but fail")
            }
        }
        if (signalReceiver is VMESurfaceStableReceiver) {
            if (!surfaceStableReceivers.add(signalReceiver)) {
                Log.d("NC", "Trying to add $signalReceiver but fail")
            }
        }
        // There is no early return above, so every receiver is tested against all interfaces,
        // including this last one.
        if (signalReceiver is VMEThemeUpdatedReceiver) {
            if (!themeUpdatedReceivers.add(signalReceiver)) {
                Log.d("NC", "Trying to add $signalReceiver but fail")
            }
        }
    }

    /**
     * Mirrors addObserver: for each interface the receiver implements, that list is searched and
     * the first entry equal to the receiver is removed. Lists for interfaces it does not implement
     * are untouched. Removal compares with equals, so an equal but distinct object removes a
     * registered one. A receiver registered twice remains registered once after a single call.
     */
    fun removeObserver(signalReceiver: VMESignalReceiver) {
        if (signalReceiver is VMEBundleReadyReceiver) {
            // Returns false when the receiver is not in this list, for example if it was never
            // added or was already removed. The list is then left as it was, and only a debug line
            // tagged NC is written.
            if (!bundleReadyReceivers.remove(signalReceiver)) {
                Log.d("NC", "Trying to remove $signalReceiver but fail")
            }
        }
        if (signalReceiver is VMEComputeRouteFinishReceiver) {
            if (!computeRouteFinishReceivers.remove(signalReceiver)) {
                Log.d("NC", "Trying to remove $signalReceiver but fail")
            }
        }
        if (signalReceiver is VMEDatasetSelectedReceiver) {
            if (!datasetSelectedReceivers.remove(signalReceiver)) {
                Log.d("NC", "Trying to remove $signalReceiver but fail")
            }
        }
        if (signalReceiver is VMEErrorReceiver) {
            if (!errorReceivers.remove(signalReceiver)) {
                Log.d("NC", "Trying to remove $signalReceiver but fail")
            }
        }
        if (signalReceiver is VMEExploreReceiver) {
            if (!exploreReceivers.remove(signalReceiver)) {
                Log.d("NC", "Trying to remove $signalReceiver but fail")
            }
        }
        if (signalReceiver is VMEExploreRequestReceiver) {
            if (!exploreRequestReceivers.remove(signalReceiver)) {
                Log.d("NC", "Trying to remove $signalReceiver but fail")
            }
        }
        if (signalReceiver is VMELocatePoiFinishReceiver) {
            if (!locatePoiFinishReceivers.remove(signalReceiver)) {
                Log.d("NC", "Trying to remove $signalReceiver but fail")
            }
        }
        if (signalReceiver is VMELocatePoiRequestReceiver) {
            if (!locatePoiRequestReceivers.remove(signalReceiver)) {
                Log.d("NC", "Trying to remove $signalReceiver but fail")
            }
        }
        if (signalReceiver is VMELocationDataReceiver) {
            if (!locationDataReceivers.remove(signalReceiver)) {
                Log.d("NC", "Trying to remove $signalReceiver but fail")
            }
        }
        if (signalReceiver is VMELocationTrackingModeStateReceiver) {
            if (!locationTrackingModeStateReceivers.remove(signalReceiver)) {
                Log.d("NC", "Trying to remove $signalReceiver but fail")
            }
        }
        if (signalReceiver is VMEManipulatorReadyReceiver) {
            if (!manipulatorReadyReceivers.remove(signalReceiver)) {
                Log.d("NC", "Trying to remove $signalReceiver but fail")
            }
        }
        if (signalReceiver is VMEMapDataLoadedReceiver) {
            if (!mapDataLoadedReceivers.remove(signalReceiver)) {
                Log.d("NC", "Trying to remove $signalReceiver but fail")
            }
        }
        if (signalReceiver is VMEMapDragGestureReceiver) {
            if (!mapDragGestureReceivers.remove(signalReceiver)) {
                Log.d("NC", "Trying to remove $signalReceiver but fail")
            }
        }
        if (signalReceiver is VMEMapRequestReceiver) {
            if (!mapRequestReceivers.remove(signalReceiver)) {
                Log.d("NC", "Trying to remove $signalReceiver but fail")
            }
        }
        if (signalReceiver is VMEMapTapGestureReceiver) {
            if (!mapTapGestureReceivers.remove(signalReceiver)) {
                Log.d("NC", "Trying to remove $signalReceiver but fail")
            }
        }
        if (signalReceiver is VMEMapViewLoadedReceiver) {
            if (!mapViewLoadedReceivers.remove(signalReceiver)) {
                Log.d("NC", "Trying to remove $signalReceiver but fail")
            }
        }
        if (signalReceiver is VMENavigationDisplayRequestReceiver) {
            if (!navigationDisplayRequestReceivers.remove(signalReceiver)) {
                Log.d("NC", "Trying to remove $signalReceiver but fail")
            }
        }
        if (signalReceiver is VMEParametersLoadedReceiver) {
            if (!parametersLoadedReceivers.remove(signalReceiver)) {
                Log.d("NC", "Trying to remove $signalReceiver but fail")
            }
        }
        if (signalReceiver is VMEPoiDataLoadedReceiver) {
            if (!poiDataLoadedReceivers.remove(signalReceiver)) {
                Log.d("NC", "Trying to remove $signalReceiver but fail")
            }
        }
        if (signalReceiver is VMEPoiDataPositionReceiver) {
            if (!poiDataPositionReceivers.remove(signalReceiver)) {
                Log.d("NC", "Trying to remove $signalReceiver but fail")
            }
        }
        if (signalReceiver is VMEPoiDataUpdatedReceiver) {
            if (!poiDataUpdatedReceivers.remove(signalReceiver)) {
                Log.d("NC", "Trying to remove $signalReceiver but fail")
            }
        }
        if (signalReceiver is VMEPoiInfoReceiver) {
            if (!poiInfoReceivers.remove(signalReceiver)) {
                Log.d("NC", "Trying to remove $signalReceiver but fail")
            }
        }
        if (signalReceiver is VMEPositionUtilsReadyReceiver) {
            if (!positionUtilsReadyReceivers.remove(signalReceiver)) {
                Log.d("NC", "Trying to remove $signalReceiver but fail")
            }
        }
        if (signalReceiver is VMERouteRequestReceiver) {
            if (!routeRequestReceivers.remove(signalReceiver)) {
                Log.d("NC", "Trying to remove $signalReceiver but fail")
            }
        }
        if (signalReceiver is VMERouteSetupViewFinishReceiver) {
            if (!routeSetupViewFinishReceivers.remove(signalReceiver)) {
                Log.d("NC", "Trying to remove $signalReceiver but fail")
            }
        }
        if (signalReceiver is VMERouteSetupViewRequestReceiver) {
            if (!routeSetupViewRequestReceivers.remove(signalReceiver)) {
                Log.d("NC", "Trying to remove $signalReceiver but fail")
            }
        }
        if (signalReceiver is VMESafeAreaReceiver) {
            if (!safeAreaReceivers.remove(signalReceiver)) {
                Log.d("NC", "Trying to remove $signalReceiver but fail")
            }
        }
        if (signalReceiver is VMEStateReceiver) {
            if (!stateReceivers.remove(signalReceiver)) {
                Log.d("NC", "Trying to remove $signalReceiver but fail")
            }
        }
        if (signalReceiver is VMESurfaceStableReceiver) {
            if (!surfaceStableReceivers.remove(signalReceiver)) {
                Log.d("NC", "Trying to remove $signalReceiver but fail")
            }
        }
        // Like every branch above, this runs only when the receiver implements the matching
        // interface. Removing an object added under several interfaces therefore clears all of
        // them in one call.
        if (signalReceiver is VMEThemeUpdatedReceiver) {
            if (!themeUpdatedReceivers.remove(signalReceiver)) {
                Log.d("NC", "Trying to remove $signalReceiver but fail")
            }
        }
    }

    /**
     * Nothing is delivered during this call. The work is wrapped in a task posted to a Handler
     * bound to the main Looper, so even a call from the main thread returns first. Receivers then
     * run on a later pass of the main message loop. Signals posted from one thread run in the
     * order they were posted, since posts without delay are queued behind earlier ones. The
     * receiver lists and the state machine are read when the task runs, not when it is posted.
     */
    fun postAsyncNotification(signal: VMESignal) {
        // Checked only here, at posting time. A task queued before disable is called still runs in
        // full, reaching receivers and the state machine.
        if (isActive) {
            // A new Handler is made for each call, but all of them feed the main Looper's single
            // queue, so ordering between posts is kept.
            Handler(Looper.getMainLooper())
                .post {
                    // The first branch whose type or value matches wins, so each signal reaches at
                    // most one receiver list. A signal matching no branch reaches no receiver but
                    // still goes through the state-machine check after the when.
                    when (signal) {
                        is VMEBundleReadySignal -> {
                            // Receivers are called one after another in registration order, each
                            // running to completion on the main thread before the next. A slow
                            // receiver delays the rest and every later queued signal. If a
                            // receiver throws, the loop stops, later receivers and the
                            // state-machine step are skipped, and the exception leaves the
                            // main-thread task.
                            for (observer in bundleReadyReceivers) {
                                observer.receiveBundleReadySignal(signal)
                            }
                        }
                        is VMEComputeRouteFinishSignal -> {
                            for (observer in computeRouteFinishReceivers) {
                                observer.receiveComputeRouteFinishSignal(signal)
                            }
                        }
                        // There is no is here: the branch matches by equality with
                        // VMEDatasetSelectedSignal itself. The receiver method takes no argument,
                        // so nothing from the signal is passed on.
                        VMEDatasetSelectedSignal -> {
                            for (observer in datasetSelectedReceivers) {
                                observer.receiveDatasetSelectedSignal()
                            }
                        }
                        is VMEErrorSignal -> {
                            for (observer in errorReceivers) {
                                observer.receiveErrorSignal(signal)
                            }
                        }
                        is VMEExploreRequestSignal -> {
                            for (observer in exploreRequestReceivers) {
                                observer.receiveExploreRequestSignal(signal)
                            }
                        }
                        is VMEExploreSignal -> {
                            for (observer in exploreReceivers) {
                                observer.receiveExploreSignal(signal)
                            }
                        }
                        is VMELocatePoiFinishSignal -> {
                            for (observer in locatePoiFinishReceivers) {
                                observer.receiveLocatePoiFinishSignal(signal)
                            }
                        }
                        is VMELocatePoiRequestSignal -> {
                            for (observer in locatePoiRequestReceivers) {
                                observer.receiveLocatePoiRequestSignal(signal)
                            }
                        }
                        is VMELocationDataSignal -> {
                            for (observer in locationDataReceivers) {
                                observer.receiveLocationDataSignal(signal)
                            }
                        }
                        is VMELocationTrackingModeStateSignal -> {
                            for (observer in locationTrackingModeStateReceivers) {
                                observer.receiveLocationTrackingModeStateSignal(signal)
                            }
                        }
                        is VMEManipulatorReadySignal -> {
                            for (observer in manipulatorReadyReceivers) {
                                observer.receiveManipulatorReadySignal(signal)
                            }
                        }
                        // This branch is matched by equality, and its receivers are called without
                        // the signal, the same as the dataset-selected branch.
                        VMEMapDataLoadedSignal -> {
                            for (observer in mapDataLoadedReceivers) {
                                observer.receiveMapDataLoadedSignal()
                            }
                        }
                        is VMEMapDragGestureSignal -> {
                            for (observer in mapDragGestureReceivers) {
                                observer.receiveMapDragGestureSignal(signal)
                            }
                        }
                        // This branch is also matched by equality. VMEPoiConsumedMapRequestSignal
                        // further down is a separate branch, so it is never routed to these map
                        // request receivers.
                        VMEMapRequestSignal -> {
                            for (observer in mapRequestReceivers) {
                                observer.receiveMapRequestSignal()
                            }
                        }
                        is VMEMapTapGestureSignal -> {
                            for (observer in mapTapGestureReceivers) {
                                observer.receiveMapTapGestureSignal(signal)
                            }
                        }
                        is VMEMapViewLoadedSignal -> {
                            for (observer in mapViewLoadedReceivers) {
                                observer.receiveMapViewLoadedSignal(signal)
                            }
                        }
                        is VMENavigationDisplayRequestSignal -> {
                            for (observer in navigationDisplayRequestReceivers) {
                                observer.receiveNavigationDisplayRequestSignal(signal)
                            }
                        }
                        is VMEParametersLoadedSignal -> {
                            for (observer in parametersLoadedReceivers) {
                                observer.receiveParametersLoadedSignal(signal)
                            }
                        }
                        // The signal is matched but delivered to no receiver list. Whether it has
                        // any effect depends only on the state-machine check below.
                        VMEPoiConsumedMapRequestSignal -> {
                            // No observer list for this signal
                        }
                        is VMEPoiDataLoadedSignal -> {
                            for (observer in poiDataLoadedReceivers) {
                                observer.receivePoiDataLoadedSignal(signal)
                            }
                        }
                        is VMEPoiDataPositionSignal -> {
                            for (observer in poiDataPositionReceivers) {
                                observer.receivePoiDataPositionSignal(signal)
                            }
                        }
                        is VMEPoiDataUpdatedSignal -> {
                            for (observer in poiDataUpdatedReceivers) {
                                observer.receivePoiDataUpdatedSignal(signal)
                            }
                        }
                        is VMEPoiInfoSignal -> {
                            for (observer in poiInfoReceivers) {
                                observer.receivePoiInfoSignal(signal)
                            }
                        }
                        is VMEPositionUtilsReadySignal -> {
                            for (observer in positionUtilsReadyReceivers) {
                                observer.receivePositionUtilsReadySignal(signal)
                            }
                        }
                        is VMERouteRequestSignal -> {
                            for (observer in routeRequestReceivers) {
                                observer.receiveRouteRequestSignal(signal)
                            }
                        }
                        is VMERouteSetupViewFinishSignal -> {
                            for (observer in routeSetupViewFinishReceivers) {
                                observer.receiveRouteSetupViewFinishSignal(signal)
                            }
                        }
                        is VMERouteSetupViewRequestSignal -> {
                            for (observer in routeSetupViewRequestReceivers) {
                                observer.receiveRouteSetupViewRequestSignal(signal)
                            }
                        }
                        is VMESafeAreaSignal -> {
                            for (observer in safeAreaReceivers) {
                                observer.receiveSafeAreaSignal(signal)
                            }
                        }
                        is VMEStateSignal -> {
                            for (observer in stateReceivers) {
                                observer.receiveStateSignal(signal)
                            }
                        }
                        // Like the other argument-free branches, this is matched by equality, and
                        // surface stable receivers get no signal object.
                        VMESurfaceStableSignal -> {
                            for (observer in surfaceStableReceivers) {
                                observer.receiveSurfaceStableSignal()
                            }
                        }
                        // This is the last branch. Theme update receivers are called without an
                        // argument, and nothing follows except the state-machine step.
                        VMEThemeUpdatedSignal -> {
                            for (observer in themeUpdatedReceivers) {
                                observer.receiveThemeUpdatedSignal()
                            }
                        }
                    }
                    // Also send data to state machine if needed
                    if (signal.isStateMachineSignal()) {
                        // Runs after every receiver of this signal has returned, inside the same
                        // task, so receivers see a signal before the state machine does. The
                        // decision rests on the signal's own isStateMachineSignal result. The
                        // state machine set at this moment, not at post time, gets the signal, and
                        // nothing happens if none is set.
                        sendToStateMachine(signal)
                    }
                }
        }
    }


    /***************************************************************************
     * StateMachine interface
     ***************************************************************************/

    /**
     * Add a new State Machine to receive state machine signals
     */
    fun addStateMachine(stateMachine: VMEStateMachine) {
        // Replaces any earlier state machine without notifying it, so at most one receives signals
        // at a time. The new one also gets signals posted earlier whose tasks have not run yet.
        this.mStateMachine = stateMachine
    }

    /**
     * Remove the State Machine to receive state machine signals
     */
    fun removeStateMachine() {
        // Also affects queued tasks: a signal posted before this call but run after it is not
        // forwarded to any state machine.
        this.mStateMachine = null
    }

    /**
     * Send signals to the state machine
     *
     * @param signal The signal to send
     */
    private fun sendToStateMachine(signal: VMESignal) {
        // The safe call makes this do nothing while no state machine is set. It always runs on the
        // main thread, because its only caller is the task posted by postAsyncNotification.
        mStateMachine?.onReceive(signal)
    }
}
