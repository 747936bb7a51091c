/*
 * Keeps a per-bundle custom data JSON file in the bundle cache in step with a remote server, then
 * announces the bundle as ready. loadCustomData records the manifest, descriptor, bundle ID and
 * cache file on the main thread and starts a fetch, so it has to run before any fetch can reach
 * the download step. A worker thread reads descriptor.json under the hash path, compares its
 * timestamp with one kept in the "vgmb" shared preferences, and downloads customData.json only
 * when the stored timestamp is older or the file is empty. Each outcome is posted to the main
 * looper as refreshCustomDataDidFinish, which this class implements itself and which posts a
 * VMEBundleReadySignal whether the refresh succeeded or not.
 */
package com.renlevex.visiomoveessential.internal.features.loader

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper

import com.renlevex.visiomoveessential.callbacks.VMECustomDataRefreshCallback
import com.renlevex.visiomoveessential.internal.core.VMENotificationCenter
import com.renlevex.visiomoveessential.internal.core.signals.VMEBundleReadySignal
import com.renlevex.visiomoveessential.internal.models.VMEBundleManifest
import com.renlevex.visiomoveessential.internal.models.VMEMapDescriptorList
import com.renlevex.visiomoveessential.internal.utils.VMEAndroidLogger
import com.renlevex.visiomoveessential.internal.utils.VMECryptography
import com.renlevex.visiomoveessential.internal.utils.VMEJsonUtils
import com.renlevex.visiomoveessential.internal.utils.VMELogger
import com.renlevex.visiomoveessential.internal.utils.addRequestProperties
import com.renlevex.visiomoveessential.internal.utils.addVersionHeader
import com.renlevex.visiomoveessential.models.VMEMapDescriptor

import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

import org.json.JSONObject

