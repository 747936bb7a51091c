package com.renlevex.visiomoveessential.internal.features.loader.bundle

import com.renlevex.visiomoveessential.internal.features.loader.callbacks.VMEMapDescriptorCallback
import com.renlevex.visiomoveessential.internal.features.loader.callbacks.VMEMapManifestCallback
import com.renlevex.visiomoveessential.internal.models.VMEBundleManifest
import com.renlevex.visiomoveessential.models.VMEMapDescriptor

/**
 * One source of map data. The selector waits until every source has left BUNDLE_NOT_READY, then
 * compares their descriptor timestamps.
 */
internal interface VMEBundleStrategyInterface {
    /**
     * Retrieve the cache path
     * @return
     * The bundle cache path
     */
    val cachePath: String?

    /**
     * Retrieve the bundle identifier
     * @return
     * The bundle identifier
     */
    val bundleID: String?

    /**
     * Retrieve the bundle manifest
     * @return
     * The bundle manifest
     */
    val bundleManifest: VMEBundleManifest?

    /**
     * Retrieve the map descriptor
     * @return
     * The map descriptor
     */
    val mapDescriptor: VMEMapDescriptor?

    fun prepareMapDescriptor(mapDescriptorCallback: VMEMapDescriptorCallback?)

    /**
     * Must leave BUNDLE_NOT_READY once prepareMapDescriptor completes, success or not, or
     * selection never starts.
     */
    val fetchMapDescriptorState: VMEBundleFetchMapDescriptorState

    fun prepareMapManifest(mapManifestCallback: VMEMapManifestCallback?)

}
