/*
 * Loads a map bundle from a URI: either a zip in the app assets ("asset" scheme) or a local
 * directory ("file" scheme). prepareMapDescriptor reads descriptor.json on a worker thread and
 * picks the first valid descriptor. It then posts to the main looper and sets
 * fetchMapDescriptorState to BUNDLE_READY or BUNDLE_FAIL. prepareMapManifest must come after a
 * successful descriptor load, or it fails at once. It then unzips the assets into cachePath, or
 * points cachePath at the directory, parses the manifest, and reports on the main thread. The
 * worker thread and the main-thread callbacks share state through the mutable fields.
 */
package com.renlevex.visiomoveessential.internal.models

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.renlevex.visiomoveessential.R
import com.renlevex.visiomoveessential.internal.features.loader.bundle.VMEBundleFetchMapDescriptorState
import com.renlevex.visiomoveessential.internal.features.loader.bundle.VMEBundleStrategyInterface
import com.renlevex.visiomoveessential.internal.features.loader.callbacks.VMEMapDescriptorCallback
import com.renlevex.visiomoveessential.internal.features.loader.callbacks.VMEMapManifestCallback
import com.renlevex.visiomoveessential.internal.utils.VMEFiles
import com.renlevex.visiomoveessential.internal.utils.VMEZip
import com.renlevex.visiomoveessential.models.VMEMapDescriptor
import java.io.IOException
import java.net.URI
import java.util.zip.ZipInputStream
import org.json.JSONException
import org.json.JSONObject

internal class VMEAssetBundle internal constructor(
    private val context: Context,
    override val bundleID: String,
    override var cachePath: String,
    private val mapSecretCode: Int,
    private val versionsInfo: String
) : VMEBundleStrategyInterface {
    private var downloadMapDescriptorFailErrorMessage: String? = null
    /**
     * Set only by cacheAssets, when opening, unzipping or reading the asset manifest throws
     * IOException. It is then passed to the failing manifest callback.
     */
    private var downloadMapManifestFailErrorMessage: String? = null
    /**
     * Kept in a field because the posted runnable reads it when it runs, not when it is posted.
     */
    private var mapManifestCachedCallback: VMEMapManifestCallback? = null

    /* Interface vars */
    override var fetchMapDescriptorState: VMEBundleFetchMapDescriptorState =
        VMEBundleFetchMapDescriptorState.BUNDLE_NOT_READY
    /**
     * Written on the worker thread in updateMapDescriptor and read in the main-thread callbacks.
     * It also decides whether prepareMapManifest may proceed.
     */
    override var mapDescriptor: VMEMapDescriptor? = null
    override var bundleManifest: VMEBundleManifest? = null

    /**
     * cacheAssets
     * Will unzip the bundle from Assets to Cache
     */
    private fun cacheAssets() {
        try {
            // A malformed bundleID throws here and is caught by the outer catch, leaving
            // bundleManifest unchanged.
            val bundleURI = URI(bundleID)
            if (bundleURI.scheme == "asset") {
                try {
                    val realFilePath = bundleURI.authority + bundleURI.path
                    val zipFile = ZipInputStream(context.assets.open(realFilePath))
                    VMEZip.safeUnzip(zipFile, cachePath)
                    bundleManifest = VMEBundleManifest.fromPath(cachePath, mapSecretCode)
                } catch (e: IOException) { // No manifest
                    downloadMapManifestFailErrorMessage = "No manifest available"
                }
            } else if (bundleURI.scheme == "file") {
                cachePath = (bundleURI.authority ?: "") + bundleURI.path
                bundleManifest = VMEBundleManifest.fromPath(cachePath, mapSecretCode)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * updateMapDescriptor
     * Will look for `descriptor.json`
     * on assets or on the desired file path, prepare it and fill the `mapDescriptor` variable
     */
    private fun updateMapDescriptor() {
        try {
            val bundleURI = URI(bundleID)
            // Stays empty when the scheme is null or unsupported. JSONObject("") then throws
            // JSONException, which is caught, so mapDescriptor keeps its previous value.
            var descriptorStr = ""
            if (bundleURI.scheme != null) {
                if (bundleURI.scheme == "asset") {
                    try {
                        val realFilePath = bundleURI.authority + bundleURI.path
                        val zip = ZipInputStream(context.assets.open(realFilePath))
                        descriptorStr =
                            VMEFiles.readFileFromStream("descriptor.json", zip)
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                } else if (bundleURI.scheme == "file") {
                    // "descriptor.json" is appended without a separator, so the file URI must end
                    // in "/". For example, "/data/map/" + "descriptor.json" gives
                    // "/data/map/descriptor.json".
                    descriptorStr =
                        VMEFiles.readFile((bundleURI.authority ?: "") + bundleURI.path + "descriptor.json")
                }
            }
            try {
                val obj = JSONObject(descriptorStr)
                val descriptorList = VMEMapDescriptorList(obj, versionsInfo)
                mapDescriptor = descriptorList.getFirstValidDescriptor()
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Prepare map descriptor.
     *
     * @param callback called when ready, `mapDescriptor` is filled at this point
     */
    override fun prepareMapDescriptor(callback: VMEMapDescriptorCallback?) {
        // The file and zip reads run off the main thread. The state change and the callback happen
        // only after the post to the main looper.
        Thread {
            updateMapDescriptor()
            Handler(Looper.getMainLooper()).post {
                if (mapDescriptor != null) {
                    fetchMapDescriptorState = VMEBundleFetchMapDescriptorState.BUNDLE_READY
                    // The callback must be non-null; the empty string signals success.
                    callback!!.mapDescriptor(this@VMEAssetBundle, "")
                } else {
                    fetchMapDescriptorState = VMEBundleFetchMapDescriptorState.BUNDLE_FAIL
                    downloadMapDescriptorFailErrorMessage = "Descriptor.json not found"
                    callback!!.mapDescriptor(
                        this@VMEAssetBundle,
                        downloadMapDescriptorFailErrorMessage
                    )
                }
            }
        }.start()
    }

    /**
     * Prepare map manifest.
     *
     * @param callback called when ready
     */
    override fun prepareMapManifest(callback: VMEMapManifestCallback?) {
        mapManifestCachedCallback = callback
        if (mapDescriptor != null) {
            Thread {
                cacheAssets()
                Handler(Looper.getMainLooper()).post {
                    // Read at run time, so if prepareMapManifest is called again before this runs,
                    // the newest callback receives this result.
                    val manifestCallback = mapManifestCachedCallback
                    if (bundleManifest != null) {
                        manifestCallback!!.mapManifest(this@VMEAssetBundle, true, "")
                    } else {
                        manifestCallback!!.mapManifest(
                            this@VMEAssetBundle,
                            false,
                            downloadMapManifestFailErrorMessage
                        )
                    }
                }
            }.start()
        } else {
            // No thread is started on this path, so the failure is reported synchronously on the
            // caller's thread.
            mapManifestCachedCallback!!.mapManifest(
                this,
                false,
                context.getString(R.string.BundleUpdater_NoHashNoAsset)
            )
        }
    }

    companion object {
        private const val TAG = "VisioMoveEssential"
    }
}
