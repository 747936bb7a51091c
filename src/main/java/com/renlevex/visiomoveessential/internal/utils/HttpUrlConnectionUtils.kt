/*
 * Extension helpers that add request headers to a connection, so they must run before it connects.
 */
package com.renlevex.visiomoveessential.internal.utils

import android.util.Log

import java.net.HttpURLConnection

internal fun HttpURLConnection.addRequestProperties(headersHttp: Map<String, String>) {
    for ((lHeaderKey: String, lHeaderValue: String) in headersHttp) {
        // A header the connection rejects is logged and skipped, so the remaining headers are
        // still added.
        try {
            addRequestProperty(lHeaderKey, lHeaderValue)
        } catch (e: Exception) {
            Log.e("HttpURLConnection", "Can't add $lHeaderKey header", e)
        }
    }
}

internal fun HttpURLConnection.addVersionHeader(version: String) {
    addRequestProperty("User-Agent", "VisioMoveEssential-android User-Agent $version")
}
