/*
 * Persists bundle manifests in a private shared preferences file, with one group of entries per
 * key. The secret code is stored under the bare key and each path under the key followed by a
 * fixed suffix, so save, delete and get must build the same names for a given key.
 */
package com.renlevex.visiomoveessential.internal.features.loader.bundle

import android.content.Context

import com.renlevex.visiomoveessential.internal.models.VMEBundleManifest

/**
 * Stores bundle manifests in the shared preferences
 */
internal class VMEBundleRepository internal constructor(
    private val context: Context
) {
    companion object {
        private const val kMapRootFilename = "map.root.json"
        private const val kSharedPreferenceFileName = "vgmb"
        private const val kConfigKey = "config"
        private const val kLayoutKey = "layout"
        private const val kLocalizedKey = "localized"
        private const val kParamsKey = "params"
        private const val kThemeKey = "theme"
    }

    /**
     * Saves the bundle under the given key, only if its config and layout paths are set
     */
    fun save(bundle: VMEBundleManifest, key: String) {
        // A manifest without a config or layout path is dropped silently, so a later get returns
        // the defaults for this key.
        if (bundle.configPath == null || bundle.venueLayoutPath == null) {
            return
        }
        // Mode 0 is Context.MODE_PRIVATE.
        val sharedPreferences = context.getSharedPreferences(kSharedPreferenceFileName, 0)
        val editor = sharedPreferences.edit()

        // First, save the secret code
        editor.putInt(key, bundle.secret)

        // Then, save the bundle paths
        editor.putString("$key$kConfigKey", bundle.configPath)
        editor.putString("$key$kLayoutKey", bundle.venueLayoutPath)
        // Resource, params and theme paths may be null, and putString with null acts as a remove
        // of that entry.
        editor.putString("$key$kLocalizedKey", bundle.resourcePath)
        editor.putString("$key$kParamsKey", bundle.appParamsPath)
        editor.putString("$key$kThemeKey", bundle.themePath)
        // apply updates the in-memory preferences at once and writes to disk in the background,
        // without reporting failures.
        editor.apply()
    }

    fun delete(key: String) {
        val sharedPreferences = context.getSharedPreferences(kSharedPreferenceFileName, 0)
        val editor = sharedPreferences.edit()
        // Removes the same six entries save writes; removing a key that was never saved has no
        // effect.
        editor.remove(key)
        editor.remove("$key$kConfigKey")
        editor.remove("$key$kLayoutKey")
        editor.remove("$key$kLocalizedKey")
        editor.remove("$key$kParamsKey")
        editor.remove("$key$kThemeKey")
        editor.apply()
    }

    operator fun get(key: String): VMEBundleManifest {
        val sharedPreferences = context.getSharedPreferences(kSharedPreferenceFileName, 0)

        // Read the secret code
        val secretCode = sharedPreferences.getInt(key, 0)

        // Then, read the bundle paths
        val configPath = sharedPreferences.getString("$key$kConfigKey", "")
        val mapRootPath = sharedPreferences.getString("$key$kMapRootFilename", "")
        val layoutPath = sharedPreferences.getString("$key$kLayoutKey", "")
        val localePath = sharedPreferences.getString("$key$kLocalizedKey", "")
        val appParamsPath = sharedPreferences.getString("$key$kParamsKey", "")
        val themePath = sharedPreferences.getString("$key$kThemeKey", "")

        return VMEBundleManifest(
            configPath,
            mapRootPath,
            secretCode,
            layoutPath,
            localePath,
            appParamsPath,
            themePath,
        )
    }
}
