/*
 * Builds the ordered list of loading strategies for a map and keeps a record of bundles that have
 * finished loading. Each map identifier (hash, path or keycode) is turned into a key by
 * VMECryptography.encrypt. That key names both the cache folder under the persistent directory and
 * the entries in VMEBundleRepository. Each bundle-ready signal saves its manifest under the key of
 * its bundle id, so cache bundles later built from the same identifier can read it back.
 */
package com.renlevex.visiomoveessential.internal.features.loader.bundle

import android.content.Context

import com.renlevex.visiomoveessential.internal.core.VMENotificationCenter
import com.renlevex.visiomoveessential.internal.core.signals.VMEBundleReadyReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEBundleReadySignal
import com.renlevex.visiomoveessential.internal.models.VMEAssetBundle
import com.renlevex.visiomoveessential.internal.models.VMECacheBundle
import com.renlevex.visiomoveessential.internal.models.VMEOnlineBundle
import com.renlevex.visiomoveessential.internal.utils.VMECryptography
import com.renlevex.visiomoveessential.internal.utils.VMEFiles
import com.renlevex.visiomoveessential.internal.vg3dengine.Vg3DEngine
import com.renlevex.visiomoveessential.models.VMEMapDescriptor

import java.io.File
import java.io.FileNotFoundException
import java.util.LinkedList

import org.json.JSONObject

internal class VMEBundleFactory internal constructor(
    notificationCenter: VMENotificationCenter,
    vg3DEngine: Vg3DEngine,
    override var mapPath: String,
    override var mapHash: String,
    override var mapSecretCode: Int,
    override var mapServerURL: String,
    override var promptUserToDownloadMap: Boolean,
    override var headersHttp: Map<String, String>,
    private val context: Context,
    private val bundleRepository: VMEBundleRepository
) : VMEBundleInterface, VMEBundleReadyReceiver
{
    // JSON holding the engine's minimal and current data SDK versions; its string form is handed
    // to every bundle the factory creates.
    private val mSdkVersionInfo: JSONObject

    // Register / add observer
    init {
        // Register to the signal
        notificationCenter.addObserver(this)

        // keep a Json version of the sdk dataVersion
        mSdkVersionInfo =
            JSONObject().put("minDataSDKVersion", vg3DEngine.getMinimalDataVersionAllowed())
                .put("dataSDKVersion", vg3DEngine.dataSDKVersion)
    }

    private fun createCacheBundleFromMapIdentifier(identifier: String): VMECacheBundle {
        val mapSecretCodeKey = retrieveMapSecretCodeKeyFromIdentifier(identifier)
        // If nothing was saved under this key, the repository returns secret 0 and empty paths,
        // and the cache bundle is still created.
        val storedBundle = bundleRepository[mapSecretCodeKey]
        val cachePath = retrieveCachePathFromCacheIdentifier(mapSecretCodeKey)
        return VMECacheBundle(
            cachePath,
            storedBundle.secret,
            mSdkVersionInfo.toString()
        )
    }

    private fun retrieveCachePathFromCacheIdentifier(cacheIdentifier: String): String {
        // Gives "<persistent directory>/<key>/", with a trailing separator.
        return VMEFiles.persistentDirectory(context) + File.separator + cacheIdentifier + File.separator
    }

    private fun retrieveCachePathFromMapIdentifier(identifier: String): String {
        return retrieveCachePathFromCacheIdentifier(retrieveMapSecretCodeKeyFromIdentifier(identifier))
    }

    private fun retrieveMapSecretCodeKeyFromIdentifier(identifier: String): String {
        return VMECryptography.encrypt(identifier)
    }

    //delete cached data from sharedPrefences and map Descriptor folder
    @Throws(FileNotFoundException::class)
    override fun deleteCachedMap(keycode: String) {
        val secretCodeKey = retrieveMapSecretCodeKeyFromIdentifier(keycode)
        val cachePath = retrieveCachePathFromCacheIdentifier(secretCodeKey)
        val mapCachedFolder = File(cachePath)
        // When the folder is missing, the exception is thrown and the stored manifest entries are
        // left untouched.
        if (mapCachedFolder.exists()) {
            //delete cached data from the map descriptor folder
            mapCachedFolder.deleteRecursively()
            //delete cached data from sharedPrefences
            bundleRepository.delete(secretCodeKey)
        } else {
            throw FileNotFoundException("No map exists in the cache related to this map hash : $keycode")
        }
    }

    fun getAvailableBundles(): LinkedList<VMEBundleStrategyInterface> {
        // Entries are added in a fixed order: cache by hash, then cache by path and asset by path,
        // then online by hash. Example: with mapHash, mapPath and mapServerURL all set, the list
        // holds four bundles. With only mapPath set it holds two, and with none set it is empty.
        val bundles = LinkedList<VMEBundleStrategyInterface>()

        // Method 1: Local Cache
        if (mapHash.isNotEmpty()) {
            bundles.add(
                createCacheBundleFromMapIdentifier(
                    mapHash
                )
            )
        }

        // Method 2: Local Asset
        if (mapPath.isNotEmpty()) {
            // Adding cache loading method
            bundles.add(
                createCacheBundleFromMapIdentifier(
                    mapPath
                )
            )

            // Adding asset loading method
            val cachePath = retrieveCachePathFromMapIdentifier(mapPath)
            // The asset bundle gets the cache folder derived from mapPath, which is the same
            // folder the cache bundle just added reads from.
            bundles.add(
                VMEAssetBundle(
                    context,
                    mapPath,
                    cachePath,
                    mapSecretCode,
                    mSdkVersionInfo.toString()
                )
            )
        }

        // Method 3: Online
        if (mapHash.isNotEmpty() && mapServerURL.isNotEmpty()) {
            // Online loading needs both a hash and a server URL; its cache folder is derived from
            // the hash.
            val cachePath = retrieveCachePathFromMapIdentifier(mapHash)
            bundles.add(
                VMEOnlineBundle(
                    context,
                    mapServerURL,
                    mapHash,
                    cachePath,
                    promptUserToDownloadMap,
                    mSdkVersionInfo.toString(),
                    headersHttp
                )
            )
        }

        return bundles
    }

    /**
     * Return the VMEMapDescriptor related to an identifier value
     * @param keycode The map identifier
     * @return The VMEMapDescriptor object
     */

    override fun getCachedMapDescriptor(keycode: String): VMEMapDescriptor {
        // Throws a NullPointerException through !! when the cache bundle has no map descriptor.
        return createCacheBundleFromMapIdentifier(keycode)
            .mapDescriptor!!
    }

    override fun receiveBundleReadySignal(signal: VMEBundleReadySignal) {
        val mapSecretCodeKey = retrieveMapSecretCodeKeyFromIdentifier(signal.bundleID)
        // The repository skips manifests whose config or layout path is null, so such a signal
        // stores nothing.
        bundleRepository.save(signal.bundleManifest, mapSecretCodeKey)
    }
}
