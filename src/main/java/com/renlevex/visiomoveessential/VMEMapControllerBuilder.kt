package com.renlevex.visiomoveessential

import android.content.Context

/**
 * A building utility for VMEMapController.
 * Just set the parameters you want to override and then create a VMEMapController with [build].
 */
class VMEMapControllerBuilder {

    /**
     * Map secret code.
     */
    var mapSecretCode = 0

    /**
     * Map path.
     */
    var mapPath = ""

    /**
     * Hash to specify the map to download.
     */
    var mapHash = ""

    /**
     * Server URL to update and download from (default: the system property vme.mapServerURL, else
     * the vendor's server).
     */
    var mapServerURL = System.getProperty("vme.mapServerURL", "https://mapserver.example/")

    /**
     * Whether the user is prompted to download the map.
     */
    var promptUserToDownloadMap = true

    /**
     * Optional HTTP headers.
     */
    var headersHttp = mutableMapOf<String, String>()

    /**
     * Creates a VMEMapController using the configuration set.
     */
    fun build(context: Context) = VMEMapController(context, this)
}
