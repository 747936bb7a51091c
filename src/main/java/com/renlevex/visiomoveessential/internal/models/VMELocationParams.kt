/*
 * Serializable location parameters; the button is unavailable by default.
 */
package com.renlevex.visiomoveessential.internal.models

import kotlinx.serialization.Serializable

@Serializable
internal data class VMELocationParams (
    val buttonAvailable: Boolean = false
)
