package com.renlevex.visiomoveessential.internal.features.loader.callbacks

import com.renlevex.visiomoveessential.internal.features.loader.bundle.VMEBundleStrategyInterface

/**
 * On isSuccess false, the selector removes the bundle and retries with the remaining ones.
 */
internal fun interface VMEMapManifestCallback {

    /**
     * Notified that the bundle manifest was parsed.
     *
     * @param isSuccess The result of the parsing.
     * @param error     Error message if an error occurred, null otherwise
     * @param bundle    reference to the current bundle.
     */
    fun mapManifest(
        bundle: VMEBundleStrategyInterface,

        isSuccess: Boolean,

        error: String?
    )
}
