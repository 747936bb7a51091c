/*
 * One usage entry; its three strings become same-named JSON fields.
 */
package com.renlevex.visiomoveessential.internal.features.sdkusage.models

import kotlinx.serialization.Serializable

@Serializable
internal data class SdkUsageLog(
    val action: String,
    val mapName: String,
    val target: String
)
