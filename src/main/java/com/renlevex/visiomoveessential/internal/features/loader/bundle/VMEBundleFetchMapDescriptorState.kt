package com.renlevex.visiomoveessential.internal.features.loader.bundle

/**
 * Represents the state of a bundle
 */

internal enum class VMEBundleFetchMapDescriptorState {
    /**
     * Outcome of fetching a map descriptor: ready, failed, or still pending.
     */
    BUNDLE_READY, BUNDLE_FAIL, BUNDLE_NOT_READY
}
