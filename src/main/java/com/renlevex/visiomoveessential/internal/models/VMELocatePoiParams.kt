/*
 * Serializable locate-POI parameters; the button is available by default.
 */
package com.renlevex.visiomoveessential.internal.models

import kotlinx.serialization.Serializable

@Serializable
internal data class VMELocatePoiParams(
    val buttonAvailable: Boolean = true
)
