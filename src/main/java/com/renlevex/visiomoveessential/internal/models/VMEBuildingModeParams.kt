/*
 * Serializable building-mode settings, off with zero pitch unless values are given.
 */
package com.renlevex.visiomoveessential.internal.models

import kotlinx.serialization.Serializable

@Serializable
data class VMEBuildingModeParams(
    val enabled: Boolean = false,
    val pitch: Int = 0
)
