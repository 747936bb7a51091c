/*
 * Loads the app parameters and the venue layout when the state becomes LOAD_PARAMETERS, using the
 * manifest and descriptor kept from the last bundle-ready signal. Move-style bundles read the
 * layout and the params from separate files named in the manifest and take translations from
 * per-language files under the resource path. Unified bundles read everything from the extra_data
 * object of one config file, with translations under its resources key. Localization runs twice,
 * default first and then the user language, so user-language entries are applied over the default
 * ones. A loaded signal is posted only when both results exist; apart from an unreadable unified
 * file, a missing piece ends the load without any signal.
 */
package com.renlevex.visiomoveessential.internal.features.loader

import java.io.File

import com.renlevex.visiomoveessential.internal.core.VMENotificationCenter
import com.renlevex.visiomoveessential.internal.core.signals.VMEBundleReadyReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEBundleReadySignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEErrorSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEParametersLoadedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEStateReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEStateSignal
import com.renlevex.visiomoveessential.internal.models.VMEAppParams
import com.renlevex.visiomoveessential.internal.models.VMEBundleManifest
import com.renlevex.visiomoveessential.internal.models.VMEState
import com.renlevex.visiomoveessential.internal.models.VMEVenueLayout
import com.renlevex.visiomoveessential.internal.utils.VMEAndroidLogger
import com.renlevex.visiomoveessential.internal.utils.VMEJsonUtils
import com.renlevex.visiomoveessential.internal.utils.VMELocale
import com.renlevex.visiomoveessential.internal.utils.VMELogger
import com.renlevex.visiomoveessential.models.VMEMapDescriptor

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

import org.json.JSONException
import org.json.JSONObject

/**
 * Class in charge of loading the app parameters for a bundle.
 *
 * This object loads the *app_params* data and the venue layout before sending a signal with the
 * *result*.
 */
