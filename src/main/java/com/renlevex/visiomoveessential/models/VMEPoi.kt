/*
 * Builds a map point of interest from an id and an optional JSON string, starting with fixed
 * display defaults for size, anchor, altitude, display mode, orientation and visibility ramp. The
 * init block reads the name, icon, description, categories and font color from the JSON. When data
 * is null, those text fields stay empty and categories stays an empty set. The old* fields start
 * as null, and nothing shown here assigns them.
 */
package com.renlevex.visiomoveessential.models

import android.net.Uri

import com.renlevex.visiomoveessential.enums.VMEPoiAltitudeMode
import com.renlevex.visiomoveessential.enums.VMEPoiAnchorMode
import com.renlevex.visiomoveessential.enums.VMEPoiDisplayMode

import java.net.URL

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * A non-null data string that is not valid JSON makes JSONObject throw JSONException, which the
 * constructor passes on.
 */
open class VMEPoi @Throws(JSONException::class) constructor(val id: String, val data: String?) {
    var oldPosition: VMEPosition? = null
    var oldSize: VMEPoiSize? = null
    var oldAnchorMode: VMEPoiAnchorMode? = null
    var oldAltitudeMode: VMEPoiAltitudeMode? = null
    var oldDisplayMode: VMEPoiDisplayMode? = null
    var oldOrientation: VMEPoiOrientation? = null
    var oldVisibilityRamp: VMEPoiVisibilityRamp? = null

    var imageURL: Uri? = null

    var position: VMEPosition? = null
    var name = ""
    var icon = ""
    var htmlDescription = ""
    var categories: Set<String> = HashSet()
    var size: VMEPoiSize = VMEPoiSize(20.0)
    var anchorMode: VMEPoiAnchorMode = VMEPoiAnchorMode.BOTTOM_CENTER
    var altitudeMode: VMEPoiAltitudeMode = VMEPoiAltitudeMode.ABSOLUTE
    var displayMode: VMEPoiDisplayMode = VMEPoiDisplayMode.OVERLAY
    var orientation: VMEPoiOrientation = VMEPoiOrientation.newPoiOrientationFacing()
    var visibilityRamp = VMEPoiVisibilityRamp(
            // startVisible = 0 and fullyVisible = 0: All the map
            0.0,
            0.0,
            // startInvisible = 3000 and fullyInvisible = 5000
            3000.0,
            5000.0
    )
    var isStatic: Boolean = true
    var fontColor: String? = ""

    init {
        if (data == null) {
            name = ""
            icon = ""
            htmlDescription = ""
        } else {
            val dataJson = JSONObject(data)
            name = dataJson.optString(kNameKey, "")
            icon = ""
            val iconData = dataJson.optString(kIconKey, "")
            // A non-empty icon is joined to a non-empty baseIconURL with a slash, so base "icons"
            // and icon "a.png" give "icons/a.png"; without a base the icon string is used as is.
            if (iconData.isNotEmpty()) {
                val baseIconUrl = dataJson.optString(kPoiBaseIconURL, "")
                icon = if (baseIconUrl.isNotEmpty()) {
                    "$baseIconUrl/$iconData"
                } else {
                    iconData
                }
            } else {
                // Only a java.net.URL instance stored under the icon key is taken here; any other
                // value leaves icon empty.
                val iconObj: Any? = dataJson.opt(kIconKey)
                if (iconObj is URL) {
                    icon = iconObj.toString()
                }
            }
            htmlDescription = dataJson.optString(kDescriptionKey, "")
            // A missing or non-array categories key leaves an empty set, and repeated names
            // collapse to one entry.
            val categoriesSet: MutableSet<String> = HashSet()
            val categories: JSONArray? = dataJson.optJSONArray(kCategoriesKey)
            if (categories != null) {
                val size: Int = categories.length()
                for (i in 0 until size) {
                    categoriesSet.add(categories.getString(i))
                }
            }
            this.categories = categoriesSet
            // A missing fontColor key gives an empty string, not null.
            fontColor = dataJson.optString(kFontColor, "")
        }
    }

    companion object {
        const val kNameKey = "name"
        const val kIconKey = "icon"
        const val kPoiBaseIconURL = "baseIconURL"
        const val kDescriptionKey = "description"
        const val kCategoriesKey = "categories"
        const val kFontColor = "fontColor"
    }

}
