/*
 * Keeps a local cache of POI models keyed by id and mirrors each create, update, color change and
 * removal to the engine controller. Incoming JSON goes through sanitizeData, so position and
 * feature objects become JSON before they reach the controller, while cached Vg3DEnginePoi models
 * are built or updated from the caller's unsanitized data. Queries fill the cache from the
 * controller when an id is missing. Geofence lookups collect cached polygon features flagged as
 * geofences and ask the engine's position manager which of them contain a point. mPoiListener is
 * lateinit, so addListener must run before anything reads it.
 */
package com.renlevex.visiomoveessential.internal.vg3dengine.managers

import com.renlevex.visiomove.Handle
import com.renlevex.visiomoveessential.internal.features.poi.VMEPoiSelectedListener
import com.renlevex.visiomoveessential.internal.vg3dengine.Vg3DEngineController
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineObjectType
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePoi
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePoiFeature
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePolygon
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePosition
import org.json.JSONArray
import org.json.JSONObject

internal class Vg3DEnginePoiManager(
        mVg3DEngineController: Vg3DEngineController
) {

  var mVg3DEngineController: Vg3DEngineController = mVg3DEngineController

  /**
   * Id-to-model cache, filled by createOrUpdatePoi, queryAllPoiIds and queryPoiIDs, and cleared
   * per id only by removePoi.
   */
  var mAllPois = HashMap<String, Vg3DEnginePoi>()

  lateinit var mPoiListener: VMEPoiSelectedListener

  /**
   * Builds a shallow copy of the top-level keys, so the caller's object keeps its model values. A
   * Vg3DEnginePosition under "position" becomes its toJSON form, and a non-empty list under
   * "features" becomes a JSONArray of each feature's toJSON. All other values pass through
   * unchanged.
   */
  private fun sanitizeData(data: JSONObject): JSONObject {
    var sanitizedData = JSONObject()
    for (key in data.keys()) {
      sanitizedData.put(key, data.opt(key))
    }
    val pos = sanitizedData.opt("position") as? Vg3DEnginePosition
    if (pos != null) {
      sanitizedData.put("position", pos.toJSON())
    }
    val feats = sanitizedData.opt("features") as? ArrayList<Vg3DEnginePoiFeature>
    if (feats != null && feats.isNotEmpty()) {
      val arr = JSONArray()
      for (feature in feats) {
        arr.put(feature.toJSON())
      }
      sanitizedData.put("features", arr)
    }
    return sanitizedData
  }

  fun addListener(pListener: VMEPoiSelectedListener) {
    mPoiListener = pListener
  }

  // region Create Functions
  fun createOrUpdatePoi(
          id: String,
          layerName: String,
          data: JSONObject
  ): Vg3DEnginePoi? {
    val sanitizedData = sanitizeData(data)
    // Set after sanitizing, so it overrides any "type" key the caller supplied.
    sanitizedData.put("type", Vg3DEngineObjectType.POI.type)
    // For a known id only the engine data is replaced: the cached model is returned as is, and
    // layerName is not used.
    if (mAllPois.containsKey(id)) {
      val poi = mAllPois[id]
      setPoiData(id, sanitizedData)
      return poi
    }
    // A new id is cached only when the controller reports success; on failure the cache is
    // untouched and null is returned. The model receives the raw data, not the sanitized copy.
    return if (mVg3DEngineController.create(id, layerName, Vg3DEngineObjectType.POI, sanitizedData)) {
      val poi = Vg3DEnginePoi(id, layerName, data)
      mAllPois[id] = poi
      poi
    } else {
      null
    }
  }
  // endregion Create Functions



  fun getGeofences(position: Vg3DEnginePosition): ArrayList<String> {
    val engine = mVg3DEngineController.getVg3DEngine() ?: return arrayListOf()
    var polygonFeatures = ArrayList<Vg3DEnginePolygon>()
    var poiIDs = ArrayList<String>()
    // Both lists grow in lockstep, so entry i of the isInside2D result maps back to poiIDs[i]. For
    // example, a POI with two geofence polygons adds its id twice, and it can appear twice in the
    // result.
    for ((key, vg3DEnginePoi) in mAllPois) {
      for (feature in vg3DEnginePoi.mFeatures) {
        if (feature is Vg3DEnginePolygon && feature.mIsGeofence) {
          polygonFeatures.add(feature)
          poiIDs.add(key)
        }
      }
    }
    val isInsideArray = engine.vgPositionManager.isInside2D(position, polygonFeatures)
    var result = ArrayList<String>()
    if (isInsideArray.length() > 0) {
      val size = isInsideArray.length()
      for (i in 0 until size) {
        // Entries that are not Booleans are skipped.
        val isInside = isInsideArray[i] as? Boolean
        if (isInside != null && isInside == true) {
          result.add(poiIDs[i])
        }
      }
    }

    return result
  }

  fun getGeofences(position: Vg3DEnginePosition, layerName: String): ArrayList<String> {
    var polygonFeatures = ArrayList<Vg3DEnginePolygon>()
    var poiIDs = ArrayList<String>()
    var engine = mVg3DEngineController.getVg3DEngine() ?: return arrayListOf()
    for ((key, vg3DEnginePoi) in mAllPois) {
      // Exact, case-sensitive match on the layer name.
      if (vg3DEnginePoi.layerName.contentEquals(layerName)) {
        for (feature in vg3DEnginePoi.mFeatures) {
          if (feature is Vg3DEnginePolygon && feature.mIsGeofence) {
            polygonFeatures.add(feature)
            poiIDs.add(key)
          }
        }
      }
    }
    val isInsideArray = engine.vgPositionManager.isInside2D(position, polygonFeatures)
    var result = ArrayList<String>()
    if (isInsideArray.length() > 0) {
      val size = isInsideArray.length()
      for (i in 0 until size) {
        val isInside = isInsideArray[i] as? Boolean
        if (isInside != null && isInside == true) {
          result.add(poiIDs[i])
        }
      }
    }
    return result
  }

  // region Update Functions
  fun updatePoi(id: String, data: JSONObject): Boolean {
    val sanitizedData = sanitizeData(data)
    // The engine gets the sanitized copy and the cached model gets the raw data. The model is
    // updated whatever status the controller returns; an uncached id only skips the model update.
    val status = mVg3DEngineController.update(id, Vg3DEngineObjectType.POI, sanitizedData)
    val vg3DEnginePoi = mAllPois[id]
    vg3DEnginePoi?.update(data)
    return status
  }

  fun updatePoiWithViewHandle(id: String, data: JSONObject): Boolean {
    val sanitizedData = sanitizeData(data)
    val status = mVg3DEngineController.updateDataWithViewHandle(id, Vg3DEngineObjectType.POI, sanitizedData)
    val vg3DEnginePoi = mAllPois[id]
    vg3DEnginePoi?.update(data)
    return status
  }



  fun setPoiName(poiID: String, name: String): Boolean {
      return mVg3DEngineController.updatePoiName(poiID, name)
  }

  /**
   * Only cached POIs can change icon; otherwise false is returned without calling the controller.
   */
  fun setPoiIcon(poiID: String, poiIconData: JSONObject): Boolean {
    val poi = mAllPois[poiID]
    return if (poi != null) {
      mVg3DEngineController.updatePoiIcon(poi, poiIconData)
    } else {
      false
    }
  }

  fun setPoiData(poiID: String, data: JSONObject): Boolean {
    return mVg3DEngineController.updatePoiData(poiID, data)
  }


  // endregion Update Functions

  // region Query Functions
  fun queryPOI(id: String): Vg3DEnginePoi? {
    if (mAllPois.keys.contains(id)) { // Check if POI is already in cache
      return mAllPois[id]
    }
    // Fills the cache as a side effect; the result is still null if the engine returns no such
    // POI.
    queryPoiIDs(listOf(id)) // Otherwise, query POI in the engine
    return mAllPois[id]
  }

  fun queryAllPoiIds(): ArrayList<String> {
    val poiEntries = mVg3DEngineController.queryAll(Vg3DEngineObjectType.POI)
    val arr = ArrayList<String>()
    val features = mVg3DEngineController.getAllPoiFeatures()
    for (entry in poiEntries) {
      val id = (entry.key as? String)
      val json = entry.value as JSONObject
      if (id != null) {
        arr.add(id)
        // With org.json, putting a null value removes the key, so a POI without an entry in the
        // feature map loses any "features" key.
        json.put("features", features[id])
        val layerHandle = json.optJSONArray("layerHandle")
        // Entries without a layerHandle are still listed in the returned ids but are not cached.
        if (layerHandle != null) {
          val layerName = mVg3DEngineController.getLayerName(layerHandle)
          mAllPois[id] = Vg3DEnginePoi(id, layerName, json)
        }
      }
    }
    return arr
  }

  fun queryPoiIDs(poiIds: List<String>): List<String> {

    val poi = mVg3DEngineController.queryPoiData(poiIds)
    for(e in poi){
      // Overwrites any cached model with the same id.
      mAllPois[e.id] = e
    }
    return ArrayList(poi.map { it.id })
  }

  fun resetPoisColors(pois:ArrayList<String>, poisIdHasSurface: HashMap<String, Boolean>){
    val poiArr:ArrayList<Vg3DEnginePoi> = ArrayList()
    // Ids missing from the cache are dropped before the controller call.
    for (poiId in pois) {
      val p = mAllPois[poiId]
      if (p != null) {
        poiArr.add(p)
      }
    }
    mVg3DEngineController.resetPoisColors(poiArr, poisIdHasSurface)
  }

  fun setPoisColors(poisColors:HashMap<String,Int>){
    val poiHandles = mVg3DEngineController.queryPoiHandles(poisColors.keys.toList())
    var poiArr = HashMap<Handle, Int>()
    for ((poiId, poiColor) in poisColors) {
      // Ids with no engine handle are skipped. For example, a map {a=red, b=blue} where only a has
      // a handle sends a single handle-color pair.
      if (poiHandles[poiId] != null) {
        poiArr[poiHandles[poiId]!!] = poiColor
      }
    }
    mVg3DEngineController.updatePoisColors(poiArr)
  }


  // endregion Query Functions

  fun removePoi(poiId: String) {
    mVg3DEngineController.remove(poiId, Vg3DEngineObjectType.POI)
    // The cache entry is dropped whatever the controller's removal does.
    mAllPois.remove(poiId)
  }
}
