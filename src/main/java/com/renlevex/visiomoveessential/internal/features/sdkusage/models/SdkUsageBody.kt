/*
 * Serializes to a JSON object with a single logs array.
 */
package com.renlevex.visiomoveessential.internal.features.sdkusage.models

import kotlinx.serialization.Serializable

@Serializable
internal data class SdkUsageBody(
    val logs : List<SdkUsageLog>
)