internal class VMECustomDataManager(
    private val notificationCenter: VMENotificationCenter,
    private var mCustomDataServerURL: String,
    private var headersHttp: Map<String, String>,
    private val vmeVersionString: String,
    private val defaultMapUrl: String,
    private val context: Context,
    private val logger: VMELogger = VMEAndroidLogger(),
) : VMECustomDataInterface,
    VMECustomDataRefreshCallback {
    /**
     * Tag for the errors logged in refreshCustomDataDidFinish.
     */
    private val mTAG: String = "VisioMoveEssential"

    private var mMapDescriptor: VMEMapDescriptor? = null
    /**
     * Parsed from the server's descriptor.json; its timestamp decides whether customData.json is
     * downloaded again.
     */
    private var mCustomDataDescriptor: VMEMapDescriptor? = null
    /**
     * Starts as an empty object so the customData getter has a value even before any file was
     * parsed.
     */
    private var mCustomData: JSONObject = JSONObject()
    /**
     * Path segment between the server URL and the file names; while it is empty,
     * fetchCustomDataOnline reports an error without opening a connection.
     */
    private var mCustomDataHash: String = ""
    /**
     * Cleared at the start of each fetch that has a hash and URL, so a successful refresh reports
     * an empty message.
     */
    private var mErrorMessage: String = ""
    private var mBundleManifest: VMEBundleManifest? = null
    private var mCustomDataFile: File? = null
    private var mBundleID: String? = null
    /**
     * Encrypted bundle ID used as prefix of the "customTimestamp" preference key, giving each
     * bundle its own stored timestamp.
     */
    private var mCacheIdentifier: String = ""
    /**
     * Every fetch result is delivered through this handler, so callbacks run on the main thread.
     */
    private val mMainHandler = Handler(Looper.getMainLooper())

    private interface VMEDownloadNewCustomDataCallback {
        fun onError(err: String)

        fun onSuccess()
    }

    /**
     * Writes the server's customData.json for the current hash over mCustomDataFile and parses it
     * into mCustomData. For server URL S, hash "abc" and clock 1700000000123 ms, the URL is
     * S/abc/customData.json?t=1700000000.
     */
    private fun downloadNewCustomData(callback: VMEDownloadNewCustomDataCallback) {
        try {
            val downloadUrl =
                mCustomDataServerURL +
                    File.separator +
                    mCustomDataHash +
                    File.separator +
                    "customData.json?t=" +
                    getUniqueID()

            val addressURL = URL(downloadUrl)
            val connection = addressURL.openConnection() as HttpURLConnection
            // Five-second limit on connecting; no read timeout is set here.
            connection.connectTimeout = 5000

            connection.addVersionHeader(vmeVersionString)
            connection.addRequestProperties(headersHttp)
            connection.connect()
            // On a non-200 answer the existing file is left as it was and the response code is
            // reported.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                mErrorMessage = "Got response code: " + connection.responseCode
                callback.onError(mErrorMessage)
                return
            }
            try {
                // Append is false, so the file is truncated and no tail of older, longer content
                // can remain.
                FileOutputStream(mCustomDataFile, false).use { output ->
                    val buffer = ByteArray(4096)
                    var bufferLength: Int
                    while (connection.inputStream.read(buffer).also { bufferLength = it } != -1) {
                        output.write(buffer, 0, bufferLength)
                    }
                    output.flush()
                }
            } finally {
                connection.inputStream.close()
                connection.disconnect()
                val customData =
                    VMEJsonUtils.loadLocalFile(mCustomDataFile!!.path)
                mCustomData = customData!!
            }
            callback.onSuccess()
        } catch (e: Exception) {
            mErrorMessage = "No internet connection"
            callback.onError("No internet connection")
        }
    }

    /**
     * Android throws NetworkOnMainThreadException for network calls on the main thread, so the
     * request runs on a new plain thread.
     */
    private fun fetchCustomDataInThread(callback: VMECustomDataRefreshCallback) {
        val thread = Thread { fetchCustomDataOnline(callback) }
        thread.start()
    }

    /**
     * Each branch ends by posting refreshCustomDataDidFinish to the main thread, or hands off to
     * downloadNewCustomData, whose callbacks post it.
     */
    private fun fetchCustomDataOnline(callback: VMECustomDataRefreshCallback) {
        try {
            if (mCustomDataHash.isNotEmpty() && mCustomDataServerURL.isNotEmpty()) {
                mErrorMessage = ""
                val downloadDescriptorURL =
                    mCustomDataServerURL + File.separator + mCustomDataHash + File.separator + "descriptor.json?t=" + getUniqueID()

                val addressURL = URL(downloadDescriptorURL)
                val connection = addressURL.openConnection() as HttpURLConnection

                connection.connectTimeout = 5000
                connection.addVersionHeader(vmeVersionString)
                connection.addRequestProperties(headersHttp)
                connection.connect()
                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    val stringBuilder = StringBuilder()
                    try {
                        BufferedReader(InputStreamReader(connection.inputStream)).use { bufferReader ->
                            var line: String?
                            while (bufferReader.readLine().also { line = it } != null) {
                                stringBuilder.append(line).append("\n")
                            }
                        }
                    } finally {
                        connection.disconnect()
                    }
                    // Only the first descriptor of the parsed list is used.
                    mCustomDataDescriptor =
                        VMEMapDescriptorList(JSONObject(stringBuilder.toString()), "").getFirstDescriptor()
                    if (mCustomDataDescriptor != null) {
                        val sharedPref: SharedPreferences = context.getSharedPreferences("vgmb", Context.MODE_PRIVATE)
                        // Defaults to 0 when the key is absent, for instance after
                        // deleteCustomDataFromCache, which makes a download follow for any
                        // positive server timestamp.
                        val timestamp = sharedPref.getLong(mCacheIdentifier + "customTimestamp", 0)
                        // Stored 1000 against server 1000 with a non-empty file skips the download
                        // and reports success; server 1001, or the empty file loadCustomData
                        // creates, leads to a download.
                        if (timestamp >= mCustomDataDescriptor!!.timestamp && mCustomDataFile!!.length() > 0) {
                            mMainHandler.post {
                                callback.refreshCustomDataDidFinish(true, mErrorMessage)
                            }
                            return
                        }

                        downloadNewCustomData(object : VMEDownloadNewCustomDataCallback {
                            override fun onError(err: String) {
                                mErrorMessage = err
                                mMainHandler.post {
                                    callback.refreshCustomDataDidFinish(false, mErrorMessage)
                                }
                            }

                            override fun onSuccess() {
                                val prefs = context.getSharedPreferences("vgmb", Context.MODE_PRIVATE)
                                val editor = prefs.edit()
                                // The let block always runs, since timestamp is a non-null Long;
                                // it stores the server's timestamp, not the old one.
                                timestamp.let {
                                    editor.putLong(mCacheIdentifier + "customTimestamp", mCustomDataDescriptor!!.timestamp)
                                    editor.apply()
                                }
                                mMainHandler.post {
                                    callback.refreshCustomDataDidFinish(true, mErrorMessage)
                                }
                            }
                        })
                    } else {
                        mErrorMessage = "No valid customData descriptor"
                        mMainHandler.post {
                            callback.refreshCustomDataDidFinish(false, mErrorMessage)
                        }
                    }
                } else {
                    mErrorMessage = "Got response code: " + connection.responseCode
                    connection.disconnect()
                    mMainHandler.post {
                        callback.refreshCustomDataDidFinish(false, mErrorMessage)
                    }
                }
            } else {
                mErrorMessage = "No valid customDataHash and/or custom data server URL"
                mMainHandler.post {
                    callback.refreshCustomDataDidFinish(false, mErrorMessage)
                }
            }
        } catch (error: Exception) {
            // Network and JSON failures alike end here with the same message.
            mErrorMessage = "No internet connection"
            mMainHandler.post {
                callback.refreshCustomDataDidFinish(false, mErrorMessage)
            }
        }
    }

    /**
     * Whole seconds since the epoch, e.g. 1700000000123 ms gives "1700000000", so URLs built in
     * the same second are identical.
     */
    private fun getUniqueID(): String = (System.currentTimeMillis() / 1000).toString()

    /**
     * Removes only the stored timestamp, not the file, so the next fetch downloads again; the key
     * matches only if cacheIdentifier equals the encrypted form held in mCacheIdentifier.
     */
    fun deleteCustomDataFromCache(
        context: Context,
        cacheIdentifier: String,
    ) {
        val prefs: SharedPreferences = context.getSharedPreferences("vgmb", Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.remove("${cacheIdentifier}customTimestamp")
        editor.apply()
    }

    override fun fetchCustomData(callback: VMECustomDataRefreshCallback) {
        fetchCustomDataInThread(callback)
    }

    /**
     * Re-reads the file on every access; a missing file, a null parse or an empty object keeps the
     * previous value.
     */
    override val customData: JSONObject get() {
        if (mCustomDataFile != null && mCustomDataFile!!.exists()) {
            val customData: JSONObject? = VMEJsonUtils.loadLocalFile(mCustomDataFile!!.path)
            if (customData != null && customData.length() > 0) {
                mCustomData = customData
            }
        }
        return mCustomData
    }

    /**
     * All state is set inside a block posted to the main thread, and the fetch starts from there.
     */
    fun loadCustomData(
        bundleManifest: VMEBundleManifest,
        mapDescriptor: VMEMapDescriptor,
        bundleID: String,
        bundleCachePath: String,
    ) {
        Handler(Looper.getMainLooper()).post {
            mMapDescriptor = mapDescriptor
            mCustomDataHash = mMapDescriptor!!.mCustomDataHash
            mBundleManifest = bundleManifest
            mBundleID = bundleID
            mCacheIdentifier = VMECryptography.encrypt(mBundleID!!)
            mCustomDataFile = File(bundleCachePath, "customData.json")
            // An empty file has length 0, which makes the first fetch download the data; a failure
            // to create it is ignored.
            if (!mCustomDataFile!!.exists()) {
                try {
                    mCustomDataFile!!.createNewFile()
                } catch (e: IOException) {
                }
            }
            // Passes itself as callback, so every outcome ends in refreshCustomDataDidFinish
            // below.
            fetchCustomData(this)
        }
    }

    /**
     * A failed refresh is only logged; the ready signal is still posted, so bundle loading carries
     * on with whatever customData holds.
     */
    override fun refreshCustomDataDidFinish(
        success: Boolean,
        error: String,
    ) {
        if (!success) {
            logger.e(mTAG, "ERROR: $error")
        }
        val bundleManifest: VMEBundleManifest
        val mapDescriptor: VMEMapDescriptor
        val bundleID: String

        // Posts the signal only once loadCustomData has recorded the manifest, descriptor and
        // bundle ID.
        if (mBundleManifest != null && mMapDescriptor != null && mBundleID != null) {
            bundleManifest = mBundleManifest!!
            mapDescriptor = mMapDescriptor!!
            bundleID = mBundleID!!
            val signal =
                VMEBundleReadySignal(
                    bundleManifest = bundleManifest,
                    bundleDescriptor = mapDescriptor,
                    bundleID = bundleID,
                )
            notificationCenter.postAsyncNotification(signal)
        }
    }

    override var customDataServerUrl: String
        get() = mCustomDataServerURL
        set(url) {
            // An empty URL is ignored and the previous one kept.
            if (url.isNullOrEmpty()) {
                return
            }
            this.mCustomDataServerURL = url
        }
}
