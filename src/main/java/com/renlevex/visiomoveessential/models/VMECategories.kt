/*
 * Serializable wrapper holding categories keyed by string.
 */
package com.renlevex.visiomoveessential.models

import kotlinx.serialization.Serializable

@Serializable
data class VMECategories(
    val categories: Map<String, VMECategory>,
)
