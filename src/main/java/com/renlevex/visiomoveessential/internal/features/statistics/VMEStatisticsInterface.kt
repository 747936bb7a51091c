package com.renlevex.visiomoveessential.internal.features.statistics

/**
 * The statistics part of the public API: what is logged, and which POIs are tracked.
 */
internal interface VMEStatisticsInterface {
    fun setStatisticsLog(log: Boolean)

    fun isStatisticsLog(): Boolean

    fun setStatisticsLogCamera(camera: Boolean)

    fun isStatisticsLogCamera(): Boolean

    fun setStatisticsLogLocation(location: Boolean)

    fun isStatisticsLogLocation(): Boolean

    fun setStatisticsLogInterest(interest: Boolean)

    fun isStatisticsLogInterest(): Boolean

    fun getStatisticsTrackedPoiIDs(): Collection<String>

    fun setStatisticsTrackedPoiIDs(trackedPoiIDs: ArrayList<String>)
}
