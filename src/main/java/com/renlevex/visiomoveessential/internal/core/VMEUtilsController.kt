/*
 * Builds a VMEPositionUtils from the 3D engine, its position and layer managers and the venue
 * layout, then sends it asynchronously in a VMEPositionUtilsReadySignal. Construction waits for a
 * venue layout, which arrives with the parameters-loaded signal. Both signals run the same
 * readiness check, so a map-data signal that comes before any layout does nothing. Every check
 * made once a layout is known builds and posts a new instance, replacing the stored one.
 */
package com.renlevex.visiomoveessential.internal.core

import com.renlevex.visiomoveessential.internal.core.signals.VMEMapDataLoadedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEParametersLoadedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEParametersLoadedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEPositionUtilsReadySignal
import com.renlevex.visiomoveessential.internal.models.VMEVenueLayout
import com.renlevex.visiomoveessential.internal.utils.VMEPositionUtils
import com.renlevex.visiomoveessential.internal.vg3dengine.Vg3DEngine
import com.renlevex.visiomoveessential.internal.vg3dengine.managers.Vg3DEngineLayerManager
import com.renlevex.visiomoveessential.internal.vg3dengine.managers.Vg3DEnginePositionManager

/**
 * Manager in charge of create VMEPositionUtils Object
 */
internal class VMEUtilsController(private val notificationCenter: VMENotificationCenter,
                         private val vg3DEngine: Vg3DEngine,
                         private val vgPositionManager: Vg3DEnginePositionManager,
                         private val vgLayerManager: Vg3DEngineLayerManager):
    VMEMapDataLoadedReceiver, VMEParametersLoadedReceiver {
    private var mVenueLayout: VMEVenueLayout? = null
    private var mPositionUtils: VMEPositionUtils? = null

    init {
        notificationCenter.addObserver(this)
    }

    private fun ifReadyCreateAndPostPositionUtils() {
        // Copying the mutable property to a local lets the null check smart-cast it for the
        // constructor call.
        val venueLayout = mVenueLayout
        if (venueLayout != null) {
            mPositionUtils =
                VMEPositionUtils(
                    vg3DEngine,
                    venueLayout,
                    vgPositionManager,
                    vgLayerManager
                )
            mPositionUtils?.let {
                 notificationCenter.postAsyncNotification(
                    VMEPositionUtilsReadySignal(it)
                )
            }
        }
    }

    override fun receiveMapDataLoadedSignal() {
        ifReadyCreateAndPostPositionUtils()
    }

    override fun receiveParametersLoadedSignal(signal: VMEParametersLoadedSignal) {
        // The layout is stored before the check so this signal alone is enough to build and post
        // the utilities.
        mVenueLayout = signal.mVenueLayout
        ifReadyCreateAndPostPositionUtils()
    }
}
