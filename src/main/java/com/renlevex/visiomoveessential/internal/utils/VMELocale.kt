/*
 * Picks a map language for the user. Supported languages come from the subfolder names of a map
 * resource directory, and user languages come from the device's adjusted locale list.
 * bestMatchLanguage walks the user list in order and tries an exact locale match before a
 * language-only match for each entry. An empty string means nothing matched.
 */
package com.renlevex.visiomoveessential.internal.utils

import android.os.LocaleList
import android.text.TextUtils
import android.view.View

import java.io.File
import java.util.Locale

object VMELocale {

    // Get equality between language and region
    private fun getLanguageAndRegionMatch(pUserLanguage: String, pMapLanguages: List<String>): String {
        // Compares whole Locale objects, so language, region, script and variant must all agree.
        // The first supported entry that matches wins.
        val currentLocale = getLocale(pUserLanguage)
        pMapLanguages.forEach {
            val tempLocale = getLocale(it)
            if (currentLocale == tempLocale) {
                return it
            }
        }
        return ""
    }

    // Get equality between languages only
    private fun getLanguageMatch(pUserLanguage: String, pMapLanguages: List<String>): String {
        val currentLanguage = getLocale(pUserLanguage)
        pMapLanguages.forEach {
            val tempLanguage = getLocale(it)
            // Region is ignored here, so "en-US" matches "en_GB".
            if (currentLanguage.language == tempLanguage.language) {
                return it
            }
        }
        return ""
    }

    // Get locale from string
    private fun getLocale(pLanguage: String): Locale {
        // forLanguageTag parses only hyphenated BCP 47 tags, so "fr_CA" becomes "fr-CA" first.
        val sanitizedLanguageTag = pLanguage.replace("_", "-")
        return Locale.forLanguageTag(sanitizedLanguageTag)
    }

    // Get supported languages
    private fun preferredMapLanguages(pResourcePath: String): List<String> {
        val mapLanguageFolders = mutableListOf<String>()
        val mMapLocalPath = pResourcePath
        // listFiles returns null when the path is not a readable directory, which gives an empty
        // list. Its order is not guaranteed, and that order decides between folders that match
        // equally well.
        File(mMapLocalPath).listFiles()?.forEach {
            if (it.isDirectory && it.name != "default" && it.name != "media") {
                mapLanguageFolders.add(it.name)
            }
        }
        return mapLanguageFolders
    }

    // Get user languages (from the adjusted default locale list)
    private fun preferredUserLanguages(): List<String> {
        val userLocations: LocaleList = LocaleList.getAdjustedDefault()
        val userLanguages = mutableListOf<String>()
        for (i in 0..userLocations.size() - 1){
            userLanguages.add(userLocations[i].toLanguageTag())
        }
        return userLanguages
    }

    // Get the best match language to choose
    fun bestMatchLanguage(preferredLanguages: List<String>, supportedLanguages: List<String>): String {
        var preferredLanguage = ""
        // Each user language gets both match tiers before the next one is tried. With
        // ["fr-CA","en-US"] and supported ["en-US","fr"], "fr-CA" has no exact match but matches
        // "fr" by language, so "fr" wins over the exact "en-US".
        preferredLanguages.forEach {
            preferredLanguage = getLanguageAndRegionMatch(it, supportedLanguages)
            if (preferredLanguage.count() > 0) {
                return preferredLanguage
            } else {
                preferredLanguage = getLanguageMatch(it, supportedLanguages)
                if (preferredLanguage.count() > 0) {
                    return preferredLanguage
                }
            }
        }
        return preferredLanguage
    }

    // Check if the layout is Right to Left
    fun isLayoutRtl(): Boolean {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
    }

    // Get user's preferred language
    fun preferredUserLanguage(): String {
        return preferredUserLanguages()[0]
    }

    // Get the map's preferred language
    fun preferredMapLanguage(resourcePath: String): String {
        return preferredMapLanguage(preferredMapLanguages(resourcePath))
    }

    // Get app's preferred language -> passing in supported languages
    fun preferredMapLanguage(languages: List<String>): String {
        return bestMatchLanguage(preferredUserLanguages(), languages)
    }
}
