/*
 * Keeps track of the engine points managed here by keeping two maps in step: mAllPoints from point
 * UUID to its Vg3DEnginePoint, and mAllPoisPoints from a POI id to the UUID of its point. Callers
 * pass JSON data, and sanitizeData copies it and rewrites mode strings into the controller's enum
 * strings before most create and update calls reach Vg3DEngineController. Points tied to a POI are
 * also added to or removed from that POI's feature list in Vg3DEnginePoiManager, so both managers
 * hold the same objects. Image features hang off a point's mFeatures and are created, updated and
 * removed through the point's UUID.
 */
package com.renlevex.visiomoveessential.internal.vg3dengine.managers

import android.util.Log
import com.renlevex.visiomoveessential.internal.vg3dengine.Vg3DEngineController
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineEnumType
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineObjectType
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePoint
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePointFeature
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePointImageFeature
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePosition
import org.json.JSONArray
import org.json.JSONObject
import java.util.HashMap
import java.util.UUID

internal class Vg3DEnginePointManager(
    val mVg3DEngineController: Vg3DEngineController,
    val mVgPoiManager: Vg3DEnginePoiManager
) {
    /**
     * Keyed by engine UUID; holds both POI-linked points and free points made by createPoint,
     * whose poiID is null.
     */
    val mAllPoints: HashMap<UUID, Vg3DEnginePoint> = HashMap()
    /**
     * One point UUID per POI id, so when a POI has several point features the last one registered
     * wins.
     */
    private val mAllPoisPoints: HashMap<String, UUID> = HashMap()

    /**
     * Fills the POI-to-point links and registers those points in mAllPoints.
     */
    fun initAllLabel() {
        // Only features that are Vg3DEnginePoint are taken; a POI with two points ends up linked
        // to the later one, though both go into mAllPoints.
        for ((key, value) in mVgPoiManager.mAllPois) {
            for (poiFeature in value.mFeatures) {
                if (poiFeature is Vg3DEnginePoint) {
                    val pointId: UUID = poiFeature.id
                    mAllPoisPoints[key] = pointId
                    mAllPoints[pointId] = poiFeature
                }
            }
        }
    }


    private fun sanitizeData(data: JSONObject): JSONObject {
        // Re-parsing the string form gives a separate object, so the puts below never change the
        // caller's data.
        val object2 = JSONObject(data.toString())
        val position = object2.opt("position") as? Vg3DEnginePosition
        position?.let {
            object2.put("position", it.toJSON())
        }
        val features = object2.opt("features") as? ArrayList<Vg3DEnginePointFeature>
        features?.let {
            val array = JSONArray()
            for (f in it) {
                array.put(f.toJSON())
            }
            object2.put("features", array)
        }

        // AltitudeMode
        // Do nothing if the mode is not proposed by the engine.
        object2.optString("altitudeMode").let { stringValue ->
            if (stringValue.isNotEmpty()) {
                // optString yields an empty string for a missing key, so absent modes are skipped;
                // when the controller returns null the caller's string is kept as is. The same
                // pattern repeats for each key below.
                mVg3DEngineController.convertEnumValueToControllerString(
                    Vg3DEngineEnumType.ALTITUDE_MODE,
                    stringValue
                )?.let {
                    object2.put("altitudeMode", it)
                }
            }
        }

        // AnchorMode
        // Do nothing if the mode is not proposed by the engine.
        object2.optString("anchorMode").let { stringValue ->
            if (stringValue.isNotEmpty()) {
                mVg3DEngineController.convertEnumValueToControllerString(
                    Vg3DEngineEnumType.ANCHOR_MODE,
                    stringValue
                )?.let {
                    object2.put("anchorMode", it)
                }
            }
        }

        // headingConstraint
        // Do nothing if the type is not proposed by the engine.
        object2.optString("headingConstraint").let { stringValue ->
            if (stringValue.isNotEmpty()) {
                // Heading, pitch and roll constraints all convert through the one ORIENTATION_TYPE
                // table.
                mVg3DEngineController.convertEnumValueToControllerString(
                    Vg3DEngineEnumType.ORIENTATION_TYPE,
                    stringValue
                )?.let {
                    object2.put("headingConstraint", it)
                }
            }
        }

        // pitchConstraint
        // Do nothing if the type is not proposed by the engine.
        object2.optString("pitchConstraint").let { stringValue ->
            if (stringValue.isNotEmpty()) {
                mVg3DEngineController.convertEnumValueToControllerString(
                    Vg3DEngineEnumType.ORIENTATION_TYPE,
                    stringValue
                )?.let {
                    object2.put("pitchConstraint", it)
                }
            }
        }

        // rollConstraint
        // Do nothing if the type is not proposed by the engine.
        object2.optString("rollConstraint").let { stringValue ->
            if (stringValue.isNotEmpty()) {
                mVg3DEngineController.convertEnumValueToControllerString(
                    Vg3DEngineEnumType.ORIENTATION_TYPE,
                    stringValue
                )?.let {
                    object2.put("rollConstraint", it)
                }
            }
        }

        // sizePolicy
        // Do nothing if the policy is not proposed by the engine.
        object2.optString("sizePolicy").let { stringValue ->
            if (stringValue.isNotEmpty()) {
                mVg3DEngineController.convertEnumValueToControllerString(
                    Vg3DEngineEnumType.SIZE_POLICY,
                    stringValue
                )?.let {
                    object2.put("sizePolicy", it)
                }
            }
        }

        return object2
    }

    /**
     * Returns the POI's existing point, updated with data, or creates a new one; the update path
     * passes raw data to updatePoint, which sanitizes it itself, so the sanitized copy here is
     * used only for creation.
     */
    fun createOrUpdatePointForPoi(
        poiID: String,
        layerName: String,
        data: JSONObject
    ): Vg3DEnginePoint? {
        val sanitized = sanitizeData(data)
        sanitized.put("type", Vg3DEngineObjectType.POINT.type)

        var pointId: UUID? = mAllPoisPoints[poiID]
        if (pointId == null) {
            // When the map has no entry, the POI's own features are scanned; each point found is
            // registered, and pointId ends on the last one.
            val poi = mVgPoiManager.mAllPois[poiID]
            poi?.mFeatures?.filterIsInstance<Vg3DEnginePoint>()?.forEach { point ->
                mAllPoints[point.id] = point
                mAllPoisPoints[poiID] = point.id
                pointId = point.id
            }
        }
        if (pointId != null) {
            // An empty data object skips the engine update and just returns the known point.
            if (data.length() > 0) {
                updatePoint(pointId!!, data)
            }
            return mAllPoints[pointId]
        }

        // A null id from the controller means nothing was created; the method then logs and
        // returns null.
        val newPointId = mVg3DEngineController.createPointAsPoiFeature(poiID, layerName, sanitized)
        if (newPointId != null) {
            // The stored point keeps the unsanitized data, not the copy sent to the engine.
            val point = Vg3DEnginePoint(layerName, poiID, newPointId, data)
            mAllPoints[newPointId] = point
            mAllPoisPoints[poiID] = newPointId
            // If the POI manager does not know this POI, the point is still registered here but is
            // not attached to any POI.
            mVgPoiManager.mAllPois[poiID]?.mFeatures?.add(point)

            return point
        }

        Log.v("WARNING", "Point identifier null")
        return null
    }

    /**
     * When the point already has image features, every one gets the same data and the result is
     * null; only a newly created feature returns its UUID. An unknown pointId finds no images and
     * goes straight to creation.
     */
    fun createOrUpdatePointImage(pointId: UUID, data: JSONObject): UUID? {

        val pointImages: ArrayList<Vg3DEnginePointImageFeature> = ArrayList()
        mAllPoints[pointId]?.mFeatures?.let { list ->
            for (feature in list) {
                if (feature is Vg3DEnginePointImageFeature) {
                    pointImages.add(feature)
                }
            }
        }

        if (pointImages.size > 0) {
            // Update all features
            for (pointImage in pointImages) {
                updatePointFeature(pointImage.mID, data)
            }
        } else {
            val featureId = mVg3DEngineController.createPointFeature(pointId, data)
            if (featureId != null) {
                val pointImage = Vg3DEnginePointImageFeature(featureId, data)
                // The feature is recorded only if the point is in mAllPoints; the engine feature
                // exists either way.
                mAllPoints[pointId]?.mFeatures?.let { features ->
                    features.add(pointImage)
                }
                return featureId
            }
        }
        return null
    }

    /**
     * The caller supplies the UUID here, and the point gets no POI and no mAllPoisPoints entry;
     * the controller reports success as a Boolean.
     */
    fun createPoint(id: UUID, layerName: String, data: JSONObject): Vg3DEnginePoint? {
        val jsonData = sanitizeData(data)
        jsonData.put("type", Vg3DEngineObjectType.POINT.type)
        if (mVg3DEngineController.create(id, layerName, Vg3DEngineObjectType.POINT, jsonData)) {
            val poiPoint = Vg3DEnginePoint(layerName, null, id, data)
            mAllPoints[id] = poiPoint
            return poiPoint
        }
        return null
    }

    fun createPointImage(pointId: UUID, data: JSONObject): UUID? {
        // This writes the type into the caller's own data object, which the stored feature then
        // shares.
        data.put("type", Vg3DEngineObjectType.POINT_IMAGE_FEATURE.type)

        val featureId = mVg3DEngineController.createPointFeature(pointId, data)
        if (featureId != null) {
            val pointImage = Vg3DEnginePointImageFeature(featureId, data)
            mAllPoints[pointId]?.mFeatures?.let { features ->
                features.add(pointImage)
            }
            return featureId
        }
        return null
    }


    fun updatePoint(pointID: UUID, data: JSONObject): Boolean {
        val jsonData = sanitizeData(data)

        // Returns the controller's result; no local state changes, so the data stored on the point
        // stays as it was.
        return mVg3DEngineController.update(pointID, Vg3DEngineObjectType.POINT, jsonData)
    }

    fun updatePointFeature(featureId: UUID, data: JSONObject): Boolean {
        // data is passed as given, without sanitizeData.
        return mVg3DEngineController.updatePointFeatureData(featureId, data)
    }

    fun removePointImage(pointId: UUID) {
        // Images are collected into a separate list first because removePointFeature removes from
        // the same mFeatures list.
        val pointImages: ArrayList<Vg3DEnginePointImageFeature> = ArrayList()
        mAllPoints[pointId]?.mFeatures?.let { list ->
            for (feature in list) {
                if (feature is Vg3DEnginePointImageFeature) {
                    pointImages.add(feature)
                }
            }
        }
        if (pointImages.size > 0) {
            // Remove all image features
            for (pointImage in pointImages) {
                removePointFeature(pointId, pointImage.mID, Vg3DEngineObjectType.POINT_IMAGE_FEATURE)
            }
        }
    }

    private fun removePointFeature (pointId: UUID, featureId: UUID, type: Vg3DEngineObjectType) {
        // Does nothing when the point is unknown; otherwise the engine removal runs even if no
        // feature with that id was in the list.
        val point = mAllPoints[pointId]
        point?.let {
            for (feature in it.mFeatures) {
                Log.d("ccf", "removePointFeature: ${it.poiID}")
                if (feature.mID == featureId) {
                    Log.d("ccf", "removePointFeature: ${feature.mType}")
                    it.mFeatures.remove(feature)
                    // Leaving the loop right after remove stops further iteration over the changed
                    // list, which would throw ConcurrentModificationException.
                    break
                }
            }
            mVg3DEngineController.remove(featureId, type)
        }
    }

    fun removePoint(pointID: UUID) {
        val point = mAllPoints[pointID]
        point?.let {
            // Iterate over a copy: removePointFeature removes from the same list.
            for (feature in it.mFeatures.toList()) {
                Log.d("cc56", "removePoint: knbjml")
                removePointFeature ( pointID, feature.mID, feature.mType)
            }

            // Only the first POI mapped to this point is unlinked from its POI and from
            // mAllPoisPoints.
            val poiIDs = mAllPoisPoints.filterValues { it == pointID }
            poiIDs.keys.firstOrNull()?.let { poiID ->
                val poi = mVgPoiManager.mAllPois[poiID]
                poi?.mFeatures?.remove(point)
                mAllPoisPoints.remove(poiID)
            }
            // Features go before the point itself and the local entry goes last; an unknown
            // pointID does nothing at all.
            mVg3DEngineController.remove(pointID, Vg3DEngineObjectType.POINT)
            mAllPoints.remove(pointID)
        }
    }
}
