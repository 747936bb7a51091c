/*
 * Holds the signature header name, the load action string, the salt appended before signing, and
 * two log endpoints.
 */
package com.renlevex.visiomoveessential.internal.features.sdkusage

internal object SdkUsageConstant {
    const val VG_SIGNATURE_HEADER_KEY = "Vg-Signature"

    const val ACTION_LOAD = "load"

    const val TEST_DEFAULT_SALT =
        "SIGNATURE_SALT_PLACEHOLDER"

    const val URL = "https://logs.sdk-vendor.example/"
    const val TEST_URL =
        "https://logs-staging.sdk-vendor.example/"
}
