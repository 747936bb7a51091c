/*
 * Loads a map descriptor from a descriptor.json found under the cache directory, then builds a
 * bundle manifest from that directory. The constructor tries the load at once. The mapDescriptor
 * getter and prepareMapDescriptor retry it only while the state is still BUNDLE_NOT_READY.
 * prepareMapDescriptor reports the result to its callback and settles the state as BUNDLE_READY or
 * BUNDLE_FAIL. prepareMapManifest builds the manifest only after a descriptor is held, so it
 * depends on an earlier successful load.
 */
package com.renlevex.visiomoveessential.internal.models

import com.renlevex.visiomoveessential.internal.features.loader.bundle.VMEBundleFetchMapDescriptorState
import com.renlevex.visiomoveessential.internal.features.loader.bundle.VMEBundleStrategyInterface
import com.renlevex.visiomoveessential.internal.features.loader.callbacks.VMEMapDescriptorCallback
import com.renlevex.visiomoveessential.internal.features.loader.callbacks.VMEMapManifestCallback
import com.renlevex.visiomoveessential.internal.utils.VMEFiles
import com.renlevex.visiomoveessential.models.VMEMapDescriptor
import java.io.File
import org.json.JSONException
import org.json.JSONObject

internal class VMECacheBundle(cachePath: String,
    private val mMapSecretCode: Int,
    private val versionsInfo: String) : VMEBundleStrategyInterface {

    override var cachePath: String = cachePath

    private var mMapDescriptor: VMEMapDescriptor? = null

    override var bundleManifest: VMEBundleManifest? = null
        private set

    override var fetchMapDescriptorState: VMEBundleFetchMapDescriptorState = VMEBundleFetchMapDescriptorState.BUNDLE_NOT_READY
        private set

    override val bundleID: String
        get() = ""

    override val mapDescriptor: VMEMapDescriptor?
        get() {
            if (fetchMapDescriptorState == VMEBundleFetchMapDescriptorState.BUNDLE_NOT_READY) {
                updateMapDescriptor()
            }
            return mMapDescriptor
        }


    init {
        updateMapDescriptor()
    }

    /**
     * Searches cachePath for descriptor.json and, if the file exists, keeps the first valid
     * descriptor for versionsInfo. The state becomes BUNDLE_READY even when that descriptor is
     * null.
     */
    private fun updateMapDescriptor() {
        VMEFiles.findFile(File(cachePath), "descriptor.json")
            .takeIf { it != null && it.exists() }?.apply {
                val readFile = VMEFiles.readFile(path)
                try {
                    mMapDescriptor = VMEMapDescriptorList(JSONObject(readFile), versionsInfo).getFirstValidDescriptor()
                    fetchMapDescriptorState = VMEBundleFetchMapDescriptorState.BUNDLE_READY
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
    }

    override fun prepareMapDescriptor(callback: VMEMapDescriptorCallback?) {
        if (fetchMapDescriptorState == VMEBundleFetchMapDescriptorState.BUNDLE_NOT_READY) {
            updateMapDescriptor()
        }
        if (mMapDescriptor != null) {
            fetchMapDescriptorState = VMEBundleFetchMapDescriptorState.BUNDLE_READY
            callback!!.mapDescriptor(this, "")
        } else {
            // BUNDLE_FAIL differs from BUNDLE_NOT_READY, so later calls no longer reread the file.
            fetchMapDescriptorState = VMEBundleFetchMapDescriptorState.BUNDLE_FAIL
            callback!!.mapDescriptor(this, "Descriptor.json not found")
        }
    }

    override fun prepareMapManifest(callback: VMEMapManifestCallback?) {
        // Manifest paths are resolved against the same cache directory, and only once a descriptor
        // was loaded.
        if (mMapDescriptor != null) {
            bundleManifest = VMEBundleManifest.fromPath(cachePath, mMapSecretCode)
            callback!!.mapManifest(this, true, "")
        } else {
            callback!!.mapManifest(this, false, "No manifest available")
        }
    }
}
