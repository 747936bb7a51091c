package com.renlevex.visiomoveessential.internal.features.theme

import org.json.JSONException

/**
 * The map style part of the public API.
 */
internal interface VMEStyleInterface {
    /**
     * Sets the font file the map labels are drawn with.
     *
     * @return True if the font was loaded, false otherwise.
     */
    @Throws(JSONException::class)
    fun setMapFont(filePath: String): Boolean
}
