/*
 * Groups global, building and floor mode parameters with a pitch value.
 */
package com.renlevex.visiomoveessential.internal.models

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so serialized input may omit any of them.
 */
@Serializable
internal data class VMEExploreParams(
    val globalModeParams: VMEGlobalModeParams = VMEGlobalModeParams(),
    val buildingModeParams: VMEBuildingModeParams = VMEBuildingModeParams(),
    val floorModeParams: VMEFloorModeParams = VMEFloorModeParams(),
    val pitch: Double = -55.0
)
