package com.renlevex.visiomoveessential.internal.features.loader.callbacks

import com.renlevex.visiomoveessential.internal.features.loader.bundle.VMEBundleStrategyInterface

/**
 * The selector ignores both arguments and reads each bundle's fetch state instead.
 */
internal fun interface VMEMapDescriptorCallback {
    /**
     * Notified that a Map Descriptor is ready.
     *
     * @param error Error message if an error occurred, null otherwise
     * @param bundle the bundle object.
     */
    fun mapDescriptor(
        bundle: VMEBundleStrategyInterface,

        error: String?
    )
}
