/*
 * Serializable flags, both true by default, for navigation-view and options-button availability.
 */
package com.renlevex.visiomoveessential.internal.models

import kotlinx.serialization.Serializable

@Serializable
internal data class VMENavigationParams(val navigationViewAvailable: Boolean = true, val optionsButtonAvailable: Boolean = true)
