/*
 * Serializable settings holding the liveRefresh and cmsUrl flags, both false by default.
 */
package com.renlevex.visiomoveessential.internal.models

import kotlinx.serialization.Serializable

@Serializable
internal data class VMECmsParams(
    val liveRefresh: Boolean = false, // Enable CMS live refresh
    val cmsUrl: Boolean = false
)
