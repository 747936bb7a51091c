/*
 * Serializable compass settings; a missing enabled field decodes as false.
 */
package com.renlevex.visiomoveessential.internal.models

import kotlinx.serialization.Serializable

@Serializable
internal data class VMECompassParams(
    val enabled: Boolean = false
)
