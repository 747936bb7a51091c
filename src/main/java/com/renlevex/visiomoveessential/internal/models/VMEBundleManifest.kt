package com.renlevex.visiomoveessential.internal.models

import com.renlevex.visiomoveessential.internal.utils.VMEFiles
import java.io.File

/**
 * Holds absolute paths to the bundle files, or an empty string for each one that was not found.
 */
class VMEBundleManifest (
    var configPath: String,
    var newBundleConfigPath: String,
    val secret: Int,
    val venueLayoutPath: String,
    val resourcePath: String,
    val appParamsPath: String,
    val themePath: String) {

    companion object {
        /**
         * Root file of the newer bundle format, searched for under the same root as vg_config.xml.
         */
        private const val MAP_ROOT_FILE_NAME: String = "map.root.json"

        // Function to build a manifest from root path to bundle and the secret code
        fun fromPath(mapBundlePath: String, secret: Int): VMEBundleManifest {
            // Store root bundle file
            val rootBundleFile: File = File(mapBundlePath)

            // Read the vg_config path
            val configPath: String = VMEFiles.findFile(rootBundleFile, "vg_config.xml")?.absolutePath ?: ""

            // Read the new vge config path
            val newBundleConfigPath: String = VMEFiles.findFile(rootBundleFile, MAP_ROOT_FILE_NAME)?.absolutePath ?: ""

            // Read the vg_venue_layout path
            val venueLayoutPath: String = VMEFiles.findFile(rootBundleFile, "vg_venue_layout.json")?.absolutePath ?: ""

            // Read the resource directory path
            val resourcePath: String = (VMEFiles.findDirectory(rootBundleFile, "resources")?.absolutePath ?: mapBundlePath)

            // Read the app params file
            val appParamsPath: String = VMEFiles.findFile(rootBundleFile, "vg_app_params.json")?.absolutePath ?: ""

            // Read the theme file
            val themePath: String = VMEFiles.findFile(rootBundleFile, "vg_app_theme.json")?.absolutePath ?: ""

            // Only resourcePath falls back to the bundle root itself; every other missing file
            // gives an empty string, so callers must test for empty, not null.
            return VMEBundleManifest(
                configPath,
                newBundleConfigPath,
                secret,
                venueLayoutPath,
                resourcePath,
                appParamsPath,
                themePath)
        }
    }
}
