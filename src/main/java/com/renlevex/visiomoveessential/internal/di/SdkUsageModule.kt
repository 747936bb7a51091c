/*
 * Wires the SDK usage feature: builds a web API client and hands it, with the given network
 * utility and the IO dispatcher, to one repository exposed to callers.
 */
package com.renlevex.visiomoveessential.internal.di

import com.renlevex.visiomoveessential.internal.features.sdkusage.SdkUsageApi
import com.renlevex.visiomoveessential.internal.features.sdkusage.SdkUsageRepository
import com.renlevex.visiomoveessential.internal.features.sdkusage.SdkUsageWebApi
import com.renlevex.visiomoveessential.internal.utils.NetworkUtil

import kotlinx.coroutines.Dispatchers

internal class SdkUsageModule(
    networkUtil: NetworkUtil
) {
    private val sdkUsageApi: SdkUsageApi = SdkUsageWebApi()

    val sdkUsageRepository =
        SdkUsageRepository(sdkUsageApi, networkUtil, Dispatchers.IO)
}
