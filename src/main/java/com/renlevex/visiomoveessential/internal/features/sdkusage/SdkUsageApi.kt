/*
 * Contract for sending one usage log from a suspending caller.
 */
package com.renlevex.visiomoveessential.internal.features.sdkusage

import com.renlevex.visiomoveessential.internal.features.sdkusage.models.SdkUsageLog

internal interface SdkUsageApi {
    suspend fun sendLog(log: SdkUsageLog)
}
