/*
 * Serializable global mode parameters holding a pitch, zero by default.
 */
package com.renlevex.visiomoveessential.internal.models

import kotlinx.serialization.Serializable

@Serializable
internal data class VMEGlobalModeParams(
    val pitch: Int = 0
)