internal class VMEParametersLoader(
    private val notificationCenter: VMENotificationCenter,
    private val venueLayoutBuilder: VMEVenueLayoutBuilder,
    private val venueLayoutTranslator: VMEVenueLayoutTranslator,
    private val logger: VMELogger = VMEAndroidLogger()
) : VMEBundleReadyReceiver, VMEStateReceiver {

    /* ********************************************************* */
    /* region Private properties */

    // Bundle manifest
    private var mBundleManifest: VMEBundleManifest? = null

    // Map descriptor
    private var mMapDescriptor: VMEMapDescriptor? = null

    init {
        // Registering in the constructor means both signal kinds reach this instance from the
        // moment it is built.
        notificationCenter.addObserver(this)
    }

    /* ********************************************************* */
    /* region Private functions */

    /**
     * Load the app parameters and the venue layout of the bundle.
     */
    private fun loadParameters() {
        // Ignoring unknown keys lets app_params JSON carry fields that VMEAppParams does not
        // declare without failing the decode.
        val jsonWithIgnoreUnknownKeys = Json { ignoreUnknownKeys = true }
        // Either branch may fill these, and both must be non-null at the end for the loaded signal
        // to be posted.
        var params: VMEAppParams? = null
        var layout: VMEVenueLayout? = null

        // This requires a bundle-ready signal to have arrived before LOAD_PARAMETERS; the next
        // line also requires resourcePath to be set, even for unified bundles.
        val bundleManifest = mBundleManifest!!

        var language = VMELocale.preferredMapLanguage(bundleManifest.resourcePath!!)
        // An empty preferred language falls back to "en" for the user-language localization pass.
        if (language.isEmpty()) {
            language = "en"
        }

        // With no descriptor stored, nothing is loaded and no signal is posted.
        mMapDescriptor?.let { mapDescriptor ->
            // SDK Move cases
            if (mapDescriptor.layout.contentEquals("move") || (mapDescriptor.sdkType.contentEquals("move") && mapDescriptor.layout.isEmpty())) {
                // All three paths must be non-empty; resourcePath is needed because
                // localizeVenueLayout builds the translation file paths from it.
                if (bundleManifest.venueLayoutPath?.isNotEmpty() == true && bundleManifest.resourcePath?.isNotEmpty() == true
                    && bundleManifest.appParamsPath?.isNotEmpty() == true
                ) {
                    // If the file cannot be loaded, layout stays null, both localization passes
                    // are skipped, and the params file is never read.
                    val venueLayoutJSON = VMEJsonUtils.loadLocalFile(bundleManifest.venueLayoutPath!!)
                    venueLayoutJSON?.let { venueLayoutJson ->
                        layout = venueLayoutBuilder.build(venueLayoutJson)
                    }

                    // VenueLayout localization with the default language
                    layout = layout?.let { venueLayout ->
                        localizeVenueLayout(venueLayout, "/default/vg_localized.json", "default")
                    }

                    // VenueLayout localization with the user language
                    layout = layout?.let { venueLayout ->
                        localizeVenueLayout(venueLayout, "/$language/vg_localized.json", language)
                    }

                    // The params file is read only once a layout exists, since the signal needs
                    // both.
                    if (layout != null) {
                        val appParamsJSON = VMEJsonUtils.loadLocalFile(bundleManifest.appParamsPath!!)
                        if (appParamsJSON != null) {
                            val appParamsString = appParamsJSON.toString()
                            logger.i("VMEParametersLoader", "appParamsString: $appParamsString")
                            params = jsonWithIgnoreUnknownKeys.decodeFromString<VMEAppParams>(appParamsString)
                        }
                    }
                }
            }

            // Geoflex case
            if (mapDescriptor.layout.contentEquals("unified")) {

                if (bundleManifest.newBundleConfigPath?.isNotEmpty() == true) {
                    // Unified case: everything comes from the extra_data object of this single
                    // file, which is read whole as UTF-8. A file that can't be read or parsed ends
                    // the load with an error signal.
                    val unifiedBundleJSON = try {
                        val unifiedBundleString = File(bundleManifest.newBundleConfigPath!!).readText(Charsets.UTF_8)
                        JSONObject(unifiedBundleString)
                    } catch (e: Exception) {
                        notificationCenter.postAsyncNotification(VMEErrorSignal("ERROR: Failed to load bundle config"))
                        return
                    }

                    // optJSONObject gives null both for a missing key and for a value that is not
                    // an object, so either case, or an empty extra_data, leaves both results null.
                    val extraDataJSON = unifiedBundleJSON.optJSONObject("extra_data")
                    if (extraDataJSON != null && extraDataJSON.length() > 0) {
                        // VenueLayout
                        val configJSON = extraDataJSON.optJSONObject("config")
                        // The layout is read from extra_data.config.venue_layout; an empty config
                        // object counts as having no layout.
                        val venueLayoutJSON = if (configJSON != null && configJSON.length() > 0) {
                            configJSON.optJSONObject("venue_layout")
                        } else null

                        // Expected to hold one object per locale key, which
                        // localizeVenueLayoutFromUnifiedBundle looks up.
                        val localesJSON = extraDataJSON.optJSONObject("resources")

                        if (venueLayoutJSON != null && venueLayoutJSON.length() > 0) {
                            layout = venueLayoutBuilder.build(venueLayoutJSON)
                            // VenueLayout localization with the default language
                            if (localesJSON != null && localesJSON.length() > 0) {
                                // Without a non-empty resources object the layout is still used,
                                // just without any translation.
                                layout = layout?.let { venueLayout ->
                                    localizeVenueLayoutFromUnifiedBundle(venueLayout, localesJSON, "default")
                                }

                                // VenueLayout localization with the user language
                                layout = layout?.let { venueLayout ->
                                    localizeVenueLayoutFromUnifiedBundle(venueLayout, localesJSON, language)
                                }
                            }
                        }

                        // Parameters
                        val appParamsJSON = extraDataJSON.optJSONObject("app_params")

                        // Params are read independently of the layout here, but the final check
                        // still needs both.
                        if (appParamsJSON != null && appParamsJSON.length() > 0) {
                            val appParamsString = appParamsJSON.toString()
                            params = jsonWithIgnoreUnknownKeys.decodeFromString<VMEAppParams>(appParamsString)
                        }
                    }
                }
            }

            // Both locals are assigned inside lambdas, so Kotlin cannot smart-cast them and the !!
            // calls below are needed even after this null check.
            if (params != null && layout != null) {
                // The checks done, we can send a signal with the VM parameters
                notificationCenter.postAsyncNotification(VMEParametersLoadedSignal(params!!, layout!!))
            }
        }
    }

    /**
     * Looks up locale.<locale>.venueLayout in the file at resourcePath plus localizationFile, e.g.
     * "/data/b" + "/fr/vg_localized.json" gives "/data/b/fr/vg_localized.json". getJSONObject
     * throws on a missing key, and the catch then returns the layout as it was, so a missing
     * section leaves the layout untouched.
     */
    private fun localizeVenueLayout(venueLayout: VMEVenueLayout, localizationFile: String, locale: String): VMEVenueLayout {
        var processedVenueLayout = venueLayout

        try {
            val localizedJSON =
                VMEJsonUtils.loadLocalFile(mBundleManifest!!.resourcePath + localizationFile)
            if (localizedJSON !== null) {
                val localeJSON = localizedJSON.getJSONObject("locale")
                if (localeJSON !== null) {
                    val localeVenueLayoutJSON = localeJSON.getJSONObject(locale)
                    if (localeVenueLayoutJSON !== null) {
                        val venueLayoutJSON = localeVenueLayoutJSON.getJSONObject("venueLayout")
                        if (venueLayoutJSON !== null) {
                            processedVenueLayout =
                                venueLayoutTranslator.localize(processedVenueLayout, venueLayoutJSON)

                        }
                    }
                }
            }

        } catch (_: JSONException) {
            // We could log a warning here
        }

        return processedVenueLayout
    }


    /**
     * Follows resources.<locale>.localized.locale.<locale>.venueLayout, e.g. for "fr": fr, then
     * localized, then locale, then fr, then venueLayout. A missing level returns the input layout
     * unchanged; the last step uses getJSONObject, which throws instead, and the catch also
     * returns the layout untranslated.
     */
    private fun localizeVenueLayoutFromUnifiedBundle(venueLayout: VMEVenueLayout, localesJSON: JSONObject, locale: String): VMEVenueLayout {
        var processedVenueLayout = venueLayout

        try {
            val bundleTranslations = localesJSON.optJSONObject(locale) ?: return venueLayout

            val translations = bundleTranslations.optJSONObject("localized") ?: return venueLayout

            val localeJSON = translations.optJSONObject("locale") ?: return venueLayout

            val localeVenueLayoutJSON = localeJSON.optJSONObject(locale) ?: return venueLayout

            val venueLayoutJSON = localeVenueLayoutJSON.getJSONObject("venueLayout") ?: return venueLayout

            processedVenueLayout =
                venueLayoutTranslator.localize(processedVenueLayout, venueLayoutJSON)

        } catch (_: JSONException) {
            // We could log a warning here
        }

        return processedVenueLayout
    }

    /* endregion */

    /* ********************************************************* */
    /* region VMEBundleReadyReceiver */

    override fun receiveBundleReadySignal(signal: VMEBundleReadySignal) {
        // Each bundle-ready signal replaces both values, and the next load uses the latest pair.
        mBundleManifest = signal.bundleManifest
        mMapDescriptor = signal.bundleDescriptor
    }

    /* endregion */

    /* ********************************************************* */
    /* region VMEStateReceiver */

    override fun receiveStateSignal(signal: VMEStateSignal) {
        // Unlike the map data loader, the previous state is not checked, so entering
        // LOAD_PARAMETERS from any state, ERROR included, starts a load.
        if (signal.newState == VMEState.LOAD_PARAMETERS) {
            loadParameters()
        }
    }

    /* endregion */
}
