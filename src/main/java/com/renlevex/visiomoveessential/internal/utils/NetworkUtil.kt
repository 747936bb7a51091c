package com.renlevex.visiomoveessential.internal.utils

import android.content.Context
import android.net.ConnectivityManager

/**
 * Tells whether the device has a connected network, from Android's connectivity service.
 */
internal class NetworkUtil(private val context: Context) {

    /**
     * False when there is no active network or no connectivity service.
     */
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return false
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }
}
