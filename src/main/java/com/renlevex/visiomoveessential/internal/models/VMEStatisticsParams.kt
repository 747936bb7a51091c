/*
 * Holds statistics settings decoded with kotlinx.serialization, where any missing key takes its
 * default value.
 */
package com.renlevex.visiomoveessential.internal.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON key trackedPlaceIDs fills trackedPoiIds, and by default statistics stay disabled.
 */
@Serializable
internal data class VMEStatisticsParams(
    val enabled: Boolean = false,
    val logLocation: Boolean = true,
    val logCamera: Boolean = false,
    val logInterest: Boolean = true,
    @SerialName("trackedPlaceIDs")
    val trackedPoiIds: List<String> = listOf()
)
