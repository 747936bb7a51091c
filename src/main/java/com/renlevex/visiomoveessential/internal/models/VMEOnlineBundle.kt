/*
 * Fetches a map bundle from a server in two phases, each run on a new background thread with its
 * result posted to the main looper. prepareMapDescriptor downloads descriptor.json for bundleID,
 * keeps the first valid descriptor for versionsInfo, sets fetchMapDescriptorState to BUNDLE_READY
 * or BUNDLE_FAIL and calls the descriptor callback. prepareMapManifest, optionally after a
 * confirmation dialog, downloads the descriptor's zip archive, unzips it into cachePath and loads
 * bundleManifest from there, then calls the manifest callback with a success flag and a message.
 * The archive URL and the manifest's secret code come from mapDescriptor, so the manifest phase
 * relies on a descriptor phase that has already succeeded. Failures are caught and stored as error
 * messages rather than thrown.
 */
package com.renlevex.visiomoveessential.internal.models

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.renlevex.visiomoveessential.R
import com.renlevex.visiomoveessential.VMEMapController
import com.renlevex.visiomoveessential.internal.features.loader.bundle.VMEBundleFetchMapDescriptorState
import com.renlevex.visiomoveessential.internal.features.loader.bundle.VMEBundleStrategyInterface
import com.renlevex.visiomoveessential.internal.features.loader.callbacks.VMEMapDescriptorCallback
import com.renlevex.visiomoveessential.internal.features.loader.callbacks.VMEMapManifestCallback
import com.renlevex.visiomoveessential.internal.utils.addRequestProperties
import com.renlevex.visiomoveessential.internal.utils.addVersionHeader
import com.renlevex.visiomoveessential.internal.utils.VMEZip
import com.renlevex.visiomoveessential.models.VMEMapDescriptor
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.zip.ZipInputStream
import org.json.JSONObject

/**
 * mMapServerURL is joined with bundleID by plain concatenation, and headersHttp are added to both
 * the descriptor and the archive request.
 */
