/*
 * Connects the Vg3DEngine interface to the VisioMove Controller by turning engine calls into JSON
 * requests sent with either the loaded venue's handle or the surface view's handle. loadVenue has
 * to succeed first, because many methods check mVenueHandle and otherwise return false or an empty
 * result, and view work needs createView to have set mSurfaceView. Handles returned by the
 * controller are cached in per-type maps keyed by POI id, layer name or a UUID generated here, and
 * getVMHandleFromObjectType reads them back for update, animate and remove. Create, update,
 * view-update and remove requests go through VisioMoveTransaction objects built on one shared
 * lock, and controller events are handled on the main thread.
 */
package com.renlevex.visiomoveessential.internal.visiomove

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import com.renlevex.visiomove.Controller
import com.renlevex.visiomove.Handle
import com.renlevex.visiomove.SurfaceView
import com.renlevex.visiomoveessential.internal.utils.VMEAndroidLogger
import com.renlevex.visiomoveessential.internal.utils.VMELogger
import com.renlevex.visiomoveessential.internal.utils.hexColorCode
import com.renlevex.visiomoveessential.internal.vg3dengine.Vg3DEngine
import com.renlevex.visiomoveessential.internal.vg3dengine.Vg3DEngineController
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineEnumType
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineObjectType
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEngineLine
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePoi
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePoiFeature
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePoint
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePointFeature
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePointImageFeature
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePointLabelFeature
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePointOfFocus
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePolygon
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePosition
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEngineViewPoint
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.locks.ReentrantLock

/**
 * mContext is given to the Controller and to createView. logger receives debug traces of the JSON
 * requests and responses, and defaults to VMEAndroidLogger.
 */
