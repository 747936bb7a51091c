/*
 * Creates the engine POI-selection listener once the venue layout, POI DAO and position utilities
 * have all arrived, in whatever order their signals come. Each signal handler caches its data and
 * then retries creation. The map-data signal carries nothing and only retriggers the check. Once a
 * listener exists it is never rebuilt, so values cached by later signals do not reach it, and it
 * keeps the layout, DAO and utilities it was built with.
 */
package com.renlevex.visiomoveessential.internal.features.poi

import com.renlevex.visiomoveessential.internal.core.VMENotificationCenter
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapDataLoadedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEParametersLoadedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEParametersLoadedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiDataLoadedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiDataLoadedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEPositionUtilsReadyReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEPositionUtilsReadySignal
import com.renlevex.visiomoveessential.internal.datasource.poi.VMEPoiInternalDao
import com.renlevex.visiomoveessential.internal.features.floor.VMEBuildingListenerMediator
import com.renlevex.visiomoveessential.internal.models.VMEVenueLayout
import com.renlevex.visiomoveessential.internal.utils.VMEPositionUtils
import com.renlevex.visiomoveessential.internal.vg3dengine.managers.Vg3DEnginePoiManager

internal class VMEPoiSelectedDispatcher(
    notificationCenter: VMENotificationCenter,
    private val buildingListenerMediator: VMEBuildingListenerMediator,
    private val poiRepository: VMEPoiRepository,
    private val vgPoiManager: Vg3DEnginePoiManager
) : VMEMapDataLoadedReceiver,
    VMEParametersLoadedReceiver,
    VMEPoiDataLoadedReceiver,
    VMEPositionUtilsReadyReceiver {

    /**
     * Cached from the signals; null until the matching signal has arrived.
     */
    private var mVenueLayout: VMEVenueLayout? = null
    private var mPoiDao: VMEPoiInternalDao? = null
    private var mPositionUtils: VMEPositionUtils? = null
    /**
     * Non-null once the listener is registered, which guards against registering a second one.
     */
    private var mPoiListener: VMEPoiSelectedListener? = null

    init {
        notificationCenter.addObserver(this)
    }

    /**
     * Map-data loading is not among the conditions that isReadyToCreatePoiListener checks, so this
     * call alone creates nothing unless the other three values are already cached.
     */
    override fun receiveMapDataLoadedSignal() {
        createAndAddPoiListenerIfReady()
    }

    override fun receiveParametersLoadedSignal(signal: VMEParametersLoadedSignal) {
        mVenueLayout = signal.mVenueLayout
        createAndAddPoiListenerIfReady()
    }

    override fun receivePoiDataLoadedSignal(signal: VMEPoiDataLoadedSignal) {
        mPoiDao = signal.mPoiInternalDao
        createAndAddPoiListenerIfReady()
    }

    override fun receivePositionUtilsReadySignal(signal: VMEPositionUtilsReadySignal) {
        mPositionUtils = signal.mPositionUtils
        createAndAddPoiListenerIfReady()
    }

    private fun createAndAddPoiListenerIfReady() {
        if (isReadyToCreatePoiListener()) {
            createAndAddPoiListener()
        }
    }

    private fun isReadyToCreatePoiListener(): Boolean =
        mVenueLayout != null && mPoiDao != null && mPositionUtils != null

    private fun createAndAddPoiListener() {
        if (mPoiListener == null) {
            // Copied to locals because mutable properties cannot be smart cast to non-null.
            val layout = mVenueLayout
            val poiDao = mPoiDao
            val positionUtils = mPositionUtils
            if (layout != null && poiDao != null && positionUtils != null) {
                // The mediator and repository come from the constructor; only the other three
                // arguments depend on signals.
                val newPoiListener = VMEPoiSelectedListener(
                    layout,
                    poiDao,
                    positionUtils,
                    buildingListenerMediator,
                    poiRepository
                )
                mPoiListener = newPoiListener
                vgPoiManager.addListener(newPoiListener)
            }
        }
    }

    companion object {
        private const val TAG = "VisioMoveEssential"
    }
}
