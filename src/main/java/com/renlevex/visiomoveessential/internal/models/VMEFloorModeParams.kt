/*
 * Serializable floor mode parameters holding a pitch, zero by default.
 */
package com.renlevex.visiomoveessential.internal.models

import kotlinx.serialization.Serializable

@Serializable
internal data class VMEFloorModeParams(
    val pitch: Int = 0
)
