/*
 * Builds the signature header value by serializing the body to JSON, appending the fixed salt, and
 * passing the result through VMECryptography.encryptX.
 */
package com.renlevex.visiomoveessential.internal.features.sdkusage

import com.renlevex.visiomoveessential.internal.features.sdkusage.models.SdkUsageBody
import com.renlevex.visiomoveessential.internal.utils.VMECryptography
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

internal class VgSignatureHeaderBuilder {

    fun build(body: SdkUsageBody): String {
        return VMECryptography.encryptX(
            Json.encodeToString(body) + SdkUsageConstant.TEST_DEFAULT_SALT
        )
    }
}
