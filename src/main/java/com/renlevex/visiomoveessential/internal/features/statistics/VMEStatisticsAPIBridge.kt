/*
 * Mirrors the statistics settings between the public API and the statistics manager. Each setter
 * builds a changed copy of the current parameters, and the parameters-loaded signal supplies a
 * whole new set. Both go through updateStatisticsParams, which stores the value and then notifies
 * the manager. Getters read only the stored copy.
 */
package com.renlevex.visiomoveessential.internal.features.statistics

import com.renlevex.visiomoveessential.internal.core.VMENotificationCenter
import com.renlevex.visiomoveessential.internal.core.signals.VMEParametersLoadedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEParametersLoadedSignal
import com.renlevex.visiomoveessential.internal.models.VMEStatisticsParams

/**
 * Keeps the statistics parameters and hands every change to the statistics manager. The venue's
 * app parameters (statisticsParams) replace them when they are loaded; each setter then changes
 * one value.
 */
internal class VMEStatisticsAPIBridge(
    notificationCenter: VMENotificationCenter,
    private val statisticsManager: VMEStatisticsManager
) : VMEStatisticsInterface, VMEParametersLoadedReceiver {

    /**
     * Holds the VMEStatisticsParams defaults until a setter or the parameters-loaded signal
     * replaces it, so it is never null.
     */
    private var mStatisticsParams = VMEStatisticsParams()

    init {
        // The property initializer above runs before this block, so a signal delivered during
        // registration already finds the parameters set.
        notificationCenter.addObserver(this)
    }

    override fun setStatisticsLog(log: Boolean) {
        // copy keeps the other fields: with logCamera true, setStatisticsLog(false) gives enabled
        // false and logCamera still true.
        updateStatisticsParams(mStatisticsParams.copy(enabled = log))
    }

    override fun isStatisticsLog(): Boolean = mStatisticsParams.enabled

    override fun setStatisticsLogCamera(camera: Boolean) {
        updateStatisticsParams(mStatisticsParams.copy(logCamera = camera))
    }

    override fun isStatisticsLogCamera(): Boolean = mStatisticsParams.logCamera

    override fun setStatisticsLogLocation(location: Boolean) {
        updateStatisticsParams(mStatisticsParams.copy(logLocation = location))
    }

    override fun isStatisticsLogLocation(): Boolean = mStatisticsParams.logLocation

    override fun setStatisticsLogInterest(interest: Boolean) {
        updateStatisticsParams(mStatisticsParams.copy(logInterest = interest))
    }

    override fun isStatisticsLogInterest(): Boolean = mStatisticsParams.logInterest

    override fun getStatisticsTrackedPoiIDs(): Collection<String> = mStatisticsParams.trackedPoiIds

    /**
     * The IDs are copied, so later changes to the caller's list do not reach the parameters.
     */
    override fun setStatisticsTrackedPoiIDs(trackedPoiIDs: ArrayList<String>) {
        updateStatisticsParams(mStatisticsParams.copy(trackedPoiIds = ArrayList(trackedPoiIDs)))
    }

    override fun receiveParametersLoadedSignal(signal: VMEParametersLoadedSignal) {
        // Replaces every field, so values set earlier through the setters, tracked POI IDs
        // included, are lost.
        updateStatisticsParams(signal.mAppParams.statisticsParams)
    }

    private fun updateStatisticsParams(params: VMEStatisticsParams) {
        // Stored before the manager is told, so getters called during onStatisticsParamsUpdated
        // already return the new values.
        mStatisticsParams = params
        statisticsManager.onStatisticsParamsUpdated(params)
    }
}
