/*
 * Serializable category record whose fields default to empty; the companion holds the JSON key
 * names.
 */
package com.renlevex.visiomoveessential.models

import kotlinx.serialization.Serializable

@Serializable
data class VMECategory(
    val id: String = "",
    val name: String = "",
    val icon: String = "",
) {
    companion object {
        const val ICON_KEY = "icon"
        const val NAME_KEY = "name"
    }
}