internal class VMEOnlineBundle
    public constructor(private val mContext: Context, private val mMapServerURL: String, bundleID: String, cachePath: String, promptUserToDownloadMap: Boolean, versionsInfo: String, headersHttp: Map<String, String>) :
    VMEBundleStrategyInterface {
        /**
         * Provide the bundle's folder path chosen by the developer.
         */
        override val cachePath: String
        override val bundleID: String
        // Set by the prepare methods and dereferenced with !! when results are delivered, so each
        // prepare call needs a non-null callback.
        private var mMapDescriptorCallback: VMEMapDescriptorCallback? = null
        private var mMapManifestCallback: VMEMapManifestCallback? = null
        // Written on a background thread by downloadMapDescriptor and read on the main thread when
        // the result is posted; null means no valid descriptor was found.
        override var mapDescriptor: VMEMapDescriptor? = null
            private set
        // Set only after the archive has been unzipped and its manifest parsed without an
        // exception.
        override var bundleManifest: VMEBundleManifest? = null
            private set
        // Passed to the descriptor callback on failure; it stays null if no descriptor was found
        // but no exception was thrown.
        private var mDownloadMapDescriptorFailErrorMessage: String? = null
        private var mDownloadMapManifestFailErrorMessage: String? = null
        // Applies only to establishing the connection; no read timeout is set.
        private val kConnectionTimeoutMillis: Int = 5000 // Connection timeout in millis.
        private val promptUserToDownloadMap: Boolean
        private val headersHttp: Map<String, String>
        // Starts as BUNDLE_NOT_READY and changes only on the main thread, just before the
        // descriptor callback runs.
        override var fetchMapDescriptorState: VMEBundleFetchMapDescriptorState =
            VMEBundleFetchMapDescriptorState.BUNDLE_NOT_READY
            private set
        // Only chooses the text of the confirmation dialog.
        private var isOnlyBundleValid: Boolean = false
        // Prefix of the query parameter that carries uniqueID into each URL.
        private val timestampParam: String = "?t="
        private val versionsInfo: String

        init {
            this.bundleID = bundleID
            this.cachePath = cachePath
            this.promptUserToDownloadMap = promptUserToDownloadMap
            this.versionsInfo = versionsInfo
            this.headersHttp = headersHttp
        }

        /*
         * Downloads the archive and unzips it into cachePath
         */
        private fun cacheOnline() {
            // The outer catch covers URL building, connecting and any exception not caught by the
            // inner unzip block.
            try {
                // No separator is inserted between mMapServerURL and bundleID here: with server
                // "S", bundle "B", zipFile "Z.zip" and uniqueID "T", the result is "SB/Z.zip?t=T"
                // on Android, where File.separator is "/".
                val urlString: String =
                    String.format(
                        "%s%s%s%s%s",
                        mMapServerURL,
                        bundleID,
                        File.separator,
                        mapDescriptor!!.zipFile,
                        timestampParam + uniqueID,
                    )
                val url = URL(urlString)
                val rawConnection = url.openConnection()
                // The instrumented connection is cast to HttpURLConnection; a non-HTTP URL makes
                // the cast throw, and the outer catch records the error.
                val urlConnection: HttpURLConnection =
                    FirebasePerfUrlConnection.instrument(rawConnection) as HttpURLConnection
                urlConnection.connectTimeout = kConnectionTimeoutMillis
                urlConnection.addVersionHeader(VMEMapController.VME_VERSION_STRING)
                urlConnection.addRequestProperties(headersHttp)
                urlConnection.connect()

                val responseCode: Int = urlConnection.responseCode
                // Only 200 proceeds to unzipping; for example, a 404 is stored as "Could not
                // download bundle.\nGot response code: 404".
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    try {
                        val zis = ZipInputStream(BufferedInputStream(urlConnection.inputStream))
                        // The archive is extracted straight into cachePath, and fromPath then
                        // reads the manifest from that same folder with the descriptor's secret
                        // code.
                        VMEZip.safeUnzip(zis, cachePath)
                        bundleManifest =
                            VMEBundleManifest.fromPath(cachePath, mapDescriptor!!.secretCode)
                    } catch (e: IOException) {
                        mDownloadMapManifestFailErrorMessage =
                            "Download path is valid, but doesn't contain a valid map bundle"
                    }
                } else {
                    mDownloadMapManifestFailErrorMessage =
                        "Could not download bundle.\nGot response code: $responseCode"
                }
            } catch (e: Exception) {
                mDownloadMapManifestFailErrorMessage =
                    "Exception occurred while updating the map bundle.\n" + e.localizedMessage
            }
        }

        // The download runs before the notification in the same thread, so the posted callback
        // sees the finished result.
        private fun downloadDescriptorInThread() {
            val thread: Thread =
                object : Thread() {
                    override fun run() {
                        downloadMapDescriptor()
                        notifyMapDescriptorCallbackInMainThread()
                    }
                }
            thread.start()
        }

        // Same pattern as the descriptor phase: cacheOnline completes before the main-thread
        // notification is posted.
        private fun downloadManifest() {
            val thread: Thread =
                object : Thread() {
                    override fun run() {
                        cacheOnline()
                        notifyMapManifestCallbackInMainThread()
                    }
                }
            thread.start()
        }

        private fun downloadMapDescriptor() {
            try {
                val url =
                    URL(mMapServerURL + File.separator + bundleID + File.separator + "descriptor.json" + timestampParam + uniqueID)
                val urlConnection: HttpURLConnection =
                    FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection
                urlConnection.connectTimeout = kConnectionTimeoutMillis
                urlConnection.addVersionHeader(VMEMapController.VME_VERSION_STRING)
                urlConnection.addRequestProperties(headersHttp)
                urlConnection.connect()
                urlConnection.responseCode
                // Reads the whole body line by line, adding a newline after each line; use closes
                // the reader even if parsing fails.
                BufferedReader(InputStreamReader(urlConnection.inputStream)).use { reader ->
                    val data = StringBuilder()
                    var line: String?
                    while (reader.readLine().also { line = it } != null) {
                        data.append(line + "\n")
                    }
                    val jsonDescriptor: JSONObject = JSONObject(data.toString())
                    // The descriptor list is built from the JSON with versionsInfo;
                    // getFirstValidDescriptor may return null, which later counts as failure.
                    val vmeMapDescriptorList: VMEMapDescriptorList? =
                        VMEMapDescriptorList(jsonDescriptor, versionsInfo)
                    mapDescriptor = vmeMapDescriptorList!!.getFirstValidDescriptor()
                }
            } catch (e: Exception) {
                mDownloadMapDescriptorFailErrorMessage = "No internet connection"
            }
        }

        /**
         * Provides a unique ID, that should be used as timestamp to avoid any cache.
         */
        private val uniqueID: String
            get() = (System.currentTimeMillis() / 1000).toString()

        // Posting to the main looper makes the callback run on the UI thread; the state is updated
        // before the callback so the callback can read it.
        private fun notifyMapDescriptorCallbackInMainThread() {
            val mainThreadHandler =
                Handler(Looper.getMainLooper())
            mainThreadHandler.post {
                if (mapDescriptor != null) {
                    fetchMapDescriptorState = VMEBundleFetchMapDescriptorState.BUNDLE_READY
                    // An empty string is passed as the message on success.
                    mMapDescriptorCallback!!.mapDescriptor(this, "")
                } else {
                    fetchMapDescriptorState = VMEBundleFetchMapDescriptorState.BUNDLE_FAIL
                    mMapDescriptorCallback!!.mapDescriptor(
                        this,
                        mDownloadMapDescriptorFailErrorMessage,
                    )
                }
            }
        }

        private fun notifyMapManifestCallbackInMainThread() {
            val mainThreadHandler =
                Handler(Looper.getMainLooper())
            mainThreadHandler.post {
                // Success is decided only by whether bundleManifest was set, not by the stored
                // error message.
                if (bundleManifest != null) {
                    mMapManifestCallback!!.mapManifest(this, true, "")
                } else {
                    mMapManifestCallback!!.mapManifest(
                        this,
                        false,
                        mDownloadMapManifestFailErrorMessage,
                    )
                }
            }
        }

        // Builds an Android AlertDialog, so this path expects prepareMapManifest to be called on
        // the main thread.
        private fun promptCacheOnline() {
            val dialogText =
                if (isOnlyBundleValid) {
                    mContext
                        .getString(R.string.BundleUpdater_DownloadConfirm)
                } else {
                    mContext.getString(R.string.BundleUpdater_UpdateConfirm)
                }
            val alertDialogBuilder: AlertDialog.Builder = AlertDialog.Builder(mContext)
            // Not cancelable, so the user must press one of the two buttons, and each button leads
            // to a manifest callback.
            alertDialogBuilder.setCancelable(false)
            alertDialogBuilder.setTitle(mContext.getString(R.string.BundleUpdater_DownloadMap))
            alertDialogBuilder.setMessage(dialogText)
            alertDialogBuilder.setPositiveButton(
                mContext.getString(R.string.Alert_Ok),
            ) { dialog: DialogInterface?, which: Int -> downloadManifest() }
            alertDialogBuilder.setNegativeButton(
                mContext.getString(R.string.Alert_Cancel),
            ) { dialog: DialogInterface?, which: Int ->
                mDownloadMapManifestFailErrorMessage = "User refused to download the map"
                // Refusing reports failure directly on the dialog's thread without any network
                // access.
                mMapManifestCallback!!.mapManifest(this, false, mDownloadMapManifestFailErrorMessage)
            }
            val dialog: AlertDialog = alertDialogBuilder.create()
            dialog.show()
        }

        override fun prepareMapDescriptor(callback: VMEMapDescriptorCallback?) {
            // The callback is stored before the thread starts, so it is in place when the result
            // is posted.
            mMapDescriptorCallback = callback
            downloadDescriptorInThread()
        }

        override fun prepareMapManifest(callback: VMEMapManifestCallback?) {
            mMapManifestCallback = callback
            // The flag decides between asking the user first and downloading right away.
            if (promptUserToDownloadMap) {
                promptCacheOnline()
            } else {
                downloadManifest()
            }
        }

        // Affects only the dialog text, so it must be set before prepareMapManifest shows the
        // prompt.
        public fun setOnlyBundleValid(isValid: Boolean) {
            isOnlyBundleValid = isValid
        }

        public companion object {
            private const val TAG: String = "VisioMoveEssential"
        }
    }
