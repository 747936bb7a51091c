/*
 * Tracks when point-of-interest data and position utilities have both arrived and announces
 * readiness with an asynchronous ready signal. Once the surface is stable, it also applies the
 * camera boundaries to the 3D engine. Each of the three data signals stores what it carries, if
 * anything, and then re-checks readiness, so the ready signal can be posted more than once. On
 * surface stability, the boundary point of interest is written into the engine first, and the
 * altitude range is read back from the engine afterwards.
 */
package com.renlevex.visiomoveessential.internal.features.camera

import com.renlevex.visiomoveessential.internal.core.VMENotificationCenter
import com.renlevex.visiomoveessential.internal.core.signals.VMEManipulatorReadySignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapDataLoadedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiDataLoadedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiDataLoadedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEPositionUtilsReadyReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEPositionUtilsReadySignal
import com.renlevex.visiomoveessential.internal.core.signals.VMESurfaceStableReceiver
import com.renlevex.visiomoveessential.internal.datasource.poi.VMEPoiInternalDao
import com.renlevex.visiomoveessential.internal.models.VMECameraViewpoint
import com.renlevex.visiomoveessential.internal.utils.VMEPositionUtils
import com.renlevex.visiomoveessential.internal.vg3dengine.Vg3DEngine

internal class VMEManipulator(
    private val notificationCenter: VMENotificationCenter,
    private val vg3DEngine: Vg3DEngine,
) : VMEMapDataLoadedReceiver,
    VMEPoiDataLoadedReceiver,
    VMEPositionUtilsReadyReceiver,
    VMESurfaceStableReceiver {

    /**
     * Both stay null until their signals arrive, and isReady needs both to be set.
     */
    private var mPositionUtils: VMEPositionUtils? = null
    private var mPoiDao: VMEPoiInternalDao? = null
    /**
     * These default to 0 and positive infinity until the engine reports exactly two boundaries.
     * They are only written in retrieveManipulatorAltitudeRange.
     */
    var mMinAltitude: Double = 0.0
    var mMaxAltitude: Double = Double.POSITIVE_INFINITY

    private fun adjustManipulatorBoundingBox() {
        // The point-of-interest data must already have arrived, because the !! throws if the
        // surface becomes stable first. If the boundary point of interest is missing, the engine
        // is left untouched.
        val poi = mPoiDao!!.getPoi(kBoundaryPOIName)
        poi?.apply {
            boundingPositions.apply {
                vg3DEngine.let {
                    val lBoundaries = it.getBoundaries()
                    // Altitudes are copied only when the engine already holds exactly two
                    // boundaries, read as minimum then maximum. Otherwise the positions are sent
                    // as they are.
                    if (lBoundaries.isNotEmpty() && lBoundaries.size == 2) {
                        val minAltitude = lBoundaries[0].mAltitude
                        val maxAltitude = lBoundaries[1].mAltitude
                        // The first bounding position takes the minimum altitude, all others the maximum
                        var setMaxAltitude = true
                        forEach { p ->
                            if (setMaxAltitude) {
                                p.mAltitude = minAltitude
                                setMaxAltitude = false
                            } else {
                                p.mAltitude = maxAltitude
                            }
                        }
                    }
                    // Hands the point of interest's positions, now altitude-adjusted, to the
                    // engine as its new boundaries.
                    it.setBoundaries(this)
                }
            }
        }
    }

    private fun isReady() = mPoiDao != null && mPositionUtils != null

    private fun postManipulatorReadySignal() {
        notificationCenter.postAsyncNotification(
            VMEManipulatorReadySignal(this),
        )
    }

    private fun postManipulatorReadySignalIfReady() {
        if (isReady()) {
            postManipulatorReadySignal()
        }
    }

    private fun retrieveManipulatorAltitudeRange() {
        vg3DEngine.let {
            val lBoundaries = it.getBoundaries()
            if (lBoundaries.isNotEmpty() && lBoundaries.size == 2) {
                mMinAltitude = lBoundaries[0].mAltitude
                mMaxAltitude = lBoundaries[1].mAltitude
            }
        }
    }

    /**
     * Converts the viewpoint to a focus position and asks the position utilities whether it lies
     * within the camera boundaries. Returns false while the utilities are unset or when no focus
     * position is produced.
     */
    fun isCameraContextWithinBoundaries(pCameraViewpoint: VMECameraViewpoint): Boolean {
        val viewPoint = pCameraViewpoint.getViewPoint()
        val focusPosition = mPositionUtils?.focusPositionFromViewPoint(viewPoint)
        mPositionUtils?.let {
            if (focusPosition != null) {
                return it.isPositionWithinCameraBoundaries(focusPosition)
            }
        }
        return false
    }

    companion object {
        private const val kBoundaryPOIName = "limits"
        private val TAG: String = "VisioMoveEssential"
    }

    override fun receiveMapDataLoadedSignal() {
        postManipulatorReadySignalIfReady()
    }

    override fun receivePoiDataLoadedSignal(signal: VMEPoiDataLoadedSignal) {
        mPoiDao = signal.mPoiInternalDao
        postManipulatorReadySignalIfReady()
    }

    override fun receivePositionUtilsReadySignal(signal: VMEPositionUtilsReadySignal) {
        mPositionUtils = signal.mPositionUtils
        postManipulatorReadySignalIfReady()
    }

    /**
     * Order matters here: the engine boundaries are replaced first, so the altitude range is read
     * from the engine after the replacement.
     */
    override fun receiveSurfaceStableSignal() {
        adjustManipulatorBoundingBox()
        retrieveManipulatorAltitudeRange()
    }

    /**
     * Registers this instance as an observer so the notification center can deliver the signals
     * handled above.
     */
    init {
        notificationCenter.addObserver(this)
    }
}
