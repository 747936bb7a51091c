/*
 * Declares the contract for reading and changing POIs, their categories, colors, sizes and
 * positions, and for querying them. Single-item changes return a Boolean, bulk loads and
 * setCategories return a nullable map, and every lookup of one item has a nullable result.
 */
package com.renlevex.visiomoveessential.internal.features.poi

import android.net.Uri
import com.renlevex.visiomoveessential.callbacks.VMEPoiFilterCallback
import com.renlevex.visiomoveessential.enums.VMEPoiAltitudeMode
import com.renlevex.visiomoveessential.enums.VMEPoiAnchorMode
import com.renlevex.visiomoveessential.enums.VMEPoiDisplayMode
import com.renlevex.visiomoveessential.models.VMECategories
import com.renlevex.visiomoveessential.models.VMECategory
import com.renlevex.visiomoveessential.models.VMEPoi
import com.renlevex.visiomoveessential.models.VMEPoiFilter
import com.renlevex.visiomoveessential.models.VMEPoiOrientation
import com.renlevex.visiomoveessential.models.VMEPoiSize
import com.renlevex.visiomoveessential.models.VMEPoiVisibilityRamp
import com.renlevex.visiomoveessential.models.VMEPosition
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

interface VMEPoiInterface {
    fun getPoi(poiId: String): VMEPoi?
    @Throws(JSONException::class)
    fun resetPoiColor(poiId: String): Boolean
    @Throws(IOException::class, JSONException::class)
    fun updatePoisData(json: JSONObject): Map<String, Any>?
    @Throws(JSONException::class)
    fun setPoisColor(colors: HashMap<String, Int>): Boolean
    /**
     * Takes the POI data as a JSON string, whereas updatePoisData takes an already parsed
     * JSONObject.
     */
    @Throws(IOException::class, JSONException::class)
    fun setPois(json: String): Map<String, Any>?
    @Throws(JSONException::class)
    fun setPoiSize(poiId: String, size: VMEPoiSize, animated: Boolean): Boolean
    /**
     * Removes one POI. removePois takes a list of IDs and returns a nullable list of nullable
     * Booleans.
     */
    fun removePoi(poiId: String): Boolean
    fun setCategories(categories: VMECategories): Map<String, Any>?
    @Throws(JSONException::class)
    fun addOrUpdatePoi(
        poiId: String,
        uri: Uri?,
        json: JSONObject,
        position: VMEPosition?,
        size: VMEPoiSize,
        anchorMode: VMEPoiAnchorMode,
        altitudeMode: VMEPoiAltitudeMode,
        displayMode: VMEPoiDisplayMode,
        orientation: VMEPoiOrientation,
        visibilityRamp: VMEPoiVisibilityRamp
    ): VMEPoi?
    fun getPoiPosition(poiId: String): VMEPosition?
    @Throws(JSONException::class)
    fun setPoiPosition(poiId: String, position: VMEPosition, animated: Boolean): Boolean
    fun getPoiBoundingPositions(poiId: String): List<VMEPosition?>?
    fun removePois(poiIds: List<String>): List<Boolean?>?
    @Throws(JSONException::class)
    fun queryPois(filter: VMEPoiFilter, callback: VMEPoiFilterCallback)
    /**
     * Unlike queryAllCategoryIDs, this declares JSONException and returns a mutable ArrayList.
     */
    @Throws(JSONException::class)
    fun queryAllPoiIDs(): ArrayList<String>
    fun queryAllCategoryIDs(): List<String>
    fun getCategory(categoryId: String): VMECategory?
    fun resetPoisColor(poiIds: ArrayList<String>): Boolean
    fun setPoiColor(poiId: String, color: Int): Boolean
}