internal class VisioMoveController(private val mContext: Context,
                          private val logger: VMELogger = VMEAndroidLogger()) :
        Vg3DEngineController {

    private val TAG = VisioMoveController::class.java.name

    /**
     * Set through setVg3DEngine. Event handling and the feature queries reach the animation, POI
     * and point managers through it, and they silently skip that step while it is null.
     */
    private var m3DEngine: Vg3DEngine? = null

    /**
     * Assigned only inside createView's posted block and cleared by destroyView. Its handle is the
     * target of animate, view updates, boundaries and computeWithViewHandle.
     */
    private var mSurfaceView: SurfaceView? = null
    /**
     * Returned by mController.loadVenue, and null before a venue loads and after unloadVenue.
     * Venue-level get, create, update, remove and compute requests are sent against it.
     */
    private var mVenueHandle: Handle? = null

    /**
     * Cached by getConfiguration from the second element of its response. setMapFont falls back to
     * a default Handle() while this is still null.
     */
    private var mConfigurationHandle: Handle? = null

    /**
     * Maps layer name to handle and is filled by create, commitCreateTransaction and
     * queryAll(LAYER). Creates look layers up by name here, while getLayerName and queryAll's
     * orphan-point branch search it in reverse, by handle type and id.
     */
    private val mAllLayers = HashMap<String, Handle>()
    /**
     * Maps POI id to handle and is filled by create, queryAll, queryPoiHandles, queryPoiData and
     * click events. Clicks search it by value to turn a clicked handle back into a POI id.
     */
    private val mAllPois = HashMap<String, Handle>()
    /**
     * Holds UUID-keyed handles of POI features (points, polygons, points of focus, viewpoints) and
     * of orphan points. The keys come from UUID.randomUUID, so querying the same object again adds
     * a new key instead of replacing the earlier one.
     */
    private val mAllPoisFeatures = HashMap<UUID, Handle>()
    /**
     * Holds UUID-keyed handles of point image and point label features, filled by creates and by
     * the point feature queries. updatePointFeatureData, updatePoiIcon and resetPoisColors look
     * handles up here.
     */
    private val mAllPointsFeatures = HashMap<UUID, Handle>()
    /**
     * Line handles, filled by create, commitCreateTransaction and createLine.
     */
    private val mAllLines = HashMap<UUID, Handle>()

    /**
     * Navigation handles cached by createNavigation and read by getNavigationData.
     */
    private val mAllNavigation = HashMap<UUID, Handle>()
    /**
     * Navigation state handles, filled only as a side effect of getNavigationData.
     * updateNavigationState returns an empty object unless that call has run first for the same
     * id.
     */
    private val mNavigationsState = HashMap<UUID, Handle>()

    /**
     * Main-looper handler that moves controller events and loadVenue results onto the UI thread.
     */
    private var mMainHandler : Handler = Handler(Looper.getMainLooper())

    /**
     * Passed to mController.loadVenue so that events from the venue arrive in onReceiveEvent.
     */
    private var mListener : Controller.Listener = Controller.Listener { event: JSONObject ->
        onReceiveEvent(event)
    }

    /**
     * One Controller for the object's lifetime, built from the context at construction. All venue,
     * view, compute and remove requests in this class go through it.
     */
    private val mController = Controller(mContext)

    /**
     * Maps an engine object id plus type to a cached handle. String ids resolve only POI and
     * LAYER. UUID ids resolve LINE, the two point feature types and NAVIGATION, and every other
     * type, such as POLYGON or POINT, falls through to mAllPoisFeatures. Ids of any other class,
     * unknown ids and String ids with other types give null. For example, a String with CAMERA
     * gives null, which animate and update then treat as the camera case.
     */
    private fun getVMHandleFromObjectType(obj: Any, type : Vg3DEngineObjectType) : Handle? {
        return when (obj) {
            is String ->
                when (type) {
                    Vg3DEngineObjectType.POI -> mAllPois[obj]
                    Vg3DEngineObjectType.LAYER -> mAllLayers[obj]
                    else -> null
                }
            is UUID ->
                when(type) {
                    Vg3DEngineObjectType.LINE -> mAllLines[obj]
                    Vg3DEngineObjectType.POINT_IMAGE_FEATURE, Vg3DEngineObjectType.POINT_LABEL_FEATURE -> mAllPointsFeatures[obj]
                    Vg3DEngineObjectType.NAVIGATION -> mAllNavigation[obj]
                    else -> mAllPoisFeatures[obj]
                }
            else -> {
                null
            }
        }
    }

    /**
     * Posts each controller event to the main thread and switches on its "type". animationEnd
     * stops the named animation, postDraw drives the map-load callbacks, click resolves the hit
     * POI, and other types are ignored. A missing "type" makes getString throw inside the posted
     * block.
     */
    private fun onReceiveEvent(event: JSONObject) {
        mMainHandler.post {
            when (event.getString("type")) {
                "animationEnd" -> {
                    m3DEngine?.vgAnimationManager?.stop(event.getString("animation") ?: "")
                }
                "postDraw" -> {
                    // manage MIL into Essential context
                    if ( !mapViewDidLoadCallBackFired ) {
                        // The first postDraw after createView or createHeadlessView reset the flag
                        // fires mapViewDidLoad exactly once, and later frames are forwarded as
                        // postDraw. While no loader is set, the flag stays false, so a later frame
                        // still fires the load callback.
                        if (m3DEngine?.mMapViewLoader != null) {
                            m3DEngine?.mMapViewLoader?.mapViewDidLoad()
                            mapViewDidLoadCallBackFired = true
                        }
                    } else {
                        m3DEngine?.mMapViewLoader?.postDraw(event)
                    }
                }
                "click" -> {
                    logger.d(TAG, "onClick event : $event")
                    // A click that hits a POI carries its handle as a JSON array under "foundPOI".
                    // Clicks without that array are ignored.
                    val foundPoi = event.optJSONArray("foundPOI")
                    if (foundPoi != null) {
                        val foundPoiHandle = Handle.fromJSON(foundPoi)
                        if (foundPoiHandle.isValid()) {
                            var poiId : String? = null
                            // Reverse lookup by value depends on Handle equality and scans the
                            // whole map, so its cost grows with the number of cached POIs.
                            val entry = mAllPois.filterValues {
                                it == foundPoiHandle
                            }.entries.firstOrNull()
                            logger.d(TAG, "onClick poi found in cache : $entry")
                            if (entry != null) {
                                poiId = entry.key
                                m3DEngine?.vgPoiManager?.mPoiListener?.notifyPoiSelected(poiId, null)
                            } else {
                                // A POI not yet cached is resolved by asking the venue for that
                                // handle's info. Each returned entry that has a handle and an info
                                // id is cached and reported as selected, so later clicks on it hit
                                // the cache.
                                val request = JSONArray().put(foundPoiHandle.toJSON())
                                logger.d(TAG, "on click get request : $request")
                                val result = mController.get(mVenueHandle, request.toString())
                                logger.d(TAG, "on click get result : $result")
                                // An empty reply means nothing was found, and no listener is
                                // notified.
                                if (result.isNotEmpty()) {
                                    val resultJArray = JSONArray(result)
                                    for (i in 0 until resultJArray.length() ) {
                                        val res = resultJArray.optJSONObject(i)
                                        val resHandle = res.optJSONArray("handle")
                                        poiId = res.optJSONObject("info")?.optString("id")
                                        if (resHandle != null && poiId != null) {
                                            logger.d(TAG, "on click set to mAllPois : $resHandle")
                                            val poiHandle = Handle.fromJSON(resHandle)
                                            mAllPois[poiId] = poiHandle
                                            logger.d(TAG, "on click notify poi listener with id: $poiId")
                                            m3DEngine?.vgPoiManager?.mPoiListener?.notifyPoiSelected(poiId, null)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Drops a cached handle after removal, following the same routing as getVMHandleFromObjectType
     * except that UUID ids of type NAVIGATION_STATE go to mNavigationsState. Unknown ids,
     * unmatched types and ids of other classes leave every cache unchanged.
     */
    private fun removeVMHandleFromLocalCache(obj: Any, type : Vg3DEngineObjectType) {
        when (obj) {
            is String ->
                when (type) {
                    Vg3DEngineObjectType.POI -> mAllPois.remove(obj)
                    Vg3DEngineObjectType.LAYER -> mAllLayers.remove(obj)
                    else -> {}
                }
            is UUID ->
                when(type) {
                    Vg3DEngineObjectType.LINE -> mAllLines.remove(obj)
                    Vg3DEngineObjectType.POINT_IMAGE_FEATURE, Vg3DEngineObjectType.POINT_LABEL_FEATURE -> mAllPointsFeatures.remove(obj)
                    Vg3DEngineObjectType.NAVIGATION -> mAllNavigation.remove(obj)
                    Vg3DEngineObjectType.NAVIGATION_STATE -> mNavigationsState.remove(obj)
                    else -> mAllPoisFeatures.remove(obj)
                }
            else -> {}
        }
    }

    // converts the VisioMove enum strings of these point properties into Vg3DEngine enum values
    private fun sanitizePointData(pointInfo: JSONObject) : JSONObject {
        // Each key is converted in place, and the same JSONObject is returned, so callers that
        // keep the input see the converted values. org.json's getString throws JSONException for
        // an absent key, so the point info must carry all six keys.
        val addAnchorMode = pointInfo.getString("anchorMode") ?: ""
        if ( addAnchorMode.isNotEmpty()) {
            pointInfo.put("anchorMode", VisioMoveEnumUtils.getVg3DEngineEnumValueFromVisioMove(Vg3DEngineEnumType.ANCHOR_MODE, addAnchorMode))
        }
        val addAltitudeMode = pointInfo.getString("altitudeMode") ?: ""
        if ( addAltitudeMode.isNotEmpty()) {
            pointInfo.put("altitudeMode", VisioMoveEnumUtils.getVg3DEngineEnumValueFromVisioMove(Vg3DEngineEnumType.ALTITUDE_MODE, addAltitudeMode))
        }
        val headingConstraint = pointInfo.getString("headingConstraint") ?: ""
        if ( headingConstraint.isNotEmpty()) {
            pointInfo.put("headingConstraint", VisioMoveEnumUtils.getVg3DEngineEnumValueFromVisioMove(Vg3DEngineEnumType.ORIENTATION_TYPE, headingConstraint))
        }
        val pitchConstraint = pointInfo.getString("pitchConstraint") ?: ""
        if ( pitchConstraint.isNotEmpty()) {
            pointInfo.put("pitchConstraint", VisioMoveEnumUtils.getVg3DEngineEnumValueFromVisioMove(Vg3DEngineEnumType.ORIENTATION_TYPE, pitchConstraint))
        }
        val rollConstraint = pointInfo.getString("rollConstraint") ?: ""
        if ( rollConstraint.isNotEmpty()) {
            pointInfo.put("rollConstraint", VisioMoveEnumUtils.getVg3DEngineEnumValueFromVisioMove(Vg3DEngineEnumType.ORIENTATION_TYPE, rollConstraint))
        }
        val sizePolicy = pointInfo.getString("sizePolicy") ?: ""
        if ( sizePolicy.isNotEmpty()) {
            pointInfo.put("sizePolicy", VisioMoveEnumUtils.getVg3DEngineEnumValueFromVisioMove(Vg3DEngineEnumType.SIZE_POLICY, sizePolicy))
        }
        return pointInfo
    }

    /**
     * Animates one cached object on the current view. When no handle is found and the type is
     * CAMERA, the view handle is both target and object. Without a view nothing happens, and
     * non-camera objects without a cached handle are ignored.
     */
    override fun animate(objectID: Any, objectType: Vg3DEngineObjectType, objectInfo: JSONObject) {
        mSurfaceView?.let {
            val objectHandle = getVMHandleFromObjectType(objectID, objectType)
            if (objectHandle != null) {
                mController.animate(it.handle, objectHandle, objectInfo)
            } else if (objectType == Vg3DEngineObjectType.CAMERA) {
                mController.animate(it.handle, it.handle, objectInfo)
            }
        }
    }

    // region Transaction management
    private val mTransactionLock = ReentrantLock()

    /**
     * All four transactions are built with the same mTransactionLock. This one collects JSONArray
     * update requests for mVenueHandle, and the next collects them for the surface view's handle.
     */
    private val updateVenueTransaction = VisioMoveTransaction<JSONArray>(VisioMoveTransaction.TransactionType.Update, mTransactionLock)
    private val updateViewTransaction = VisioMoveTransaction<JSONArray>(VisioMoveTransaction.TransactionType.UpdateView, mTransactionLock)

    /**
     * Pairs with commitCreateTransaction, whose block receives the collected CreateObject list and
     * sends it as one create request. The other begin methods pair with their commit methods in
     * the same way.
     */
    override fun beginCreateTransaction() {
        createTransaction.begin()
    }

    override fun beginUpdateTransaction() {
        updateVenueTransaction.begin()
    }

    override fun beginUpdateWithViewTransaction() {
        updateViewTransaction.begin()
    }

    override fun beginRemoveTransaction() {
        removeTransaction.begin()
    }

    /**
     * Sends all collected create infos as one JSONArray and caches each returned handle under the
     * objectId and objectType at the same position. The output has one Boolean per object id, true
     * when a handle came back for a String or UUID id. For example, three objects whose second
     * result is null give [true, false, true]. If create returns null, the list stays empty.
     */
    override fun commitCreateTransaction(): ArrayList<Boolean> = ArrayList(createTransaction.commit {
        data ->
        val infos = data.map { it.info }
        val objectIds = data.map { it.objectId }
        val objectTypes = data.map { it.objectType }
        // The infos keep the order of objectIds, so result index i belongs to object i in the
        // caching loop below.
        val request = JSONArray().apply { infos.forEach { this.put(it) } }
        logger.d(TAG,"commitCreateTransaction with request : $request")
        val results = mController.create(mVenueHandle, request.toString())
        val out: MutableList<Boolean> = ArrayList()
        results?.let {
            for (index in objectIds.indices) {
                val result = it.getOrNull(index)
                if (result != null) {
                    val objectId = objectIds.getOrNull(index)
                    val objectType = objectTypes.getOrNull(index)
                        when (objectId) {
                            is String -> {
                                    when (objectType) {
                                        Vg3DEngineObjectType.POI -> mAllPois[objectId] = result
                                        Vg3DEngineObjectType.LAYER -> mAllLayers[objectId] = result
                                        else -> {}
                                    }
                                out.add(true)
                            }
                            is UUID -> {
                                when (objectType) {
                                    Vg3DEngineObjectType.LINE -> mAllLines[objectId] = result
                                    Vg3DEngineObjectType.POINT_IMAGE_FEATURE, Vg3DEngineObjectType.POINT_LABEL_FEATURE -> mAllPointsFeatures[objectId] = result
                                    else -> mAllPoisFeatures[objectId] = result
                                }
                                out.add(true)
                            }
                            else -> {
                                out.add(false)
                            }
                        }
                } else {
                    out.add(false)
                }

            }
        }
        out
    })

    /**
     * Flattens every queued JSONArray request into one array and sends it in a single update on
     * the venue. The Boolean list from mController.update becomes the commit's result.
     */
    override fun commitUpdateTransaction() : ArrayList<Boolean> = ArrayList(updateVenueTransaction.commit {
        data ->
        val request = JSONArray().also {
            for (part in data) {
                for (i in 0 until part.length()) {
                    it.put(part.getJSONObject(i))
                }
            }
        }
        logger.d(TAG,"commitUpdateTransaction with request : $request")
        mController.update(mVenueHandle, request)
    })


    /**
     * Same flattening as commitUpdateTransaction, but the request goes to the view. The !!
     * requires a live view at commit time and throws NullPointerException when mSurfaceView is
     * null.
     */
    override fun commitUpdateWithViewTransaction() : ArrayList<Boolean> = ArrayList(updateViewTransaction.commit {
        data ->
        val request = JSONArray().also {
            for (part in data) {
                for (i in 0 until part.length()) {
                    it.put(part.getJSONObject(i))
                }
            }
        }
        logger.d(TAG,"commitUpdateWithViewTransaction with request : $request")
        mController.update(mSurfaceView!!.handle, request)
    })

    /**
     * Pairs a create request's info with the id and type under which the resulting handle gets
     * cached. toJson writes the type's raw type string, not the enum name.
     */
    data class CreateObject(val info: JSONObject, val objectId: Any, val objectType: Vg3DEngineObjectType) {
        fun toJson(): JSONObject = JSONObject().put("info", info).put("objectId", objectId).put("objectType", objectType.type)
    }

    private val createTransaction = VisioMoveTransaction<CreateObject>(VisioMoveTransaction.TransactionType.Create, mTransactionLock)

    /**
     * Sends every collected handle in one remove call on the venue. The block reports a single
     * true whatever the controller does.
     */
    override fun commitRemoveTransaction() {
        removeTransaction.commit { data ->
            val request = ArrayList(data)

            logger.d(TAG,"commitRemoveTransaction with request : $request")
            mController.remove(mVenueHandle, request)
            listOf(true)
        }
    }

    private val removeTransaction = VisioMoveTransaction<Handle>(VisioMoveTransaction.TransactionType.Delete, mTransactionLock)

    /**
     * Reset to false by createView and createHeadlessView, and set to true by the first postDraw
     * that finds a map view loader.
     */
    private var mapViewDidLoadCallBackFired = false

    // endregion

    override fun create(objectID: Any, layerName: String, objectType : Vg3DEngineObjectType, data: JSONObject) : Boolean {
        // Creates one object through createTransaction.autoCommit and returns whether its handle
        // was cached. For POI, POINT and LINE with a non-empty layer name, the cached layer handle
        // is added to data as "layerHandle", and an uncached layer is skipped without error.
        var output = false
        if (mVenueHandle != null) {
            if (layerName.isNotEmpty() && (objectType == Vg3DEngineObjectType.POI
                            || objectType == Vg3DEngineObjectType.POINT
                            || objectType == Vg3DEngineObjectType.LINE)) {
                mAllLayers[layerName]?.let { data.put("layerHandle", it.toJSON()) }
            }

            val createObject = CreateObject(data, objectID, objectType)
            val results = createTransaction.autoCommit(createObject) {
                val request = JSONArray().put(it.info)
                logger.d(TAG,"Create request : $request")
                val results = mController.create(mVenueHandle, request.toString())
                logger.d(TAG,"Create response : $results")
                var filterOut : List<Boolean> = ArrayList()
                // The first non-null handle is cached under objectID and ends the loop with true,
                // except that a String id with a type other than POI or LAYER ends it with false.
                // If every result is null, the list stays empty.
                for (result: Handle? in results) {
                    if (result != null) {
                        when (objectID) {
                            is String ->
                                    when(objectType) {
                                        Vg3DEngineObjectType.POI -> mAllPois[objectID] = result
                                        Vg3DEngineObjectType.LAYER -> mAllLayers[objectID] = result
                                        else -> {
                                            filterOut = listOf(false)
                                            break
                                        }
                                    }
                            is UUID ->
                                    when(objectType) {
                                        Vg3DEngineObjectType.LINE -> mAllLines[objectID] = result
                                        Vg3DEngineObjectType.POINT_IMAGE_FEATURE, Vg3DEngineObjectType.POINT_LABEL_FEATURE -> mAllPointsFeatures[objectID] = result
                                        else -> mAllPoisFeatures[objectID] = result
                                    }
                        }
                        filterOut = listOf(true)
                        break
                    }
                }
                filterOut
            }
            // Only the first element counts, and an empty list leaves the result false.
            if (results.isNotEmpty()) {
                output = results.first()
            }
        }
        return output
    }

    /**
     * Creates a line directly on the controller without the create transaction. data is sent as a
     * single object string, not wrapped in an array as in create. The first non-null handle is
     * cached in mAllLines and gives true.
     */
    override fun createLine(objectID: UUID, layerName: String, data: JSONObject) : Boolean {
        var output = false
        if (mVenueHandle != null) {
            mAllLayers[layerName]?.let { data.put("layerHandle", it.toJSON()) }
            val results = mController.create(mVenueHandle, data.toString())
            for (result in results) {
                if (result != null) {
                    mAllLines[objectID] = result
                    output = true
                    break
                }
            }
        }
        return output
    }

    /**
     * Caches every non-null handle from the create call under objectID, so when several come back,
     * the last one stays. A JSONException is printed and swallowed, and no callback or result
     * tells the caller.
     */
    override fun createNavigation(objectID: UUID, layerName: String, objectType: Vg3DEngineObjectType, data: JSONObject) {
        if (mVenueHandle != null) {
            try {
                val results = mController.create(mVenueHandle, data.toString())
                for (result in results) {
                    result?.let {
                        mAllNavigation[objectID] = result
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Makes two round trips. The first reads the navigation's info, whose "state" entry is a
     * handle array. The second reads that state's info and puts it in place of "state". The state
     * handle is also cached for updateNavigationState. An unknown id or a missing venue gives an
     * empty object, and missing keys in the reply throw JSONException.
     */
    override fun getNavigationData(id: UUID): JSONObject {
        var output = JSONObject()
        val navigationHandle = mAllNavigation[id]
        if (mVenueHandle != null && navigationHandle != null) {
            val request = JSONArray().also {
                it.put(navigationHandle.toJSON())
            }
            val result = mController.getAsArray(mVenueHandle, request)

            // we must not forget to pass the navigationState to the controller to get back the info
            output = result.getJSONObject(0).getJSONObject("info") ?: JSONObject()

            // Read before the second request, because "state" is overwritten with the state's info
            // further down.
            val stateRequest = output.getJSONArray("state")

            val stateResult = mController.getAsArray(mVenueHandle, JSONArray().also {
                it.put(stateRequest)
            })

            output.put("state", stateResult.getJSONObject(0).getJSONObject("info"))

            // Built from the handle array kept in stateRequest, not from the replaced "state"
            // value.
            val navigationStateHandle = Handle.fromJSON(stateRequest)
            if (navigationStateHandle.isValid()) {
                mNavigationsState[id] = navigationStateHandle
            }
        }

        return output
    }

    /**
     * Updates the cached navigation state with data, then reads its info back and returns it. The
     * result is empty when getNavigationData never ran for this id or when the read returns
     * nothing.
     */
    override fun updateNavigationState(navigationID: UUID, data: JSONObject): JSONObject {
        var output = JSONObject()
        val navigationStateHandle = mNavigationsState[navigationID]
        if (mVenueHandle != null && navigationStateHandle != null) {
            val request = UpdateRequestBuilder()
                    .withHandle(navigationStateHandle, data)
                    .build()
            mController.update(mVenueHandle, request)

            val updateRequest = JSONArray().also {
                it.put(navigationStateHandle.toJSON())
            }
            val result = mController.getAsArray(mVenueHandle, updateRequest)

            // we must not forget to pass the navigationState to the controller to get back the info
            result?.optJSONObject(0)?.optJSONObject("info")?.let {
               output = it
            }

        }

        return output
    }

    /**
     * Adds an image or label feature to a point cached in mAllPoisFeatures and returns a new UUID
     * for it. Returns null when the venue or the point is unknown.
     */
    override fun createPointFeature(pointId: UUID, data: JSONObject): UUID? {
        var output: UUID? = null
        val pointHandle = mAllPoisFeatures[pointId]
        if (mVenueHandle != null && pointHandle != null) {
            data.put("pointHandle", pointHandle.toJSON())

            // A non-empty "url" marks an image feature. type is forced to "pointImage" and width
            // and height default to 1.0, so data with a url and width 2 but no height becomes
            // width 2.0 and height 1.0.
            val imageUrl = data.optString("url","")
            if (imageUrl.isNotEmpty()) {
                val xx = data.optDouble("width",1.0)
                val yy = data.optDouble("height",1.0)
                data.put("type", "pointImage")
                data.put("height", yy).put("width", xx).put("url", imageUrl)
            }

            val pointFeatureTypeStr = data.optString("type","")
            // Any type other than "pointImage", including a missing one, is handled as a label
            // feature.
            val pointFeatureType = if (pointFeatureTypeStr == "pointImage") Vg3DEngineObjectType.POINT_IMAGE_FEATURE else Vg3DEngineObjectType.POINT_LABEL_FEATURE

            val uuid = UUID.randomUUID()

            val createObject = CreateObject(data, uuid, pointFeatureType)
            createTransaction.autoCommit(createObject) { createdObject ->
                val results = mController.create(mVenueHandle, createdObject.info.toString())
                for (result in results) {
                    result?.let {
                        mAllPointsFeatures[createdObject.objectId as UUID] = result
                    }
                }
                listOf(true)
            }
            // The new id is returned once the block has run. Whether a handle was cached under it
            // shows only in mAllPointsFeatures.
            output = createObject.objectId as UUID
        }
        return output
    }

    /**
     * Builds the features of every cached POI from a single "poifeatures" query. It first gathers
     * all point image and label features keyed by their point handle, so points found in the POI
     * results can carry them. Only POIs already in mAllPois are considered. Each feature gets a
     * fresh UUID cached in mAllPoisFeatures, and points are also registered in the point manager.
     */
    override fun getAllPoiFeatures(): HashMap<String, ArrayList<Vg3DEnginePoiFeature>> {
        val output = HashMap<String, ArrayList<Vg3DEnginePoiFeature>>()

        // Huge workaround : create a local cache of point to fill in the features with feature
        val pointToFeatures = HashMap<Handle, JSONArray>()

        getAllPointImageFeatures(pointToFeatures)

        getAllPointLabelFeatures(pointToFeatures)

        val request = JSONArray()
        request.put(JSONObject().put("type", "poifeatures"))
        // both poi and features are retrieve at the same time
        val result = mController.getAsArray(mVenueHandle, request)

        // we can simply create a cache map
        val resultMap = result.getJSONObject(0)

        // The reply's first object maps POI ids to arrays of handle/info pairs. Cached POIs
        // missing from it are skipped.
        for (poiId in mAllPois.keys) {
            val poiFeatures = resultMap.optJSONArray(poiId) ?: continue
            for (i in 0 until poiFeatures.length()) {
                val poiFeatureHandle = Handle.fromJSON(poiFeatures.getJSONObject(i).getJSONArray("handle"))
                val poiFeatureInfo = poiFeatures.getJSONObject(i).getJSONObject("info")
                if(poiFeatureHandle.isValid()) {
                    // entries without a poi handle are skipped
                    val poiHandle = poiFeatureInfo.optJSONArray("poiHandle") ?: continue
                    var feature : Vg3DEnginePoiFeature? = null
                    val featureId = UUID.randomUUID()
                    when(Vg3DEngineObjectType.fromHandleType(poiFeatureHandle.mHandleType)) {
                        Vg3DEngineObjectType.POINT -> {
                            // sanitizePointData converts poiFeatureInfo in place, so pointInfo is
                            // the same object, and the "features" added below are part of the info
                            // the point is built from.
                            val pointInfo = sanitizePointData(poiFeatureInfo)

                            // The match depends on equality and hashing between this handle and
                            // the pointHandle keys built by the two feature queries.
                            pointToFeatures[poiFeatureHandle]?.let {
                                pointInfo.put("features", it)
                            }

                            // getLayerName returns "" when no layers are cached and throws
                            // NoSuchElementException when layers are cached but none matches.
                            val layerName = poiFeatureInfo.getJSONArray("layerHandle")
                            val layerNameStr = getLayerName(layerName)
                            feature = Vg3DEnginePoint(layerNameStr, poiId, featureId, poiFeatureInfo)
                            m3DEngine?.vgPointManager?.mAllPoints?.put(featureId, feature)
                        }
                        Vg3DEngineObjectType.POF -> feature = Vg3DEnginePointOfFocus(featureId, poiFeatureInfo)
                        Vg3DEngineObjectType.VIEWPOINT -> feature = Vg3DEngineViewPoint(featureId, poiFeatureInfo)
                        Vg3DEngineObjectType.POLYGON -> feature = Vg3DEnginePolygon(featureId, poiFeatureInfo.put("poiID", poiId))
                        else -> logger.w(TAG,"Get All Poi Features = Feature of type ${Vg3DEngineObjectType.fromHandleType(poiFeatureHandle.mHandleType)} unknown")
                    }
                    // Only recognised types reach the output. Features are grouped per POI id, and
                    // the list is created on first use.
                    feature?.also {
                        output.getOrPut(poiId) { ArrayList() }.add(feature)
                        mAllPoisFeatures[featureId] = poiFeatureHandle
                    }
                }
            }
        }

        return output
    }


    /**
     * Turns a caller-built feature request into feature models for one POI, taking the layer and
     * POI id from the arguments rather than the reply. Unlike getAllPoiFeatures, the handle is
     * cached under the fresh UUID even when the type is unrecognised and no feature is returned.
     */
    override fun getPoiFeatures(pLayerName : String, pPoiID : String, pFeatureRequest : JSONArray): ArrayList<Vg3DEnginePoiFeature> {

        val result = mController.getAsArray(mVenueHandle, pFeatureRequest)

        val poiFeatures = ArrayList<Vg3DEnginePoiFeature>()
        for (i in 0 until result.length()) {

            val poiFeatureInfo = result.getJSONObject(i).getJSONObject("info")
            val poiFeatureHandle = Handle.fromJSON(result.getJSONObject(i).getJSONArray("handle"))
            if (poiFeatureHandle.isValid()) {
                var feature: Vg3DEnginePoiFeature? = null
                val featureId = UUID.randomUUID()
                when (Vg3DEngineObjectType.fromHandleType(poiFeatureHandle.mHandleType)) {
                    Vg3DEngineObjectType.POINT -> {
                        // important : recreate sanitized point data !!!!
                        val pointInfo = sanitizePointData(poiFeatureInfo)

                        feature = Vg3DEnginePoint(pLayerName, pPoiID, featureId, pointInfo)
                        m3DEngine?.vgPointManager?.mAllPoints?.put(featureId, feature)
                    }
                    Vg3DEngineObjectType.POF -> feature = Vg3DEnginePointOfFocus(featureId, poiFeatureInfo)
                    Vg3DEngineObjectType.VIEWPOINT -> feature = Vg3DEngineViewPoint(featureId, poiFeatureInfo)
                    Vg3DEngineObjectType.POLYGON -> feature = Vg3DEnginePolygon(featureId, poiFeatureInfo.put("poiID", pPoiID))
                    else -> {
                    }
                }
                feature?.also {
                    poiFeatures.add(feature)
                }
                mAllPoisFeatures[featureId] = poiFeatureHandle

            }
        }

        return poiFeatures
    }

    /**
     * Fetches all point image features in one query and caches each one under a fresh UUID. Each
     * model is appended to pFeaturePerPoint under the handle from its info's "pointHandle", and
     * the array is created on first use. Entries missing "info", "handle" or "pointHandle" throw
     * JSONException.
     */
    override fun getAllPointImageFeatures(pFeaturePerPoint : HashMap<Handle, JSONArray>) {
        val request = JSONArray()
        request.put(JSONObject().put("type", "pointImageFeature"))

        // we get all the pointImageFeature at the same time
        val result = mController.getAsArray(mVenueHandle, request)
        for (i in 0 until result.length()) {

            val pointFeatureInfo = result.getJSONObject(i).getJSONObject("info")
            val pointFeatureHandle =  Handle.fromJSON(result.getJSONObject(i).getJSONArray("handle"))
            val featureId = UUID.randomUUID()
            val theCurPointFeature = Vg3DEnginePointImageFeature(featureId, pointFeatureInfo)

            // we create the feature
            mAllPointsFeatures[featureId] = pointFeatureHandle

            // to create a cache of point handle & associated pointFeature, we are going to add all the feature to the cache which point handle is the key
            val pointHandle = Handle.fromJSON(pointFeatureInfo.getJSONArray("pointHandle"))
            val currentPointFeatures = pFeaturePerPoint[pointHandle]
            if (currentPointFeatures != null) {
                // JSONArray.put accepts any object, so the feature model itself is stored rather
                // than its JSON.
                currentPointFeatures.put(theCurPointFeature)
            } else {
                val arrayOfFeatures = JSONArray().also {
                    it.put(theCurPointFeature)
                }
                pFeaturePerPoint[pointHandle] = arrayOfFeatures
            }
        }
    }

    /**
     * Works like getAllPointImageFeatures for label features. When both run on one map, image and
     * label features are merged per point, and within each array they follow the order of the
     * calls.
     */
    override fun getAllPointLabelFeatures(pFeaturePerPoint : HashMap<Handle, JSONArray>) {

        val request = JSONArray()
        request.put(JSONObject().put("type", "pointLabelFeature"))

        // we get all the pointLabelFeature at the same time
        val result = mController.getAsArray(mVenueHandle, request)
        for (i in 0 until result.length()) {

            val pointFeatureInfo = result.getJSONObject(i).getJSONObject("info")
            val pointFeatureHandle =  Handle.fromJSON(result.getJSONObject(i).getJSONArray("handle"))
            val featureId = UUID.randomUUID()
            val theCurPointFeature = Vg3DEnginePointLabelFeature(featureId, pointFeatureInfo)

            // we create the feature
            mAllPointsFeatures[featureId] = pointFeatureHandle

            // to create a cache of point handle & associated pointFeature, we are going to add all the feature to the cache which point handle is the key
            val pointHandle = Handle.fromJSON(pointFeatureInfo.getJSONArray("pointHandle"))
            val currentPointFeatures = pFeaturePerPoint[pointHandle]
            if (currentPointFeatures != null) {
                currentPointFeatures.put(theCurPointFeature)
            } else {
                val arrayOfFeatures = JSONArray().also {
                    it.put(theCurPointFeature)
                }
                pFeaturePerPoint[pointHandle] = arrayOfFeatures
            }
        }
    }

    /**
     * Needs both the POI and the layer to be cached, because their handles are added to data to
     * attach the new point. Returns the generated UUID, or null when the venue, the POI or the
     * layer is unknown.
     */
    override fun createPointAsPoiFeature(poiId: String, layerName: String, data: JSONObject): UUID? {
        var output: UUID? = null
        val poiHandle = mAllPois[poiId]
        val layerHandle = mAllLayers[layerName]
        if (mVenueHandle != null && poiHandle != null && layerHandle != null) {
            data.put("poiHandle", poiHandle.toJSON())
            data.put("layerHandle", layerHandle.toJSON())
            val objectId = UUID.randomUUID()
            val objectType = Vg3DEngineObjectType.POINT
            val createObject = CreateObject(data, objectId, objectType)
            createTransaction.autoCommit(createObject)  {
                val results = mController.create(mVenueHandle, it.info.toString())
                for (result in results) {
                    result?.let {
                        mAllPoisFeatures[objectId] = result
                    }
                }
                listOf(true)
            }
            output = objectId
        }
        return output
    }

    /**
     * Creates no view. It resets the load flag and, through mController.post, passes the current
     * mSurfaceView to the callback, which may be null. Without a venue the callback runs at once
     * with null.
     */
    override fun createHeadlessView(callback: (Any?) -> Unit) {
        mVenueHandle?.let {
            mapViewDidLoadCallBackFired = false
            mController.post {
                callback(mSurfaceView)
            }
        } ?: callback(null)
    }

    /**
     * Creates the surface for the loaded venue inside mController.post and calls back from that
     * block. Without a venue the callback gets null synchronously. Resetting the flag first makes
     * the next postDraw fire mapViewDidLoad.
     */
    override fun createView(callback: (Any?) -> Unit) {
        mVenueHandle?.let {
            mapViewDidLoadCallBackFired = false
            mController.post {
                mSurfaceView = mController.createView(mVenueHandle, mContext)
                callback(mSurfaceView)
            }
        } ?: callback(null)
    }

    /**
     * Destroys the view on the controller and clears the field, which unloadVenue relies on before
     * unloading. Does nothing when no view exists.
     */
    override fun destroyView() {
        mSurfaceView?.let {
            mController.destroyView(it.handle)
            mSurfaceView = null
        }
    }

    /**
     * Two-step lookup. The first get turns a type and id query into a handle reply, and that reply
     * string is sent unchanged as the second request to read the object. "type" here is the enum's
     * name, not its type string. A null second reply gives an empty object.
     */
    override fun get(objectID: String, objectType: Vg3DEngineObjectType): JSONObject {
        val request = JSONObject().apply {
            put("type", objectType.name)
            put("id", objectID)
        }
        val handleResponse = mController.get(mVenueHandle, request.toString())

        val response = mController.get(mVenueHandle, handleResponse)

        return response?.let {
            JSONObject(it)
        } ?: JSONObject()
    }

    /**
     * Reads the view's boundaries, using a default-constructed Handle's type and id as the
     * request. Returns null without a view or when the reply has no "boundaries" array.
     */
    override fun getBoundaries(): JSONArray? {
        mSurfaceView?.let {
            val boundariesHandle = Handle()
            val request = JSONArray().also {
                it.put(boundariesHandle.mHandleType).put(boundariesHandle.mHandleId)
            }
            val boundaries = mController.get(it.handle, JSONArray().put(request).toString())
            JSONObject(boundaries).optJSONArray("boundaries")?.let {
                return it
            }
        }
        return null
    }

    /**
     * Queries with a default Handle and an empty JSON object, then parses the reply and passes it
     * to the callback from the posted block.
     */
    override fun getVersionInfo(callback: (Any?) -> Unit) {
        mController.post {
            val result = JSONObject(mController.get(Handle(), "{}"))
            callback(result)
        }
    }

    override fun getVg3DEngine(): Vg3DEngine? = m3DEngine

    /**
     * Tests a position against polygons through their cached handles in one isInside2D compute on
     * the venue. Polygons without a cached handle are dropped from the query, and an empty list
     * returns an empty array at once. JSONObject.get throws JSONException when the reply lacks
     * "results".
     */
    @Throws(JSONException::class)
    override fun isInside2D(position: Vg3DEnginePosition, polygons: ArrayList<Vg3DEnginePolygon>): JSONArray {
        if (polygons.isEmpty()) {
            return JSONArray()
        }

        val handles = JSONArray().also { array ->
            polygons.forEach {
                val vgPolygonHandle = getVMHandleFromObjectType(it.id, Vg3DEngineObjectType.POLYGON)
                vgPolygonHandle?.let { handle ->
                    array.put(handle.toJSON())
                }
            }
        }

        val query = JSONObject().apply {
            put("query", "isInside2D")
            put("position", position.toJSON())
            put("polygons", handles)
        }

        val result = computeWithVenueHandle(query).get("results")

        return (result as? JSONArray) ?: JSONArray()
    }


    /**
     * A trailing "/vg_config.xml" or "/map.root.json" is stripped to get the venue folder.
     * Example: "/data/v/map.root.json" becomes "/data/v". The result is delivered on the main
     * thread. On JSONException the callback gets false.
     */
    override fun loadVenue(path: String, timeout: Int, callback: (Any?) -> Unit) {
        mController.post {
            try {
                var venuePath = if (path.endsWith("/vg_config.xml")) {
                    path.removeSuffix("/vg_config.xml")
                } else {
                    path
                }
                // Both checks test the original path, and a path can end with only one of the
                // suffixes, so at most one is removed.
                venuePath = if (path.endsWith("/map.root.json")) {
                    path.removeSuffix("/map.root.json")
                } else {
                    venuePath
                }
                // Stored before the callback is posted, so code run from the callback already sees
                // the venue handle.
                mVenueHandle = mController.loadVenue(venuePath, timeout, mListener)
                mMainHandler.post {
                    callback(mVenueHandle != null)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                mMainHandler.post {
                    callback(false)
                }
            }
        }
    }

    /**
     * Destroys any view first, because the venue is unloaded only when no view remains. Afterwards
     * mVenueHandle is null, and venue methods return their empty defaults.
     */
    override fun unloadVenue() {
        if(mSurfaceView != null) {
            destroyView()
        }
        if (mVenueHandle != null && mSurfaceView == null) {
            mController.unloadVenue(mVenueHandle)
            mVenueHandle = null
        }
    }

    /**
     * Adds the handle of a cached "layerName" from data, then sends one update through
     * updateVenueTransaction.autoCommit. An object without a cached handle is updated only for
     * CAMERA, and then the venue handle is the target. The result is false when nothing was sent,
     * and results[0] needs at least one Boolean back.
     */
    override fun update(objectID: Any, objectType: Vg3DEngineObjectType, data: JSONObject): Boolean {
        var output = false
        val venueHandle = mVenueHandle
        if (venueHandle != null) {
            val layerName = data.optString("layerName")
            if (layerName != null && layerName.isNotEmpty()) {
                mAllLayers[layerName]?.let { data.put("layerHandle", it.toJSON()) }
            }
            val objectHandle = getVMHandleFromObjectType(objectID, objectType)
            if (objectHandle != null) {
                val request = UpdateRequestBuilder()
                        .withHandle(objectHandle, data)
                        .build()
                val results = updateVenueTransaction.autoCommit(request) {
                        mController.update(venueHandle, it)
                }
                output = results[0]
            } else if (objectType == Vg3DEngineObjectType.CAMERA) {
                val request = UpdateRequestBuilder()
                                .withHandle(venueHandle, data)
                                .build()
                val results = updateVenueTransaction.autoCommit(request) {
                        mController.update(venueHandle, it)
                }
                output = results[0]
            }
        }
        return output
    }

    /**
     * Works like update but targets the view handle through updateViewTransaction. CAMERA and
     * UNKNOWN objects without a cached handle update the view itself. Returns false without a
     * view, with no matching case, or with an empty result.
     */
    override fun updateDataWithViewHandle(objectID: Any, objectType: Vg3DEngineObjectType, data: JSONObject) : Boolean {
        var output = false

       mSurfaceView?.let { surfaceView ->
           surfaceView.handle?.let { viewHandle ->
               val vgObjectHandle = getVMHandleFromObjectType(objectID, objectType)
               if (vgObjectHandle != null) {
                   val request = UpdateRequestBuilder().withHandle(vgObjectHandle, data).build()
                   val results = updateViewTransaction.autoCommit(request) { mController.update(viewHandle, it) }

                   val result = results.firstOrNull()
                   if (result != null) {
                       output = result
                   }
               } else if (objectType == Vg3DEngineObjectType.CAMERA || objectType == Vg3DEngineObjectType.UNKNOWN) {
                   val request = UpdateRequestBuilder().withHandle(viewHandle, data).build()
                   val results = updateViewTransaction.autoCommit(request) { mController.update(viewHandle, it) }

                   val result = results.firstOrNull()
                   if (result != null) {
                       output = result
                   }
               }
           }
       }
        return output
    }

    /**
     * Defers updateDataWithViewHandle through mController.post and returns true at once, so the
     * update's outcome never reaches the caller.
     */
    override fun updateDataWithViewHandleAsync(objectID: Any, objectType: Vg3DEngineObjectType, data: JSONObject): Boolean {

        mController.post {
            updateDataWithViewHandle(objectID, objectType, data)
        }
        return true
    }

    /**
     * Fetches every object of one type from the venue, refreshes the caches and returns their info
     * keyed by id. Keys are POI ids for POI and POI_HANDLE, names for LAYER, and fresh UUIDs for
     * orphan points. Entries with empty info are skipped, and so is every entry of any other type.
     */
    override fun queryAll(type: Vg3DEngineObjectType): HashMap<Any, JSONObject> {
        val output = HashMap<Any, JSONObject>()

        val requestQuery = JSONObject()
        if (mVenueHandle != null) {
            requestQuery.put("type", type.type)
            val response = JSONArray(mController.get(mVenueHandle, requestQuery.toString()))
            for (i in 0 until response.length()) {
                val responseVal = response.getJSONObject(i)
                val handle = responseVal.getJSONArray("handle")
                val info = responseVal.getJSONObject("info")
                if (info.length() > 0) {
                    when (type) {
                        Vg3DEngineObjectType.POI_HANDLE -> {
                            val poiId = info.optString("id")?.takeIf { it.isNotEmpty() }
                            if (poiId != null) {
                                val poiHandle = Handle.fromJSON(handle)
                                if (poiHandle.isValid()) {
                                    output[poiId] = info
                                    mAllPois[poiId] = poiHandle
                                }
                            }
                        }
                        Vg3DEngineObjectType.POINT -> {
                            // this part manage an unknown case
                            // we get retrieve some POINT to which no POIS is linked
                            // we just relink them internally to their layer
                            // so we must check if this data has been retrieved
                            // and that it comes as a point, not a feature !!!
                            info.optJSONArray("poiHandle")?.let {
                                // A point counts as orphaned when element 1 of its "poiHandle"
                                // array ends with "None". Points linked to a POI are left out
                                // here.
                                if (it.getString(1).endsWith("None")) {
                                    val layerHandle = Handle.fromJSON(info.getJSONArray("layerHandle"))
                                    val pointHandle = Handle.fromJSON(handle)
                                    if (pointHandle.isValid() && layerHandle.isValid()) {
                                        val pointId = UUID.randomUUID()
                                        output[pointId] = info
                                        mAllPoisFeatures[pointId] = pointHandle
                                        val pointInfo = sanitizePointData(info)

                                        // create and fill a full point in the point manager
                                        val pointManager = m3DEngine?.vgPointManager

                                        // get layername
                                        val layerNameTmp = mAllLayers.filterValues {
                                            it.mHandleType == layerHandle.mHandleType && it.mHandleId == layerHandle.mHandleId
                                        }.entries
                                        // The point's layer must already be cached, for example by
                                        // an earlier queryAll(LAYER), or first() throws
                                        // NoSuchElementException.
                                        val theLayerName = layerNameTmp.first().key

                                        // create specific point element
                                        val fixedPoint = Vg3DEnginePoint(theLayerName, null, pointId, pointInfo)
                                        // Registered with a null POI id, so the point manager also
                                        // holds points that belong to no POI.
                                        pointManager?.mAllPoints?.put(pointId, fixedPoint)

                                    }

                                }
                            }
                        }
                        Vg3DEngineObjectType.POI -> {
                            val poiId = info.optString("id")?.takeIf { it.isNotEmpty() }
                            if (poiId != null) {
                                val poiHandle = Handle.fromJSON(handle)
                                if (poiHandle.isValid()) {
                                    output[poiId] = info
                                    mAllPois[poiId] = poiHandle
                                }
                            }
                        }
                        Vg3DEngineObjectType.LAYER -> {
                            val layerName = info.optString("name")?.takeIf { it.isNotEmpty() }
                            if (layerName != null) {
                                val layerHandle = Handle.fromJSON(handle)
                                if (layerHandle.isValid()) {
                                    output[layerName] = info
                                    mAllLayers[layerName] = layerHandle
                                }
                            }
                        }
                        else -> continue
                    }
                }
            }
        }

        return output
    }

    /**
     * Asks only for ids not yet cached and returns mAllPois itself rather than a copy, so the
     * result includes earlier entries and reflects later changes. If every id is already cached,
     * the request is still sent with an empty "ids" array.
     */
    override fun queryPoiHandles(poiIds: List<String>): HashMap<String, Handle> {
        val query = JSONArray()
        poiIds.forEach {
            if (mAllPois[it] == null) {
                query.put(it)
            }
        }
        val requestQuery = JSONObject()
        requestQuery.put("type", Vg3DEngineObjectType.POI_HANDLE.type)
        requestQuery.put("ids", query)
        val response = JSONArray(mController.get(mVenueHandle, requestQuery.toString()))
        for (i in 0 until response.length()) {
            val responseVal = response.getJSONObject(i)
            val handle = responseVal.getJSONArray("handle")
            val info = responseVal.getJSONObject("info")
            info.optString("id")?.takeIf { it.isNotEmpty() }?.let { poiId ->
                val poiHandle = Handle.fromJSON(handle)
                if (poiHandle.isValid()) {
                    mAllPois[poiId] = poiHandle
                }
            }
        }
        return mAllPois
    }

    /**
     * Resolves POIs in stages: ids to handles, handles to POI info, each POI's "features" to
     * feature data, and for points one more call for their image and label features. Every feature
     * and point feature gets a fresh UUID with its handle cached, and points are registered in the
     * point manager. "features" in the POI info is replaced by the model list, and POIs with an
     * empty id are left out.
     */
    override fun queryPoiData(poiIds: List<String>): List<com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePoi> {
        val output = ArrayList<com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePoi>()
        val query = JSONArray()
        if (poiIds.isEmpty()) {
            return emptyList()
        } else {
            if (mVenueHandle != null) {
                poiIds.forEach {
                    val poiIdRequest = JSONObject().apply {
                        put("id", it)
                        put("type", Vg3DEngineObjectType.POI.type)
                    }
                    query.put(poiIdRequest)
                }

                logger.d(TAG, "---- queryPoiData ----")
                logger.d(TAG, "request poi : $query")
                // The first get answers with handle entries, which are sent unchanged as the
                // second request to read the POI info.
                val handleQuery = mController.get(mVenueHandle, query.toString())
                logger.d(TAG, "result : $handleQuery")
                val requestWithHandle = JSONArray(handleQuery)
                logger.d(TAG, "request with handle: $requestWithHandle")
                val response = JSONArray(mController.get(mVenueHandle, requestWithHandle.toString()))
                logger.d(TAG, "result : $response")
                logger.d(TAG, "---- end queryPoiData ----")

                for (i in 0 until response.length()) {
                    val responseVal = response.getJSONObject(i)
                    val handle = responseVal.getJSONArray("handle")
                    val info = responseVal.getJSONObject("info")
                    if (info.length() > 0) {
                        val layerName = getLayerName(info.getJSONArray("layerHandle"))

                        val poiId = info.optString("id")

                        // new way to really manage features
                        val queryFeature = info.optJSONArray("features")
                        logger.d(TAG, "All Feature : $queryFeature")
                        // The POI's "features" entry is a request array of feature handles and is
                        // sent as it is.
                        val allFeatures = JSONArray(mController.get(mVenueHandle, queryFeature.toString()))
                        logger.d(TAG, "All Feature : $allFeatures")
                        if (allFeatures.length() > 0) {
                            val poiFeatures = ArrayList<Vg3DEnginePoiFeature>()
                            for (j in 0 until allFeatures.length()) {
                                val id = UUID.randomUUID()
                                val featureVal = allFeatures.getJSONObject(j)
                                val featureHandle = Handle.fromJSON(featureVal.getJSONArray("handle"))
                                val featureInfo = featureVal.getJSONObject("info")

                                when (Vg3DEngineObjectType.fromHandleType(featureHandle.mHandleType)) {
                                    Vg3DEngineObjectType.POINT -> {
                                        val pointInfo = sanitizePointData(featureInfo)

                                        featureInfo.optJSONArray("features")?.let {
                                            logger.d(TAG, "Query PoiData : POINT Feature request : $it")
                                            val pointFeatureRequest = it
                                            val pointResult = JSONArray(mController.get(mVenueHandle, pointFeatureRequest.toString()))
                                            logger.d(TAG, "Query PoiData : POINT Feature response : $pointResult")

                                            val features = ArrayList<Vg3DEnginePointFeature>()
                                            for (k in 0 until pointResult.length()) {
                                                val pointFeatureInfo = pointResult.getJSONObject(k)
                                                val pointFeatureHandle = Handle.fromJSON(pointFeatureInfo.getJSONArray("handle"))
                                                val pointFeature = pointFeatureInfo.getJSONObject("info")
                                                val pointId = UUID.randomUUID()

                                                when (Vg3DEngineObjectType.fromHandleType(pointFeatureHandle.mHandleType)) {
                                                    Vg3DEngineObjectType.POINT_LABEL_FEATURE -> features.add(Vg3DEnginePointLabelFeature(pointId, pointFeature))
                                                    Vg3DEngineObjectType.POINT_IMAGE_FEATURE -> features.add(Vg3DEnginePointImageFeature(pointId, pointFeature))
                                                    else -> {
                                                        logger.w("VisioMoveController", "queryAllPoiData::Wrong handle type found in PointFeature")
                                                    }
                                                }

                                                mAllPointsFeatures[pointId] = pointFeatureHandle

                                            }
                                            // The point's info carries its image and label feature
                                            // models under "features" before the point is built
                                            // from it.
                                            pointInfo.put("features", features)
                                        }
                                        val point = Vg3DEnginePoint(layerName, poiId, id, pointInfo)
                                        m3DEngine?.vgPointManager?.mAllPoints?.put(id, point)
                                        poiFeatures.add(point)
                                    }
                                    Vg3DEngineObjectType.POF -> poiFeatures.add(Vg3DEnginePointOfFocus(id, featureInfo))
                                    Vg3DEngineObjectType.VIEWPOINT -> poiFeatures.add(Vg3DEngineViewPoint(id, featureInfo))
                                    Vg3DEngineObjectType.POLYGON -> poiFeatures.add(Vg3DEnginePolygon(id, featureInfo.put("poiID", poiId)))
                                    else -> {
                                        logger.w(TAG, "Get All Poi Features = Feature of type ${Vg3DEngineObjectType.fromHandleType(featureHandle.mHandleType)} unknown")
                                    }
                                }

                                // Cached even for unrecognised feature types, which are only
                                // logged.
                                mAllPoisFeatures[id] = featureHandle
                            }

                            info.put("features", poiFeatures)
                        }

                        if (poiId.isNotEmpty()) {
                            val poiHandle = Handle.fromJSON(handle)
                            // The POI handle is cached and the POI returned only when its id is
                            // non-empty.
                            mAllPois[poiId] = poiHandle
                            output.add(com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePoi(poiId, layerName, info))
                        } else {
                            continue
                        }
                    }
                }
            }
        }

        return output
    }

    /**
     * Sends a compute request on the venue and parses the reply as an object. null or the text
     * "null" gives an empty object, and so does a reply that is not an object, such as "true",
     * because the JSONException is caught.
     */
    override fun compute(request: JSONObject): JSONObject {
        var output = JSONObject()
        mVenueHandle?.let {
            try {
                val response = mController.compute(it, request.toString())
                if (response != null && !response.contentEquals("null")) {
                    output = JSONObject(response)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
        return output
    }

    /**
     * Unlike compute, a bare "true" or "false" reply is wrapped as {"result": "true"} with the
     * value kept as a string. A reply that is neither of those nor an object lets the
     * JSONException reach the caller.
     */
    override fun computeWithVenueHandle(request: JSONObject): JSONObject {
        var output = JSONObject()
        mVenueHandle?.let {
            val resultString = mController.compute(it, request.toString())
            if (resultString != null && !resultString.contentEquals("null")) {
                if ((resultString.contentEquals("true")) || (resultString.contentEquals("false"))) {
                    output = JSONObject().put("result", resultString)
                }
                else {
                    output = JSONObject(resultString)
                }
            }
        }
        return output
    }

    /**
     * Computes on the view handle but still needs a loaded venue. There is no exception handling,
     * so a reply that is not an object throws.
     */
    override fun computeWithViewHandle(request: JSONObject): JSONObject {
        var output = JSONObject()
        val viewHandle = mSurfaceView?.handle

        if ((mVenueHandle != null) && (viewHandle != null)) {
            val response = mController.compute(viewHandle, request.toString())
            if (response != null && !response.contentEquals("null")) {
                output = JSONObject(response)
            }
        }
        return output
    }

    /**
     * Reads the info of a point cached in mAllPoisFeatures. The result is empty when the venue or
     * the point is unknown.
     */
    override fun getPointData(id: UUID): JSONObject {
        var output = JSONObject()
        val pointHandle = mAllPoisFeatures[id]
        if (mVenueHandle != null && pointHandle != null ) {
            val request = JSONArray()
            request.put(pointHandle.toJSON())
            val result = mController.getAsArray(mVenueHandle, request)
            output = result.getJSONObject(0).getJSONObject("info")
        }
        return output
    }

    /**
     * Skips features whose handle type ends with "None". For image updates, width and height are
     * rewritten as ints that default to 1, so a width of 2.7 becomes 2, whereas createPointFeature
     * keeps doubles.
     */
    override fun updatePointFeatureData(featureId: UUID, data : JSONObject): Boolean {
        var output = false
        if (mVenueHandle != null)
        {
            val featureHandle = mAllPointsFeatures[featureId]
            if (featureHandle != null && !featureHandle.mHandleType.endsWith("None"))
            {
                val imageUrl = data.optString("url","")
                if (imageUrl.isNotEmpty()) {
                    val xx = data.optInt("width",1)
                    val yy = data.optInt("height",1)
                    data.put("height", yy).put("width", xx).put("url", imageUrl)
                }

                val request = UpdateRequestBuilder()
                        .withHandle(featureHandle, data)
                        .build()
                val results = updateVenueTransaction.autoCommit(request) {
                    mController.update(mVenueHandle, it)
                }
                output = results.first()
            }
        }

        return output

    }

    /**
     * Addresses the POI by id through the builder rather than through a cached handle. Returns the
     * first result, or false when there is none.
     */
    override fun updatePoiName(poiId: String, poiName: String): Boolean {
        var output = false
        if (mVenueHandle != null) {
            val request = UpdateRequestBuilder()
                    .withPoi(poiId, poiName)
                    .build()
            val results = updateVenueTransaction.autoCommit(request) {
                mController.update(mVenueHandle, it)
            }
            val result = results.firstOrNull()
            if (result != null) {
                output = result
            }
        }
        return output
    }


    /**
     * Addresses the POI by id through withPoiData, so no cached handle is needed. The first
     * Boolean of the update becomes the result.
     */
    override fun updatePoiData(poiID: String, poiData: JSONObject): Boolean {
        var output = false
        if (mVenueHandle != null) {
            val request = UpdateRequestBuilder()
                    .withPoiData(poiID, poiData)
                    .build()

            val results = updateVenueTransaction.autoCommit(request) {
                mController.update(mVenueHandle, it)
            }
            output = results.first()
        }
        return output
    }


    /**
     * Updates each line through update, so every line is its own autoCommit. The output has one
     * entry per line in the input order, and is empty without a venue.
     */
    override fun updateLines(lines: ArrayList<Vg3DEngineLine>, data: JSONObject):  ArrayList<Boolean> {
        val output = ArrayList<Boolean>()
        if (mVenueHandle != null) {
            lines.forEach {
                output.add(update(it.id, Vg3DEngineObjectType.LINE, data))
            }
        }
        return output
    }

    /**
     * Updates the first image feature, among the POI's point features, that has a cached handle. A
     * POI without one is left unchanged and returns false. Width and height are set only for a
     * non-empty "url", but "url" itself is always written, possibly as an empty string.
     */
    override fun updatePoiIcon(poi: com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePoi, poiIconData: JSONObject): Boolean {
        var output = false
        if (mVenueHandle != null) {
            val filter = poi.mFeatures.filterIsInstance<Vg3DEnginePoint>()
            val poiHandle = filter
                    .flatMap { it.mFeatures }
                    .filterIsInstance<Vg3DEnginePointImageFeature>()
                    .firstNotNullOfOrNull { feature ->
                        feature.mID?.let {
                            mAllPointsFeatures[it]
                        }
                    }
            poiHandle?.let {
                val imageUrl = poiIconData.optString("url","")
                if (imageUrl.isNotEmpty()) {
                    val xx = poiIconData.optInt("width",1)
                    poiIconData.put("height", poiIconData.optInt("height",1))
                    poiIconData.put("width", xx)
                }

                poiIconData.put("url", imageUrl)

                val request = UpdateRequestBuilder()
                        .withHandle(poiHandle, poiIconData)
                        .build()
                val results = updateVenueTransaction.autoCommit(request) {
                    mController.update(mVenueHandle, it)
                }
                output = results.first()
            }
        }
        return output
    }

    override fun convertEnumValueToControllerString(enumType: Vg3DEngineEnumType, value: String): String {
        // The !! makes a value with no mapping throw NullPointerException instead of returning a
        // string.
        return VisioMoveEnumUtils.getVisioMoveEnumTypeFromVg3DEngineEnumValue(enumType, value)!!
    }

    /**
     * Colours each given handle by setting both top and bottom colours and turning the custom
     * colour on. All updates run between beginUpdateTransaction and commitUpdateTransaction, and
     * the result holds only the last element's first Boolean.
     */
    override fun updatePoisColors(poisInfo: HashMap<Handle, Int>): Boolean {
        var output = false
        if (mVenueHandle != null) {

            beginUpdateTransaction()
            try {
                for (element in poisInfo) {
                    val color = JSONObject()
                    color.put("topColor", element.value.hexColorCode())
                    color.put("bottomColor", element.value.hexColorCode())
                    color.put("hasCustomColor", true)

                    val polygonHandle = element.key

                    val request = UpdateRequestBuilder()
                            .withHandle(polygonHandle, color)
                            .build()

                    val results = updateVenueTransaction.autoCommit(request) {
                        mController.update(mVenueHandle, it)
                    }
                    output = results.first()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // Reached even when a JSONException stopped the loop early, so every begin is matched
            // by a commit.
            commitUpdateTransaction()


        }
        return output
    }

    /**
     * For each POI, turns off its custom colour. When poisIdHasSurface maps its id to true, it
     * also sets each of its point image features that has a cached handle to white. As in
     * updatePoisColors, everything runs between begin and commit, and the result is the last
     * Boolean obtained.
     */
    override fun resetPoisColors(pois: ArrayList<com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePoi>, poisIdHasSurface: HashMap<String, Boolean>): Boolean {
        var output = false
        if (mVenueHandle != null) {
            beginUpdateTransaction()
            try {
                for (poi in pois) {

                    // 1. reset the pois color
                    val color = JSONObject().put("hasCustomColor", false)
                    mAllPois[poi.id]?.let { poiHandle ->
                        val request = UpdateRequestBuilder()
                                .withHandle(poiHandle, color)
                                .build()

                        val results = updateVenueTransaction.autoCommit(request) {
                                mController.update(mVenueHandle, request)
                        }
                        output = results.first()

                    }

                    // 2. if the pois has a poi polygon, we reset the color of the poi polygon
                    if(poisIdHasSurface[poi.id] == true) {
                        val filter = poi.mFeatures.filterIsInstance<Vg3DEnginePoint>()
                        var poiHandles = filter
                                .flatMap { it.mFeatures }
                                .filterIsInstance<Vg3DEnginePointImageFeature>()

                        for ( poiHandleData in poiHandles) {
                            val color = JSONObject()
                            color.put("color", Color.WHITE.hexColorCode())
                            mAllPointsFeatures[poiHandleData.id]?.let { poiHandle ->

                                val request = UpdateRequestBuilder()
                                        .withHandle(poiHandle, color)
                                        .build()

                                val results = updateVenueTransaction.autoCommit(request) {
                                    mController.update(mVenueHandle, it)
                                }
                                output = results.first()
                            }
                        }

                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            commitUpdateTransaction()
        }
        return output
    }

    /**
     * Reverse lookup by handle type and id rather than Handle equality. Returns "" for an invalid
     * handle or an empty cache, and throws NoSuchElementException when layers are cached but none
     * matches.
     */
    override fun getLayerName(layerRequest: JSONArray): String {
        val handle = Handle.fromJSON(layerRequest)
        var output = ""
        if(handle.isValid() && mAllLayers.isNotEmpty()) {
            val filter = mAllLayers.filterValues {
                (it.mHandleType == handle.mHandleType) && (it.mHandleId == handle.mHandleId)
            }
            output = filter.keys.first()
        }
        return  output
    }

    /**
     * Sends all positions as one "boundaries" array in an update on the view, without the view
     * transaction. withHandle gets no handle argument. Does nothing without a view.
     */
    override fun setBoundaries(boundingPositions: ArrayList<Vg3DEnginePosition>) {
        mSurfaceView?.let {
            val boundaries = JSONArray()
            for (position in boundingPositions) {
                boundaries.put(position.toJSON())
            }
            val info = JSONObject().put("boundaries", boundaries)

            val request = UpdateRequestBuilder()
                    .withHandle(data = info)
                    .build()

            mController.update(it.handle, request)
        }
    }

    /**
     * Requests VenueInfo and configuration, in that order, in one get and merges both infos into
     * one object. Venue info keys are written last, so they win on a clash. The configuration
     * handle is cached for setMapFont. A non-empty reply must hold both elements, because index 1
     * is read unchecked.
     */
    override fun getConfiguration(): JSONObject {
        val configuration = JSONObject()
        if (mVenueHandle != null) {
            val venueInfoRequest = JSONArray()
            venueInfoRequest.put(JSONObject().put("type", "VenueInfo"))
            val configurationRequest = JSONObject().put("type", "configuration")
            venueInfoRequest.put(configurationRequest)
            val venueInfos = JSONArray(mController.get(mVenueHandle, venueInfoRequest.toString()))
            if (venueInfos.length() > 0) {
                val venueInfo = venueInfos.getJSONObject(0).getJSONObject("info")
                val configurationInfo = venueInfos.getJSONObject(1).getJSONObject("info")
                val configurationHandle = venueInfos.getJSONObject(1).getJSONArray("handle")
                mConfigurationHandle = Handle.fromJSON(configurationHandle)

                configurationInfo.keys().forEach {
                    configuration.put(it, configurationInfo.get(it))
                }

                venueInfo.keys().forEach {
                    configuration.put(it, venueInfo.get(it))
                }

            }
        }
        return  configuration
    }

    /**
     * Sets the font file on the configuration handle, or on a default Handle() before
     * getConfiguration has run. Returns the controller's results directly, and an empty list
     * without a venue.
     */
    override fun setMapFont(mapFontFile: String): ArrayList<Boolean> {
        if (mVenueHandle != null) {
            val request = UpdateRequestBuilder()
                    .withHandle(mConfigurationHandle ?: Handle(),
                            JSONObject().put("mapFontFile", mapFontFile))
                    .build()
            return mController.update(mVenueHandle, request)
        }
        return ArrayList()
    }

    override fun unloadConfiguration() {
        TODO("Not yet implemented")
    }

    /**
     * Animates several objects with the same info. The info is repeated once per handle found, so
     * handles and infos pair up by position. Ids without a cached handle are skipped, and nothing
     * is sent when no handle is found.
     */
    override fun animate(objectIDs: ArrayList<Any>, objectType: Vg3DEngineObjectType, objectInfo: JSONObject) {
        mSurfaceView?.let {
            val handlers = ArrayList<Handle>()
            val objInfo = ArrayList<JSONObject>()
            for (objectId in objectIDs) {
                val objectHandle = getVMHandleFromObjectType(objectId, objectType)
                if (objectHandle != null) {
                    handlers.add(objectHandle)
                    objInfo.add(objectInfo)
                }
            }
            if (handlers.isNotEmpty() && objInfo.isNotEmpty()) {
                mController.animate(it.handle, handlers, objInfo)
            }
        }
    }

    /**
     * Takes one info per object. Handles are collected in id order, ids without a cached handle
     * are skipped, and the info list is passed as given.
     */
    override fun animate(objectIDs: ArrayList<Any>, objectType: Vg3DEngineObjectType, objectInfo: ArrayList<JSONObject>) {
        mSurfaceView?.let {
            val handlers = ArrayList<Handle>()
            for (objectId in objectIDs) {
                val objectHandle = getVMHandleFromObjectType(objectId, objectType)
                if (objectHandle != null) {
                    handlers.add(objectHandle)
                }
            }
            if (handlers.isNotEmpty()) {
                mController.animate(it.handle, handlers, objectInfo)
            }
        }
    }

    /**
     * Builds handles straight from each type's type string and the id parsed as a Long, without
     * the caches. For example, ids ["12"] with [POI] send one handle with POI's type and id 12.
     * Returns empty when there are no ids or fewer types than ids, and a non-numeric id throws
     * NumberFormatException.
     */
    override fun get(objectIDs: List<String>, objectTypes: List<Vg3DEngineObjectType>): List<JSONObject> {
        if (objectIDs.isEmpty() || (objectIDs.size > objectTypes.size)) {
            return emptyList()
        }

        val request = JSONArray().apply {
            for (index in objectIDs.indices) {
                put(Handle(objectTypes[index].type, objectIDs[index].toLong()).toJSON())
            }
        }

        return JSONArray(mController.get(mVenueHandle, request.toString())).run {
            val result = ArrayList<JSONObject>()
            for (i in 0 until length()) {
                result.add(getJSONObject(i))
            }
            return@run result.toList()
        }

    }

    override fun setVg3DEngine(engine: Vg3DEngine) {
        m3DEngine = engine
    }

    override fun requestViewRendering() {
        mSurfaceView?.requestRender()
    }

    /**
     * Removes a cached object right away through removeTransaction.autoCommit, then drops it from
     * the local cache. Calls without a venue, or for objects without a cached handle, do nothing.
     */
    override fun remove(objectID: Any, objectType: Vg3DEngineObjectType) {
        if (mVenueHandle != null) {
            getVMHandleFromObjectType(objectID, objectType)?.let {
                removeTransaction.autoCommit(it) { data ->
                    val request = arrayListOf(data)
                    mController.remove(mVenueHandle, request)
                    listOf(true)
                }
                removeVMHandleFromLocalCache(objectID, objectType)
            }
        }
    }

}
