/*
 * Turns a map load event into a usage log and hands it to the API, skipping the send when no
 * network is available; the debug line is written in either case.
 */
package com.renlevex.visiomoveessential.internal.features.sdkusage

import com.renlevex.visiomoveessential.internal.features.sdkusage.models.SdkUsageLog
import com.renlevex.visiomoveessential.internal.utils.NetworkUtil
import com.renlevex.visiomoveessential.internal.utils.VMEAndroidLogger
import com.renlevex.visiomoveessential.internal.utils.VMELogger
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

internal class SdkUsageRepository(
    private val sdkUsageApi: SdkUsageApi,
    private val networkUtil: NetworkUtil,
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default,
    private val logger: VMELogger = VMEAndroidLogger()
) {
    suspend fun sendLoadAction(name: String, target: String) {
        logger.d("SdkUsageRepository", "Load, name : $name, target : $target")
        // With no network the call returns silently, so the load goes unrecorded rather than
        // queued.
        if (!networkUtil.isNetworkAvailable())
            return

        val log = SdkUsageLog(
            action = SdkUsageConstant.ACTION_LOAD,
            mapName = name,
            target = target
        )
        sdkUsageApi.sendLog(log)
    }
}
