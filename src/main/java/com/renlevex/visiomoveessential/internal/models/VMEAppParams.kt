/*
 * Groups the app's per-feature parameter blocks into one serializable settings object, decoded and
 * encoded with kotlinx.serialization.
 */
package com.renlevex.visiomoveessential.internal.models

import com.renlevex.visiomoveessential.internal.utils.AnySerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so keys missing from the input fall back to the defaults. Three
 * properties use different serialized keys, and values in the "_extra" map go through
 * AnySerializer.
 */
@Serializable
internal data class VMEAppParams (
    val version: Int = 0,
    val exploreParams: VMEExploreParams = VMEExploreParams(),
    val compassParams: VMECompassParams = VMECompassParams(),
    val locationParams: VMELocationParams = VMELocationParams(),
    @SerialName("locatePlaceParams") val locatePoiParams: VMELocatePoiParams = VMELocatePoiParams(),
    val routingParams: VMERoutingParams = VMERoutingParams(),
    val navigationParams: VMENavigationParams = VMENavigationParams(),
    @SerialName("cameraDrivenExplorer") val cameraDrivenExplorerParams: VMECameraDrivenExplorerParams = VMECameraDrivenExplorerParams(),
    val statisticsParams: VMEStatisticsParams = VMEStatisticsParams(),
    @SerialName("_extra") val extraParams: Map<String, @Serializable(with = AnySerializer::class) Any> = mapOf(),
)
