package com.renlevex.visiomoveessential.models

import kotlinx.serialization.Serializable

/**
 * Describes a building of a map.
 */
@Serializable
data class VMEBuildingInfo(
    /**
     * Identifier of the building.
     */
    val id: String,

    /**
     * Name of the building.
     */
    val name: String,

    /**
     * Short name of the building.
     */
    val shortName: String,

    /**
     * Description of the building.
     */
    val description: String,

    /**
     * Floors of the building.
     */
    val floors: List<VMEFloorInfo>,

    /**
     * Identifier of the current floor.
     */
    val defaultFloorId: String,

    /**
     * Identifier of the floor to display first.
     */
    val groundFloorId: String,

    /**
     * The index used for the display order of the floor. It is as low as the floor is below on the map
     */
    val displayIndex:Int
)
