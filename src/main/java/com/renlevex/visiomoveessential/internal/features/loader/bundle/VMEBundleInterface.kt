/*
 * Declares the map settings a bundle factory exposes (path, hash, secret code, server URL, HTTP
 * headers and download prompt) and its two cache operations: descriptor lookup and deletion.
 */
package com.renlevex.visiomoveessential.internal.features.loader.bundle

import com.renlevex.visiomoveessential.models.VMEMapDescriptor

import java.io.FileNotFoundException

internal interface VMEBundleInterface {
    var mapPath: String

    var mapHash: String

    var mapSecretCode: Int

    var mapServerURL: String

    var headersHttp: Map<String, String>

    var promptUserToDownloadMap: Boolean

    fun getCachedMapDescriptor(keycode: String): VMEMapDescriptor

    @Throws(FileNotFoundException::class)
    fun deleteCachedMap(keycode: String)
}
