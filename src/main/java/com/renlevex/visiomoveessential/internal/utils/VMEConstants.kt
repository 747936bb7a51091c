/*
 * Shared values used across the module, including file names, preference keys and a connection
 * timeout in milliseconds.
 */
package com.renlevex.visiomoveessential.internal.utils

object VMEConstants {
    const val VME_ID_NULL = 0
    const val kDescriptorFilename = "descriptor.json"
    const val kConnectionTimeoutMillis = 5000
    const val timestampParam = "?t="
    const val kSharedPreferenceFileName = "vgmb"
    const val kCustomDataMapPathKey = "customMapPath"
    const val kCustomDataMapHashKey = "customMapHash"
    const val kCustomDataKey = "custom"
    const val kCustomDataTimestampKey = "customTimestamp"
    const val kCustomDataFilename = "customData.json"
    /**
     * Unlike the constants above, this is a mutable var exposed to Java as a static field, so any
     * caller can change it for every user.
     */
    @JvmField
    var DECIMAL_DEGREES_PRECISION: Double = 1e-6
}
