package com.renlevex.visiomoveessential.internal.utils

import com.renlevex.visiomoveessential.internal.models.VMEVersion

/**
 * A class to compare version of the SDK.
 */
internal object VMEVersionUtils {
    /**
     * Compare two versions.
     * @param version1 first version (format major.minor.patch.metaversion).
     * @param version2 second version (format major.minor.patch.metaversion).
     *
     * @return a negative integer, zero, or a positive integer as the first argument
     * is less than, equal to, or greater than the second.
     */
    fun compareVersions(version1: String, version2: String): Long {
        val vmeVersion1 = VMEVersion.fromString(version1)
        val vmeVersion2 = VMEVersion.fromString(version2)
        // Only the sign of the result carries meaning, following the usual compareTo contract.
        return vmeVersion1.compareTo(vmeVersion2).toLong()
    }
}
