/*
 * Holds a venue's map names, default building ID and building list, serializable through
 * kotlinx.serialization.
 */
package com.renlevex.visiomoveessential.models

import kotlinx.serialization.Serializable

@Serializable
data class VMEVenueInfo(
    val mapName: String,
    val mapShortName: String,
    val defaultBuildingId: String,
    val globalLayerName: String,
    val buildings: List<VMEBuildingInfo>
)
