package com.renlevex.visiomoveessential.internal.features.theme

import org.json.JSONObject

/**
 * The theme part of the public API.
 */
internal interface VMEThemeLoaderInterface {
    /**
     * Sets the user theme. Null goes back to the default colours.
     */
    fun setTheme(themeObject: JSONObject?)
}
