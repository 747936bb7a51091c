/*
 * Keeps the SDK's in-memory POI, internal POI and category stores, and turns POI changes into JSON
 * payloads for the 3D engine's POI, point and animation managers. It registers for notifications
 * when built and relies on their order: the bundle-ready signal stores the manifest and
 * descriptor, the parameters signal installs the venue layout and real DAOs in place of null
 * objects, the position utilities arrive separately, and the LOAD_POI_DATA state reads and merges
 * the bundle's localized JSON into the DAOs. Batch updates parse each POI's JSON into global
 * fields and image features, write engine POIs inside create and update transactions, add points
 * in a second create transaction, then fetch images on a background coroutine in a third set of
 * transactions. Point payloads are diffed against the old* snapshot fields kept on each POI, so
 * only changed properties are sent. POI queries become one fastest-route request per accepted POI,
 * passed to a result collector.
 */
package com.renlevex.visiomoveessential.internal.features.poi

import android.annotation.SuppressLint
import android.net.Uri
import com.renlevex.visiomoveessential.callbacks.VMEPoiFilterCallback
import com.renlevex.visiomoveessential.enums.VMEPoiAltitudeMode
import com.renlevex.visiomoveessential.enums.VMEPoiAnchorMode
import com.renlevex.visiomoveessential.enums.VMEPoiDisplayMode
import com.renlevex.visiomoveessential.enums.VMERouteDestinationsOrder
import com.renlevex.visiomoveessential.enums.VMERouteRequestType
import com.renlevex.visiomoveessential.internal.core.VMENotificationCenter
import com.renlevex.visiomoveessential.internal.core.signals.VMEBundleReadyReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEBundleReadySignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEErrorSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapDataLoadedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEParametersLoadedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEParametersLoadedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiDataLoadedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiDataPositionSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiDataUpdatedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEPositionUtilsReadyReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEPositionUtilsReadySignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEStateReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEStateSignal
import com.renlevex.visiomoveessential.internal.datasource.category.VMECategoryDao
import com.renlevex.visiomoveessential.internal.datasource.category.VMECategoryDaoCore
import com.renlevex.visiomoveessential.internal.datasource.category.VMECategoryDaoNull
import com.renlevex.visiomoveessential.internal.datasource.poi.VMEPoiDao
import com.renlevex.visiomoveessential.internal.datasource.poi.VMEPoiDaoCore
import com.renlevex.visiomoveessential.internal.datasource.poi.VMEPoiDaoNull
import com.renlevex.visiomoveessential.internal.datasource.poi.VMEPoiInternalDao
import com.renlevex.visiomoveessential.internal.datasource.poi.VMEPoiInternalDaoCore
import com.renlevex.visiomoveessential.internal.datasource.poi.VMEPoiInternalDaoFloorDecorator
import com.renlevex.visiomoveessential.internal.datasource.poi.VMEPoiInternalDaoNull
import com.renlevex.visiomoveessential.internal.features.overlay.VMELayoutSpecification
import com.renlevex.visiomoveessential.internal.features.poi.routeresult.VMERouteResultCollector
import com.renlevex.visiomoveessential.internal.features.poi.routeresult.VMERouteResultsRunnable
import com.renlevex.visiomoveessential.internal.features.poi.routeresult.VMESequentialEventQueue
import com.renlevex.visiomoveessential.internal.features.resources.VMEResourceManager
import com.renlevex.visiomoveessential.internal.features.route.VMEComputeRouteAPIBridge
import com.renlevex.visiomoveessential.internal.models.VMEBundleManifest
import com.renlevex.visiomoveessential.internal.models.VMEPoiOrientationFacing
import com.renlevex.visiomoveessential.internal.models.VMEPoiOrientationFixed
import com.renlevex.visiomoveessential.internal.models.VMEPoiOrientationFlat
import com.renlevex.visiomoveessential.internal.models.VMEState
import com.renlevex.visiomoveessential.internal.models.VMEVenueLayout
import com.renlevex.visiomoveessential.internal.utils.VMEJsonUtils
import com.renlevex.visiomoveessential.internal.utils.VMELocale
import com.renlevex.visiomoveessential.internal.utils.VMEPositionUtils
import com.renlevex.visiomoveessential.internal.utils.hexColorCode
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineAltitudeMode
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineAnchorMode
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineObjectType
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineOrientation
import com.renlevex.visiomoveessential.internal.vg3dengine.managers.Vg3DEngineAnimationManager
import com.renlevex.visiomoveessential.internal.vg3dengine.managers.Vg3DEnginePoiManager
import com.renlevex.visiomoveessential.internal.vg3dengine.managers.Vg3DEnginePointManager
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEngineAnimation
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePoi
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePoint
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePointImageFeature
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePosition
import com.renlevex.visiomoveessential.internal.views.VMELocatePoiView
import com.renlevex.visiomoveessential.models.VMECategories
import com.renlevex.visiomoveessential.models.VMECategory
import com.renlevex.visiomoveessential.models.VMEMapDescriptor
import com.renlevex.visiomoveessential.models.VMEPoi
import com.renlevex.visiomoveessential.models.VMEPoiFilter
import com.renlevex.visiomoveessential.models.VMEPoiOrientation
import com.renlevex.visiomoveessential.models.VMEPoiSize
import com.renlevex.visiomoveessential.models.VMEPoiVisibilityRamp
import com.renlevex.visiomoveessential.models.VMEPosition
import com.renlevex.visiomoveessential.models.VMERouteRequest
import com.renlevex.visiomoveessential.models.VMESceneContext
import com.renlevex.visiomoveessential.models.buildCategory
import java.io.File
import java.util.LinkedList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Default [VMEPoiInterface] implementation. Maintains POI data in memory via [VMEPoiDao]
 * and [VMEPoiInternalDao], loads POI data from resource bundles, and delegates route queries
 * to [VMERouteResultCollector].
 *
 * Subscribes to bundle/map/parameters/position utils/state signals for lifecycle-appropriate data loading.
 */
internal class VMEPoiDataSource(
        private val notificationCenter: VMENotificationCenter,
        private val computeRouteAPIBridge: VMEComputeRouteAPIBridge,
        val resourceManager: VMEResourceManager,
        private val locatePoiView: VMELocatePoiView,
        private val vgPoiManager: Vg3DEnginePoiManager,
        val vgPointManager: Vg3DEnginePointManager,
        private val vgAnimationManager: Vg3DEngineAnimationManager,
) : VMEPoiInterface ,
        VMEBundleReadyReceiver,
        VMEMapDataLoadedReceiver,
        VMEParametersLoadedReceiver,
        VMEPositionUtilsReadyReceiver,
        VMEStateReceiver {

    companion object {
        private val TAG: String = "VisioMoveEssential"
        /**
         * Duration sent in every position and scale animation payload built below.
         */
        private const val sAnimationDuration: Float = 0.5f
        /**
         * Top-level keys read from the merged localized JSON: POIs, categories, and an optional
         * icon base URL that is copied into each POI and category.
         */
        private const val kPoiKey: String = "places"
        private const val kCategoriesKey: String = "categories"
        private const val kBaseIconUrlKey: String = "baseIconURL"

        /**
         * Translates the nine public anchor modes to engine anchors; the three centred edge modes
         * map to engine names without CENTER, e.g. TOP_CENTER becomes TOP. The payload builders
         * look values up here, so a mode absent from this map would be sent as null.
         */
        private val sAnchorMode: Map<VMEPoiAnchorMode, Vg3DEngineAnchorMode> =
            mapOf(
                VMEPoiAnchorMode.TOP_LEFT to Vg3DEngineAnchorMode.TOP_LEFT,
                VMEPoiAnchorMode.TOP_CENTER to Vg3DEngineAnchorMode.TOP,
                VMEPoiAnchorMode.TOP_RIGHT to Vg3DEngineAnchorMode.TOP_RIGHT,
                VMEPoiAnchorMode.CENTER_LEFT to Vg3DEngineAnchorMode.CENTER_LEFT,
                VMEPoiAnchorMode.CENTER to Vg3DEngineAnchorMode.CENTER,
                VMEPoiAnchorMode.CENTER_RIGHT to Vg3DEngineAnchorMode.CENTER_RIGHT,
                VMEPoiAnchorMode.BOTTOM_LEFT to Vg3DEngineAnchorMode.BOTTOM_LEFT,
                VMEPoiAnchorMode.BOTTOM_CENTER to Vg3DEngineAnchorMode.BOTTOM,
                VMEPoiAnchorMode.BOTTOM_RIGHT to Vg3DEngineAnchorMode.BOTTOM_RIGHT
            )
        /**
         * Same translation for altitude modes; both public values are covered.
         */
        private val sAltitudeMode: Map<VMEPoiAltitudeMode, Vg3DEngineAltitudeMode> =
            mapOf(
                VMEPoiAltitudeMode.ABSOLUTE to Vg3DEngineAltitudeMode.ABSOLUTE,
                VMEPoiAltitudeMode.RELATIVE to Vg3DEngineAltitudeMode.RELATIVE
            )
    }

    /** True once all POI IDs have been queried from the engine. */
    private var allPoisLoaded: Boolean = false
    /** Indicates whether the map data has been loaded. */
    private var dataLoaded: Boolean = false
    /**
    * Bundle manifest representing the currently loaded bundle.
    *
    * Initialized through the [VMEBundleReadyReceiver] when [VMEBundleReadySignal] is posted.
    */
    private var mBundleManifest: VMEBundleManifest? = null
    /**
    * Map descriptor for the loaded bundle.
    *
    * Initialized through the [VMEBundleReadyReceiver] when [VMEBundleReadySignal] is posted.
    */
    private var mMapDescriptor: VMEMapDescriptor? = null
    /**
    * Position utilities initialized through the [VMEPositionUtilsReadyReceiver].
    */
    private var mPositionUtils: VMEPositionUtils? = null
    /** Venue layout.
    *
    * Null until [receiveParametersLoadedSignal] updated this attribute.
    */
    private var mVenueLayout: VMEVenueLayout? = null
    /** Data access object for POI instances. */
    private var mPoiDao: VMEPoiDao? = VMEPoiDaoNull()
    /** Internal POI data access object. */
    private var mPoiInternalDao: VMEPoiInternalDao? = VMEPoiInternalDaoNull()
    /** Data access object for POIs categories. */
    private var mCategoryDao: VMECategoryDao? = VMECategoryDaoNull()
    /**
     * Localized JSON fragments in the order they were read; populatePoiDataFromRawData deep-merges
     * them front to back, so a later fragment (the preferred language) overrides keys of an
     * earlier one (the default locale).
     */
    private val mRawPoiAndCategoryData: MutableList<JSONObject> = LinkedList()
    /**
     * Serializes the deferred surface colour changes queued by setSurfacePoiColor.
     */
    private var mSequentialEventQueue: VMESequentialEventQueue = VMESequentialEventQueue()
    /**
     * Engine POI per ID, filled by addOrUpdatePoi; updatePoisData creates points only for IDs
     * present here.
     */
    private var mVgEnginePoi: HashMap<String, Vg3DEnginePoi> = hashMapOf()


    /**
     * Registering here lets the receiver callbacks below fire as soon as the object exists; the
     * DAOs stay null objects until the parameters signal arrives.
     */
    init {
        notificationCenter.addObserver(this)
    }

    /**
     * Sends the POI's descriptive fields to the engine POI manager. The layer name comes from the
     * position's scene context, falling back to "" when there is no position or the venue layout
     * resolves no layer; before the venue layout is known nothing is sent and null is returned.
     */
    private fun addOrUpdatePoiToMap(poi: VMEPoi): Vg3DEnginePoi? {
        mVenueLayout?.let { vl ->
            val poiData = JSONObject()
                    .put("id", poi.id)
                    .put("name", poi.name)
                    .put("infoUrl", poi.htmlDescription)
                    .put("icon", poi.icon)
                    .put("fontColor", poi.fontColor)
            val refPosition: VMEPosition? = poi.position
            val context: VMESceneContext? = refPosition?.scene
            if (context != null) {
                return vgPoiManager.createOrUpdatePoi(poi.id, vl.getLayerNameForSceneContext(context) ?: "", poiData)
            } else
                return vgPoiManager.createOrUpdatePoi(poi.id, "", poiData)
        }
        return null
    }

    /**
     * Builds a point payload holding only the properties that differ from the POI's old* snapshot,
     * updating each snapshot as it goes, so repeated calls with unchanged values send an almost
     * empty payload. Example: a POI whose only change is its size yields just
     * geometryConstantSizeDistance and scale. The snapshots are updated before the engine call,
     * whatever that call returns.
     */
    private fun addOrUpdatePointToPoi(poi: VMEPoi): Vg3DEnginePoint? {
        val pointData = JSONObject()
        val poiPos: VMEPosition? = poi.position
        var layerName: String = ""

        val vl = mVenueLayout
        // Without a venue layout or a position, a non-static POI gets no point at all, while a
        // static POI continues and receives only its non-position changes.
        if (vl != null && poiPos != null) {
            // Position and layer are sent only when the position changed; otherwise layerName
            // stays "" for this update.
            if (poiPos != poi.oldPosition) {
                val ctx: VMESceneContext = poiPos.scene
                pointData.put("position", JSONArray()
                    .put( poiPos.longitude )
                    .put( poiPos.latitude )
                    .put( poiPos.altitude))
                layerName = vl.getLayerNameForSceneContext(ctx) ?: ""
                poi.oldPosition = poi.position
            }
        } else if (!poi.isStatic) {
            return null
        }

        if (poi.anchorMode != poi.oldAnchorMode) {
            pointData.put("anchorMode", sAnchorMode[poi.anchorMode])
            poi.oldAnchorMode = poi.anchorMode
        }

        if (poi.altitudeMode != poi.oldAltitudeMode) {
            pointData.put("altitudeMode", sAltitudeMode[poi.altitudeMode])
            poi.oldAltitudeMode = poi.altitudeMode
        }

        if (poi.displayMode != poi.oldDisplayMode) {
            // Overlay mode draws on top with the dynamic POI overlay z-index; any other mode only
            // turns drawOnTop off and sends no zIndex.
            if (poi.displayMode == VMEPoiDisplayMode.OVERLAY) {
                pointData.put("drawOnTop", true)
                pointData.put("zIndex", VMELayoutSpecification.VMEZIndexOrder.DYNAMIC_POI_OVERLAY.value)
            } else {
                pointData.put("drawOnTop", false)
            }
            poi.oldDisplayMode = poi.displayMode
        }

        if (poi.size != poi.oldSize) {
            pointData.put("geometryConstantSizeDistance", poi.size.sizeDistance)
            pointData.put("scale", poi.size.scale)
            poi.oldSize = poi.size
        }

        if (poi.visibilityRamp != poi.oldVisibilityRamp) {
            // The ramp is sent as four numbers in the order start visible, fully visible, start
            // invisible, fully invisible.
            pointData.put("visibilityRamp", JSONArray()
                .put(poi.visibilityRamp.startVisible)
                .put(poi.visibilityRamp.fullyVisible)
                .put(poi.visibilityRamp.startInvisible)
                .put(poi.visibilityRamp.fullyInvisible))
            poi.oldVisibilityRamp = poi.visibilityRamp
        }

        if (poi.orientation != poi.oldOrientation) {
            // Facing: heading and pitch follow the camera and roll is fixed modulo 180 degrees.
            // Flat: only heading follows the camera, pitch and roll are fixed. Fixed: all three
            // are fixed and the POI's own heading is sent.
            when (poi.orientation) {
                VMEPoiOrientationFacing -> {
                    Vg3DEngineOrientation.CAMERA_FACING.also {
                        pointData.put("headingConstraint", it)
                        pointData.put("pitchConstraint", it)
                    }

                    pointData.put("rollConstraint", Vg3DEngineOrientation.FIXED_MODULO_180_DEGREES)
                }
                VMEPoiOrientationFlat -> {
                    pointData.put("headingConstraint", Vg3DEngineOrientation.CAMERA_FACING)

                    Vg3DEngineOrientation.FIXED.also {
                        pointData.put("pitchConstraint", it)
                        pointData.put("rollConstraint", it)
                    }
                }
                is VMEPoiOrientationFixed -> {
                    Vg3DEngineOrientation.FIXED.also {
                        pointData.put("headingConstraint", it)
                        pointData.put("pitchConstraint", it)
                        pointData.put("rollConstraint", it)
                    }

                    pointData.put("heading", (poi.orientation as VMEPoiOrientationFixed).mHeading)
                }
            }
            poi.oldOrientation = poi.orientation
        }
        // The POI ID and the computed layer go with the payload to the point manager, whose result
        // is returned.
        return vgPointManager.createOrUpdatePointForPoi(poi.id, layerName, pointData)
    }

    /**
     * Creates a newly added POI on the map with a full point payload, not a diff against the old*
     * snapshots, then fetches its image. The engine POI gets only id, name and description.
     * Nothing happens before the venue layout is known or when the POI has no position; when the
     * scene resolves to no layer, no engine objects are made but the locate view is still told
     * about the POI.
     */
    @SuppressLint("SuspiciousIndentation")
    private fun addToMapAndSendSignal(poi: VMEPoi) {
        mVenueLayout?.let { venueLayout ->
            val data = JSONObject()
                    .put("id", poi.id)
                    .put("name", poi.name)
                    .put("infoUrl", poi.htmlDescription)

            var pos = poi.position

            pos?.let { position ->
                val context = position.scene
                var layerName = venueLayout.getLayerNameForSceneContext(context)
                if (layerName != null) {
                    val vgPoi = vgPoiManager.createOrUpdatePoi(poi.id, layerName, data)
                    vgPoi?.let { vgPoiNotNull ->
                        /* Position data */
                        val pointData = JSONObject()
                        pointData.put("position", JSONArray()
                            .put( position.longitude )
                            .put( position.latitude )
                            .put( position.altitude))
                        
                        /* Point data */
                        pointData.put("anchorMode", sAnchorMode[poi.anchorMode])
                        pointData.put("altitudeMode", sAltitudeMode[poi.altitudeMode])

                        if (poi.displayMode == VMEPoiDisplayMode.OVERLAY) {
                            pointData.put("drawOnTop", true)
                            pointData.put("zIndex", VMELayoutSpecification.VMEZIndexOrder.DYNAMIC_POI_OVERLAY.value)
                        } else {
                            pointData.put("drawOnTop", false)
                        }

                        pointData.put("geometryConstantSizeDistance", poi.size.sizeDistance)
                        pointData.put("scale", poi.size.scale)

                        pointData.put("visibilityRamp", JSONArray()
                            .put(poi.visibilityRamp.startVisible)
                            .put(poi.visibilityRamp.fullyVisible)
                            .put(poi.visibilityRamp.startInvisible)
                            .put(poi.visibilityRamp.fullyInvisible))

                        /* Orientation data */
                        when (poi.orientation) {
                            VMEPoiOrientationFacing -> {
                                Vg3DEngineOrientation.CAMERA_FACING.also {
                                    pointData.put("headingConstraint", it)
                                    pointData.put("pitchConstraint", it)
                                }

                                pointData.put("rollConstraint", Vg3DEngineOrientation.FIXED_MODULO_180_DEGREES)
                            }
                            VMEPoiOrientationFlat -> {
                                pointData.put("headingConstraint", Vg3DEngineOrientation.CAMERA_FACING)

                                Vg3DEngineOrientation.FIXED.also {
                                    pointData.put("pitchConstraint", it)
                                    pointData.put("rollConstraint", it)
                                }
                            }
                            is VMEPoiOrientationFixed -> {
                                Vg3DEngineOrientation.FIXED.also {
                                    pointData.put("headingConstraint", it)
                                    pointData.put("pitchConstraint", it)
                                    pointData.put("rollConstraint", it)
                                }

                                pointData.put("heading", (poi.orientation as VMEPoiOrientationFixed).mHeading)
                            }
                        }

                        val imageURLString = poi.imageURL.toString()
                        // The point is created under the engine POI's ID, and its image is
                        // attached only once the bitmap has been fetched.
                        val vgPoint = vgPointManager.createOrUpdatePointForPoi(vgPoiNotNull.id, layerName, pointData)
                        vgPoint?.let { vgPointNotNull ->
                                resourceManager.getImage(imageURLString) { bitmap ->
                                    val base64Image = resourceManager.getBase64ImageFromBitmap(bitmap, imageURLString)

                                    val width = bitmap.width
                                    val height = bitmap.height

                                    // The shorter side of the bitmap is normalized to 1.0 and the
                                    // longer one keeps the aspect ratio. Example: 200 wide by 100
                                    // high gives width 2.0 and height 1.0; 100 by 200 gives 1.0
                                    // and 2.0; a square gives 1.0 and 1.0.
                                    val imageHeight = if (width > height) {
                                        1.0
                                    } else {
                                        height.toDouble() / width
                                    }
                                    val imageWidth = if (width > height) {
                                        width.toDouble() / height
                                    } else {
                                        1.0
                                    }

                                    vgPointManager.createPointImage(
                                        vgPointNotNull.id, JSONObject().put("url", base64Image).put("width", imageWidth ).put("height", imageHeight))
                                }
                        }
                    }
                }
                // Reached for every positioned POI, whether or not a layer was found.
                locatePoiView.onPoiDataAdded(poi)
            }
        }
    }

    /**
     * Returns the point feature of the engine POI, scanning all features so the last point found
     * wins. Before the map-data-loaded signal it always returns null, which makes setPoiPosition
     * and setPoiSize return false and removeFromMapAndSendSignal skip the engine point.
     */
    private fun getVgPoint(poiId: String): Vg3DEnginePoint? {
        val poi: Vg3DEnginePoi? = vgPoiManager.queryPOI(poiId)

        var vgPoint: Vg3DEnginePoint? = null

        if(dataLoaded) {
            poi?.let { poi ->
                for (feature in poi.mFeatures) {
                    if (feature is Vg3DEnginePoint) {
                        vgPoint = feature
                    }
                }
            }
        }
        return vgPoint
    }

    /**
     * A POI counts as having a surface when the internal DAO knows more than one bounding position
     * for it and the POI DAO marks it static. Example: four bounding positions on a static POI
     * give true; one bounding position, or a dynamic POI, gives false. Missing DAOs or an unknown
     * ID give false.
     */
    private fun hasSurface(poiId: String): Boolean {
        val poiInternal = mPoiInternalDao
        val poiDao = mPoiDao
        if ((poiInternal == null) || (poiDao == null)) {
            return false
        }

        var hasSurface = (poiInternal.getPoi(poiId)?.boundingPositions?.size ?: 0) > 1
        if (hasSurface) {
            hasSurface = poiDao.get(poiId)?.isStatic == true
        }
        return hasSurface
    }

    /**
     * A String target is read as a POI ID and a VMEPosition target is resolved through the venue
     * layout. Any other target compares against "". A missing layer name, on either side, compares
     * as "".
     */
    private fun isTargetOnSameLayerAsPoiID(target: Any?, poiID: String?): Boolean
    {
        // Both DAOs must exist and the POI must be known to the POI DAO; otherwise the target is
        // treated as being on a different layer.
        val poiDao = mPoiDao
        val poiInternal = mPoiInternalDao
        if ((poiDao == null) || (poiInternal == null)) {
            return false
        }

        if (poiID == null || poiDao.get(poiID) == null) {
            return false
        }

        val poiInternalData = poiInternal.getPoi(poiID)
        var layout: String? = ""

        if (target is String) {
            val targetPoiInternalData = poiInternal.getPoi(target)
            layout = targetPoiInternalData?.layerName ?: ""
        } else if (target is VMEPosition) {
            layout = mVenueLayout?.getLayerNameForSceneContext(target.scene) ?: ""
        }

        val poiLayout = poiInternalData?.layerName ?: ""
        return poiLayout.contentEquals(layout ?: "")
    }

    /** Loads the POI and category data of the current bundle. */
    private fun loadPoiData() {
        // Nothing is loaded until both the bundle manifest and its resource path are known; the
        // raw fragments must be gathered before they are merged.
        mBundleManifest?.let{ bundleManifestNotNull ->
            bundleManifestNotNull.resourcePath?.let { path ->
                populateRawPoiAndCategoryData(path)
                populatePoiDataFromRawData()
            }
        }
    }

    /** Extracts a locale sub-object from a single unified bundle resource node.
     * Also extracts base icon url if present and adds it to the output to be passed forward */
    private fun localizeVenueLayoutFromUnifiedBundle(baseLayout: JSONObject, locale: String): JSONObject? {
        // Walks baseLayout[locale].localized.locale[locale]; any missing level, or a JSON error,
        // yields null. A non-empty baseIconURL found under localized is written into the returned
        // object so that it sits at top level after the deep merge, where
        // populatePoiDataFromRawData reads it. The returned object is the node inside baseLayout,
        // so that write also changes baseLayout.
        return try {
            val localeObj = baseLayout.optJSONObject(locale) ?: return null
            val localizedObj = localeObj.optJSONObject("localized") ?: return null
            val baseUrl = localizedObj.optString(kBaseIconUrlKey, "")
            val localeLayoutObj = localizedObj.optJSONObject("locale")
            val localeLayoutForLanguage = localeLayoutObj?.optJSONObject(locale) ?: return null
            if( baseUrl.isNotEmpty() ) {
                localeLayoutForLanguage.put(kBaseIconUrlKey, baseUrl)
            }
            localeLayoutForLanguage
        } catch (e: JSONException) {
            null
        }
    }

    /** Merges the raw data and fills the POI and category DAOs with it. */
    private fun populatePoiDataFromRawData() {
        // Merges the fragments into one object, then adds each POI not already in the DAO and each
        // category, and finally posts the loaded signal.
        try {
            var poiMap: JSONObject = JSONObject()
            for (rawData in this.mRawPoiAndCategoryData) {
                // Use deep merge to merge nested POI structures
                poiMap = VMEJsonUtils.deepMerge(poiMap, rawData)
            }

            val pois = poiMap.optJSONObject(kPoiKey)
            val categories = poiMap.optJSONObject(kCategoriesKey)
            val baseIconUrl = poiMap.optString(kBaseIconUrlKey, "")

            if (pois != null) {
                val poiIds = pois.keys()
                while (poiIds.hasNext()) {
                    val rawId = poiIds.next()
                    val poiJSON = pois.getJSONObject(rawId)

                    // An ID already in the DAO is kept as is, so POIs added earlier, for example
                    // through addOrUpdatePoi, are not overwritten by bundle data.
                    if(mPoiDao!!.get(rawId) != null) {
                        continue
                    }
                    // The shared icon base URL is copied into every new POI's JSON before the POI
                    // is built from it.
                    if( baseIconUrl.isNotEmpty() ) {
                        poiJSON.put(kBaseIconUrlKey, baseIconUrl)
                    }
                    val poi = VMEPoi(rawId, poiJSON.toString())
                    mPoiDao?.add(poi)
                }

                // Categories are only read when the merged data has a places object, and each is
                // built with the same base icon URL.
                if ((mCategoryDao != null) && (categories != null)) {
                    val cats = categories.keys()
                    while (cats.hasNext()) {
                        val rawId = cats.next()
                        val catJSON = categories.getJSONObject(rawId)
                        var category = buildCategory(rawId, catJSON, baseIconUrl)
                        mCategoryDao!!.add(category)
                    }
                }
            }

            val poiInternal = mPoiInternalDao
            val poiDao = mPoiDao
            val catDao = mCategoryDao
            if ((poiInternal != null) && (poiDao != null) && (catDao != null)) {
                // The loaded signal is posted even when the merged data held no POIs, as long as
                // all three DAOs exist.
                notificationCenter.postAsyncNotification(
                    VMEPoiDataLoadedSignal(poiDao, catDao, poiInternal)
                )
            }
        } catch (e: JSONException) {
            // On a JSON error an error signal is posted; POIs and categories added before the
            // failure stay in the DAOs.
            notificationCenter.postAsyncNotification(VMEErrorSignal("Error in localized data file ! " + e.message))
        }
    }

    /** Collects the raw localized POI and category data from the bundle at [path]. */
    private fun populateRawPoiAndCategoryData(path: String) {
        // The first fragment is an empty skeleton, so the merged object has places and categories
        // keys even when no localized file is found.
        val pcd = JSONObject()
        try {
            pcd.put(kPoiKey, JSONObject())
            pcd.put(kCategoriesKey, JSONObject())

            this.mRawPoiAndCategoryData.add(pcd)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // The map-engine layout applies when the descriptor layout is "move", or the SDK type is
        // "move" and the layout is empty; it also needs a non-empty config path.
        var foundMapEngineData = false
        this.mMapDescriptor?.let { mapDescriptor ->
            if (mapDescriptor.layout.contentEquals("move")) {
                foundMapEngineData = true
            }
            else if (mapDescriptor.sdkType.contentEquals("move") && mapDescriptor.layout.contentEquals("")) {
                foundMapEngineData = true
            }
            if (foundMapEngineData) {
                this.mBundleManifest?.let { bm->
                    bm.configPath?.let { configPath->
                        if ( configPath.length > 0 ) {
                            // Default translations are read from default/vg_localized.json under
                            // locale.default and queued before the preferred language, so the
                            // language file overrides them.
                            val defaultVenueLayout = VMEJsonUtils.loadLocalFile(path + "/default/vg_localized.json")
                            defaultVenueLayout?.optJSONObject("locale")?.let { localeObj ->
                                localeObj.optJSONObject("default")?.let { defaultLocaleObj ->
                                    this.mRawPoiAndCategoryData.add(defaultLocaleObj)
                                }
                            }

                            // And then load preferred language data and add it to the list
                            this.mBundleManifest?.let { bundleManifest ->
                                bundleManifest.resourcePath?.let { resourcePath ->
                                    var lang = VMELocale.preferredMapLanguage(resourcePath)
                                    // An empty preferred language falls back to "en".
                                    if (lang.isEmpty()) {
                                        lang = "en"
                                    }
                                    val mapLanguageVenueLayout = VMEJsonUtils.loadLocalFile(path + "/$lang/vg_localized.json")
                                    mapLanguageVenueLayout?.optJSONObject("locale")?.let { localeObj ->
                                        localeObj.optJSONObject(lang)?.let { langLocaleObj ->
                                            this.mRawPoiAndCategoryData.add(langLocaleObj)
                                        }
                                    }
                                    // Returning here skips the unified-bundle branch below; the
                                    // outer return does the same when the resource path is missing
                                    // at this point.
                                    return
                                }
                            }
                            return
                        }
                    }
                }
            }
        }
        // The unified layout reads the bundle config JSON and takes translations from
        // extra_data.resources, first the "default" locale and then the preferred one among the
        // locales present.
        this.mMapDescriptor?.let { mapDescriptor ->
            if (mapDescriptor.layout.contentEquals("unified")) {
                this.mBundleManifest?.let { bm->
                    bm.newBundleConfigPath?.let { bundlePath ->
                        if (bundlePath.isNotEmpty() ) {
                            // Reading or parsing this file has no catch around it, so an I/O or
                            // JSON exception propagates out of this method to its caller.
                            val config = JSONObject(File(bundlePath).readText(Charsets.UTF_8))
                            config.optJSONObject("extra_data")?.let { extra_data ->
                                if (extra_data.length() > 0) {
                                    extra_data.optJSONObject("resources")?.let { resources ->
                                        if (resources.length() > 0) {
                                            localizeVenueLayoutFromUnifiedBundle(resources, "default")?.let { defaultTranslations ->
                                                this.mRawPoiAndCategoryData.add(defaultTranslations)
                                            }

                                            // The top-level keys of resources are the candidate
                                            // locales; preferredMapLanguage picks one, and when
                                            // the picked locale has no localized node nothing more
                                            // is added.
                                            val languages = mutableListOf<String>()
                                            var languageKeys = resources.keys()
                                            while(languageKeys.hasNext()) {
                                                languages.add(languageKeys.next())
                                            }

                                            val t = localizeVenueLayoutFromUnifiedBundle(
                                                resources,
                                                VMELocale.preferredMapLanguage(languages)
                                            )

                                            t?.let{ l ->
                                                this.mRawPoiAndCategoryData.add(l)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /** Removes the POI and its point from the DAOs and the map, then notifies the locate view. */
    private fun removeFromMapAndSendSignal(poi: VMEPoi) {
        // The DAO entries and the engine POI are removed in every case, the engine point only when
        // it exists. The locate view is notified in every case.
        val pointRemove: Vg3DEnginePoint? = getVgPoint(poi.id)
        val poiDao: VMEPoiDao? = mPoiDao
        val poiInternalDao: VMEPoiInternalDao? = mPoiInternalDao

        if ((poiDao != null) && (poiInternalDao != null)) {
            poiDao.remove(poi.id)
            poiInternalDao.remove(poi.id)
            pointRemove?.let {
                vgPointManager.removePoint(pointRemove!!.id)
            }
            vgPoiManager.removePoi(poi.id)
        }
        locatePoiView.onPoiDataRemoved(poi)
    }

    /**
     * Goes through setPoiIconColor, so POIs with a surface keep their icon untouched.
     */
    private fun resetPoiIconColor(poiID: String) {
        setPoiIconColor(poiID, -1)
    }

    /** Updates POI data stored locally */
    private fun setPoiData(poiID: String, poiInfos: JSONObject?) {
        val poi: VMEPoi? = mPoiDao?.get(poiID)

        // An existing POI has all four text fields replaced: JSONObject.optString yields "" for an
        // absent key, so a key missing from poiInfos clears that field. The category list is
        // likewise replaced by a set, so duplicate IDs collapse to one.
        if (poi != null) {
            poi.name = poiInfos?.optString("name") ?: ""

            poi.htmlDescription = poiInfos?.optString("description") ?: ""

            poi.icon = poiInfos?.optString("icon") ?: ""

            poi.fontColor = poiInfos?.optString("fontColor") ?: ""

            var categories: JSONArray? = null
            val categoriesSet = HashSet<String>()
            categories = poiInfos?.optJSONArray("categories")
            if(categories != null) {
                for (i in 0 until categories.length()) {
                    categoriesSet.add(categories.getString(i))
                }
            }
            poi.categories = categoriesSet

        } else {
            // POI doesn't exist but user wants to create it
            val newPoi = VMEPoi(poiID, poiInfos.toString())

            // By default, POI is not static.
            newPoi.isStatic = false

            // The new POI is only added to the DAO and the locate view; no engine object is made
            // here, so a later addOrUpdatePoi for the same ID takes its update branch.
            mPoiDao?.add(newPoi)
            locatePoiView.onPoiDataAdded(newPoi)
        }
    }

    /**
     * Icon colour goes to every image feature of every point feature of the internal POI,
     * converted with hexColorCode; POIs with a surface, or unknown to the internal DAO, are
     * skipped.
     */
    private fun setPoiIconColor(poiID: String, color: Int) {
        val poiInternal = mPoiInternalDao
        if (!(poiInternal == null)) {
            if (shouldSetIconColorPoiID(poiID)) {
                poiInternal.getPoi(poiID)?.let { poiInternal ->
                    for (subobj in poiInternal.features) {
                        if (subobj is Vg3DEnginePoint) {
                            for (subfeature in subobj.mFeatures) {
                                if (subfeature is Vg3DEnginePointImageFeature) {
                                    vgPointManager.updatePointFeature(subfeature.id, JSONObject().put("color", color.hexColorCode()))
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /** Sets the surface color of a POI. Called from updatePoiSurfaceData. */
    private fun setPoiSurface(poiID: String, color: String) {
        // Applied immediately rather than through the sequential queue: the custom-colour flag is
        // set, top, bottom and main colours all take the same string, and the whole POI JSON is
        // sent back to the engine. An ID the engine manager does not hold is ignored.
        val vgPoi = vgPoiManager.mAllPois[poiID]
        vgPoi?.let { vgPoiNotNull ->
            vgPoiNotNull as Vg3DEnginePoi
            vgPoiNotNull.mHasCustomColor = true
            vgPoiNotNull.mTopColor = color
            vgPoiNotNull.mBottomColor = color
            vgPoiNotNull.mColor = color
            vgPoiManager.updatePoi(poiID, vgPoiNotNull.toJSON())
        }
    }

    private fun setSurfacePoiColor(poiID: String, color: Int) {
        // Deferred through the sequential queue, so the caller returns before the colour is
        // applied; the ID is looked up only when the event runs, and an unknown ID is then
        // silently ignored.
        mSequentialEventQueue.queueEvent {
            val poi: Vg3DEnginePoi? = vgPoiManager.mAllPois[poiID] as Vg3DEnginePoi?
            poi?.let {
                poi.mColor = color.hexColorCode()
                poi.mBottomColor = color.hexColorCode()
                poi.mTopColor = color.hexColorCode()
                poi.mHasCustomColor= true
                vgPoiManager.updatePoi(poiID, poi.toJSON())
            }
        }
    }

    private fun shouldCreateRouteRequest(filter: VMEPoiFilter, poiID: String): Boolean {
        // When the filter is not restricted to the target's layer every POI qualifies; otherwise
        // the layer check decides.
        return !filter.restrictToTargetLayer || isTargetOnSameLayerAsPoiID(filter.target , poiID)
    }

    /* The icon color is only set on POIs without a surface. */
    private fun shouldSetIconColorPoiID(poiID: String) : Boolean {
        return !hasSurface(poiID)
    }

    /**
     * Dispatches each feature key: surface changes are applied to the engine at once, image data
     * is parsed and copied out, and any other key adds an "Unknown feature" message. Without an
     * image key the defaults remain, including scale 0.0 and constantSizeDistance 0.0, which
     * updatePoisData treats as not given.
     */
    private fun updatePoiFeatureData(poiID: String, features: JSONObject): ImageDataClass {
        var array = mutableSetOf<String>()
        var url : String? = null
        var floor : String? = null
        var scale: Double = 0.0
        var imageColorList: MutableMap<String, String> = mutableMapOf()
        var imageColor: String? = null
        var anchorMode: VMEPoiAnchorMode? = null
        var constantSizeDistance: Double = 0.0
        var altitudeMode: VMEPoiAltitudeMode? = null
        var displayMode: VMEPoiDisplayMode? = null
        var position: List<Double>? = null
        var building: String? = null
        var orientation: VMEPoiOrientation? = null
        var visibilityRamp: List<Double>? = null
        var engineNeedPointUpdate = false

        features.keys().forEach { feature ->
            when {
                //sub features storing
                feature == "surface" -> {
                    val surfaceData = features.get(feature) as? JSONObject
                    if (surfaceData != null) {
                        updatePoiSurfaceData(poiID, surfaceData)?.let { arrayUpdate ->
                            array.addAll(arrayUpdate)
                        }
                    } else {
                        array.add("Surface feature has bad type, dictionary required")
                    }
                }
                feature == "image" -> {
                    // An image value that is not a JSON object is skipped without any message.
                    val imageDataUpdate = updatePoiImageData(poiID, features.get(feature) as? JSONObject ?: return@forEach)
                    array.addAll(imageDataUpdate.array)
                    url = imageDataUpdate.url
                    position = imageDataUpdate.position
                    floor = imageDataUpdate.floor
                    building = imageDataUpdate.building
                    constantSizeDistance = imageDataUpdate.constantSizeDistance!!
                    imageColor = imageDataUpdate.imageColor
                    imageColorList = imageDataUpdate.imageColorList
                    scale = imageDataUpdate.scale!!
                    anchorMode = imageDataUpdate.anchorMode
                    altitudeMode = imageDataUpdate.altitudeMode
                    displayMode = imageDataUpdate.displayMode
                    orientation = imageDataUpdate.orientation
                    visibilityRamp = imageDataUpdate.visibilityRamp
                    engineNeedPointUpdate = imageDataUpdate.engineNeedPointUpdate
                }
                else -> {
                    array.add("Unknown feature " + "$feature")
                }
            }
        }
        return ImageDataClass(imageColorList, array, url, position, floor, building, constantSizeDistance, imageColor, scale, anchorMode, altitudeMode, displayMode, orientation, visibilityRamp, engineNeedPointUpdate)
    }

    /**
     * Result of updatePoiGlobalData: the accepted top-level fields plus flags telling
     * updatePoisData whether local info and the engine POI must be refreshed.
     */
    data class PoiGlobalDataResult(
            val globalData: kotlin.collections.Map<String, Any> = mapOf(),
            val engineNeedPoiUpdate : Boolean = false,
            val engineNeedPointUpdate : Boolean = false,
            val poiInfoNeedUpdate : Boolean = false
    )

    /**
     * Collects name, description, icon, fontColor and categories; other keys are ignored. Every
     * accepted key marks local info for update, and only name and an accepted fontColor also mark
     * the engine POI.
     */
    private fun updatePoiGlobalData(poiInfo: JSONObject): PoiGlobalDataResult {
        val poiInfos = mutableMapOf<String, Any>()

        var engineNeedPoiUpdate = false
        var engineNeedPointUpdate = false
        var poiInfosNeedUpdate = false

        poiInfo.keys().forEach { key ->
                when (key) {
                    "name" -> {
                        poiInfos["name"] = poiInfo.get(key)
                        engineNeedPoiUpdate = true
                        poiInfosNeedUpdate = true
                    }

                    "description" -> {
                        poiInfos["description"] = poiInfo.get(key)
                        poiInfosNeedUpdate = true
                    }
                    "icon" -> {
                        poiInfos["icon"] = poiInfo.get(key)
                        poiInfosNeedUpdate = true
                    }
                    "fontColor" -> {
                        val fontColor = poiInfo.get(key) as String? ?: ""
                        // Convert the RGB format to RGBA format
                        val inputStringColor : String = (if (fontColor.contains("#") && fontColor.length == 7) {
                            fontColor + "FF"
                        } else {
                            fontColor
                        }) as String

                        if (inputStringColor.contains("#") && inputStringColor.length == 9) {
                            poiInfos["fontColor"] = inputStringColor
                            engineNeedPoiUpdate = true
                            poiInfosNeedUpdate = true
                        }
                    }

                    "categories" -> {
                        poiInfos["categories"] = poiInfo.get(key)
                        poiInfosNeedUpdate = true
                    }
                }

        }

        return PoiGlobalDataResult(poiInfos, engineNeedPoiUpdate, engineNeedPointUpdate, poiInfosNeedUpdate )
    }

    /**
     * Parsed image feature values plus the messages gathered while parsing; nullable fields stay
     * null when their key was absent or rejected.
     */
    data class ImageDataClass(
            val imageColorList : MutableMap<String, String>,
            val array : MutableSet<String>,
            val url : String?,
            val position : List<Double>?,
            val floor : String? ,
            val building : String?,
            var constantSizeDistance: Double?,
            val imageColor : String?,
            val scale: Double?,
            var anchorMode: VMEPoiAnchorMode?,
            var altitudeMode : VMEPoiAltitudeMode?,
            var displayMode: VMEPoiDisplayMode?,
            var orientation: VMEPoiOrientation?,
            var visibilityRamp: List<Double>?,
            var engineNeedPointUpdate : Boolean
    )

    /**
     * Each recognised key is validated on its own: a usable value sets engineNeedPointUpdate, an
     * unusable one adds a message to the returned set. Unknown keys add "Bad format for image
     * feature".
     */
    private fun updatePoiImageData(poiID: String, imageInfos: JSONObject): ImageDataClass {
        val array = mutableSetOf<String>()
        var url : String? = null
        var position : List<Double>? = null
        var scale : Double = 0.0
        var engineNeedPointUpdate : Boolean = false
        var floor : String? = null
        var constantSizeDistance: Double = 0.0
        var imageColor: String? = null
        val imageColorList = mutableMapOf<String, String>()
        var building : String? = null
        var anchorMode: VMEPoiAnchorMode? = null
        var altitudeMode: VMEPoiAltitudeMode? = null
        var displayMode: VMEPoiDisplayMode? = null
        var orientation: VMEPoiOrientation? = null
        var visibilityRamp: List<Double>? = null

        imageInfos.keys().forEach { kimage ->
            when (kimage) {
                "scale" -> {
                    // getDouble accepts numbers and numeric strings and throws JSONException out
                    // of this method for anything else; 0.0 is reported as undefined rather than
                    // marked for sending.
                    scale = imageInfos.getDouble(kimage)
                    if (scale  == 0.0) {
                        array.add("Image scale undefined")
                    }
                    else {
                        engineNeedPointUpdate = true
                    }
                }
                "icon" -> {
                    url = imageInfos.get(kimage) as? String
                    if (url == null) {
                        array.add("Image url undefined")
                    }
                    else {
                        engineNeedPointUpdate = true
                    }
                }
                "color" -> {
                    val color = imageInfos.get(kimage) as? String
                    imageColor = color
                    if(color != null) {
                        imageColorList.put(poiID, color)
                        engineNeedPointUpdate = true
                    }
                      else {
                        array.add("Image color has bad type, string required")

                      }
                }
                "position" -> {
                    // The value's string form is stripped of brackets, split on commas and parsed
                    // as doubles. For example "[2.35,48.85,0]" becomes 2.35, 48.85, 0.0. The list
                    // keeps order and repeated values, which the elementAt(0..2) reads in
                    // updatePoisData rely on.
                    position = imageInfos.get(kimage).toString().toList().mapNotNull {
                        if( it.equals('[') || it.equals(']') ) {
                            null
                        } else {
                            it
                        }
                    }.joinToString("").split(',').map { it.toDouble() }
                    engineNeedPointUpdate = true
                }
                "floor" -> {
                    floor = imageInfos.get(kimage) as? String
                    if (floor == null) {
                        array.add("Floor must be a string")
                    }
                    else {
                        engineNeedPointUpdate = true
                    }
                }
                "building" -> {
                    building = imageInfos.get(kimage) as? String
                    if (building == null) {
                        array.add("Building must be a string")
                    }
                    else {
                        engineNeedPointUpdate = true
                    }
                }
                "constantSizeDistance" -> {
                    // Only a Double is taken; any other type, such as a whole number that org.json
                    // stores as an Integer, becomes 0.0 and is reported as undefined.
                    constantSizeDistance = imageInfos.get(kimage) as? Double ?: 0.0
                    if (constantSizeDistance == 0.0 ) {
                        array.add("Image constantSizeDistance undefined")
                    } else {
                        engineNeedPointUpdate = true
                    }
                }
                "anchorMode" -> {
                    // The value is taken only when it already is a VMEPoiAnchorMode instance; any
                    // other type leaves anchorMode null without a message. The same rule holds for
                    // altitudeMode and displayMode below.
                    if (imageInfos.get(kimage) is VMEPoiAnchorMode?) {
                        anchorMode = imageInfos.get(kimage) as VMEPoiAnchorMode?
                        if (anchorMode == null) {
                            array.add("Image anchorMode undefined")
                        } else {
                            engineNeedPointUpdate = true
                        }
                    }
                }
                "altitudeMode" -> {
                    if (imageInfos.get(kimage) is VMEPoiAltitudeMode?) {
                        altitudeMode = imageInfos.get(kimage) as VMEPoiAltitudeMode?
                        if (altitudeMode == null) {
                            array.add("Image altitudeMode undefined")
                        } else {
                            engineNeedPointUpdate = true
                        }
                    }
                }
                "displayMode" -> {
                    if (imageInfos.get(kimage) is VMEPoiDisplayMode?) {
                        displayMode = imageInfos.get(kimage) as VMEPoiDisplayMode?
                        if (displayMode == null) {
                            array.add("Image displayMode undefined")
                        } else {
                            engineNeedPointUpdate = true
                        }
                    }
                }
                "orientation" -> {
                    // Numeric entries become Float. The first entry selects the orientation:
                    // "facing", "flat", or "fixedWithHeading", which needs a second entry as the
                    // heading. Example: ["fixedWithHeading", 90] gives a fixed orientation with
                    // heading 90f; ["fixedWithHeading", "north"] gives heading 0f and a message.
                    // Any other first entry leaves orientation null with no message.
                    val orientationValues = (imageInfos.get(kimage) as? JSONArray)?.let { ja ->
                        Array(ja.length()) { i -> ja.get(i).let { v -> if (v is Number) v.toFloat() else v } }
                    }
                    orientationValues?.let {
                        if (it[0] == "facing") {
                            orientation = VMEPoiOrientation.newPoiOrientationFacing()
                        } else if (it[0] == "flat") {
                            orientation = VMEPoiOrientation.newPoiOrientationFlat()
                        } else if (it[0] == "fixedWithHeading" && it.lastIndex > 0) {
                            val orientationHeading = it[1] as? Float
                            if(orientationHeading is Float) {
                                orientation = VMEPoiOrientation.newPoiOrientationFixed(orientationHeading)
                            }
                            else {
                                orientation = VMEPoiOrientation.newPoiOrientationFixed(0f)
                                array.add("Bad type for heading orientation, float required")
                            }
                        }
                    }
                }
                "visibilityRamp" -> {
                    // Parsed the same way as position, e.g. "[0,50,200,400]" gives four doubles;
                    // updatePoisData uses the ramp only when exactly four values come out.
                    visibilityRamp = imageInfos.get(kimage).toString().toList().mapNotNull {
                        if( it.equals('[') || it.equals(']') ) {
                            null
                        } else {
                            it
                        }
                    }.joinToString("").split(',').map { it.toDouble() }
                    engineNeedPointUpdate = true
                }
                else -> {
                    array.add("Bad format for image feature")
                }
            }
        }
        return ImageDataClass(imageColorList, array, url, position, floor, building, constantSizeDistance, imageColor, scale, anchorMode, altitudeMode, displayMode, orientation, visibilityRamp, engineNeedPointUpdate)
    }

    /**
     * Only the "color" key is acted on, and other keys are ignored. A string colour is applied at
     * once through setPoiSurface; the first non-string colour returns a one-message set. Null is
     * returned whenever no message was produced.
     */
    private fun updatePoiSurfaceData(poiID: String, surfaceInfos: JSONObject): MutableSet<String>? {
        val array = mutableSetOf<String>()
        surfaceInfos.keys().forEach { key ->
            if (key == "color") {
                if (surfaceInfos.get(key) is String) {
                    val surface = surfaceInfos.get(key) as String
                    setPoiSurface(poiID, surface)
                }
                else {
                    array.add("Surface color requires String property, not " + surfaceInfos.get(key))
                    return array
                }
            }
        }
        return null
    }

    // VMEPoiInterface implementation
    /**
     * See [VMEPoiInterface.addOrUpdatePoi].
     */
    override fun addOrUpdatePoi(poiID: String, uri: Uri?, data: JSONObject, position: VMEPosition?,
                            size: VMEPoiSize,
                            anchorMode: VMEPoiAnchorMode,
                            altitudeMode: VMEPoiAltitudeMode,
                            displayMode: VMEPoiDisplayMode,
                            orientation: VMEPoiOrientation,
                            visibilityRamp: VMEPoiVisibilityRamp
    ): VMEPoi? {
        // Returns null until both the POI DAO and the position utilities are available.
        val poiDao = mPoiDao ?: return null
        val positionUtils = mPositionUtils ?: return null

        val poi = poiDao.get(poiID)

        // An existing POI gets every display property overwritten; an absent or invalid position
        // clears its position, and fontColor is read from data, defaulting to "". Only the engine
        // POI is refreshed here; its point is updated by updatePoisData through
        // addOrUpdatePointToPoi.
        if (poi != null) {
            // POI exists, we want to update it
            if (position != null) {
                if (positionUtils.isPositionValid(position)) {
                    poi.position = position
                } else {
                    poi.position = null
                }
            } else {
                poi.position = null
            }
            poi.imageURL = uri
            poi.size = size
            poi.anchorMode = anchorMode
            poi.altitudeMode = altitudeMode
            poi.displayMode = displayMode
            poi.orientation = orientation
            poi.visibilityRamp = visibilityRamp
            poi.fontColor = if (data.has("fontColor")) data.get("fontColor") as String? ?: "" else ""


            val vgPoi = addOrUpdatePoiToMap(poi)
            vgPoi?.let {
                // Recorded so that updatePoisData knows which IDs have an engine POI.
                mVgEnginePoi[poiID] = it
            }

            val signal = VMEPoiDataUpdatedSignal( listOf(poi) )
            notificationCenter.postAsyncNotification(signal)
        } else {
            // POI doesn't exist but user wants to create it
            val newPoi = VMEPoi(poiID, data.toString())

            // By default, POI is not static.
            newPoi.isStatic = false

            // A new POI takes the given display properties; an invalid position is simply not set.
            newPoi.size           = size
            newPoi.anchorMode     = anchorMode
            newPoi.altitudeMode   = altitudeMode
            newPoi.displayMode    = displayMode
            newPoi.orientation    = orientation
            newPoi.visibilityRamp = visibilityRamp
            newPoi.imageURL       = uri
            position?.let {
                if (positionUtils.isPositionValid(it)) {
                    newPoi.position = it
                }
            }

            val vgPoi = addOrUpdatePoiToMap(newPoi)

            // The venue layout must already be set: before that addOrUpdatePoiToMap returns null
            // and this non-null assertion throws.
            mVgEnginePoi[poiID] = vgPoi!!

            mPoiDao?.add(newPoi)
            // The DAO entry comes first, then addToMapAndSendSignal sends the full point payload
            // and fetches the image for the new POI.
            addToMapAndSendSignal(newPoi)

            return newPoi
        }
        return poi
    }

    /**
     * See [VMEPoiInterface.getCategory].
     */
    override fun getCategory(categoryID: String): VMECategory? {
        return mCategoryDao?.get(categoryID)
    }

    /**
     * See [VMEPoiInterface.getPoi].
     */
    override fun getPoi(poiID: String): VMEPoi?
    {
        return mPoiDao?.get(poiID)
    }

    /**
     * See [VMEPoiInterface.getPoiBoundingPositions].
     */
    override fun getPoiBoundingPositions(poiID: String): List<VMEPosition> {
        // An unknown ID, or missing position utilities or internal DAO, gives an empty list;
        // bounding positions that convertVgPosition cannot convert are left out.
        val result = mutableListOf<VMEPosition>()
        val positionUtils = mPositionUtils ?: return result
        val positionsDao = mPoiInternalDao ?: return result
        positionsDao.getPoi(poiID)?.let{ poi ->
            val layerName: String = poi.layerName ?: ""
            poi.boundingPositions.forEach{ position ->
                positionUtils.convertVgPosition(position, layerName)?.let {
                    result.add(it)
                }
            }
        }
        return result
    }

    /**
     * See [VMEPoiInterface.getPoiPosition].
     */
    override fun getPoiPosition(poiID: String): VMEPosition? {
        // The POI's centre is converted with its layer name, "" when the layer is unknown; null
        // when either dependency is missing or the ID is unknown.
        val positionsDao: VMEPoiInternalDao? = mPoiInternalDao
        val positionUtils: VMEPositionUtils? = mPositionUtils
        if ((positionsDao != null) && (positionUtils != null)) {
            positionsDao.getPoi(poiID)?.let{ poi ->
                val position: Vg3DEnginePosition = poi.center
                val layerName: String = poi.layerName ?: ""

                return positionUtils.convertVgPosition(position, layerName)
            }
        }
        return null
    }

    /**
     * See [VMEPoiInterface.queryAllCategoryIDs].
     */
    override fun queryAllCategoryIDs(): List<String> {
        val categoriesIDs = mCategoryDao?.getAllIDs() ?: emptyList()
        return categoriesIDs
    }

    /**
     * See [VMEPoiInterface.queryAllPoiIDs].
     */
    override fun queryAllPoiIDs(): ArrayList<String> {
        // Later calls return a fresh copy of the keys held in the engine manager's mAllPois map,
        // so callers may modify the list freely.
        val result: ArrayList<String> = if (allPoisLoaded) {
            ArrayList(vgPoiManager.mAllPois.keys)
        } else {
            vgPoiManager.queryAllPoiIds()
        }
        allPoisLoaded = true // The engine is only queried on the first call
        return result
    }

    /**
     * See [VMEPoiInterface.queryPois].
     */
    override fun queryPois(filter: VMEPoiFilter, callback: VMEPoiFilterCallback) {
        // A non-empty restriction list is used as given, in its order; otherwise every POI ID is
        // considered. Each POI that passes the layer check gets one fastest, in-order request
        // ending at that POI.
        var poiIDs: List<String> = if (!filter.restrictToPoiIDs.isEmpty()) {
            ArrayList(filter.restrictToPoiIDs)
        } else {
            queryAllPoiIDs()
        }

        val routeRequests: MutableList<VMERouteRequest> = mutableListOf()

        for (poiID in poiIDs) {
            if (shouldCreateRouteRequest(filter, poiID)) {
                val routeRequest =  VMERouteRequest(
                    VMERouteRequestType.FASTEST,
                    VMERouteDestinationsOrder.IN_ORDER,
                    false
                )

                // A String target is passed as an origin ID and a VMEPosition as an origin
                // position; any other target leaves the origin unset.
                val target = filter.target

                if(target is String) {
                    routeRequest.setOrigin(target)
                } else if (target is VMEPosition) {
                    routeRequest.setOrigin(target)
                }

                routeRequest.addDestination(poiID)
                routeRequests.add(routeRequest)
            }
        }

        val routeResultsRunnable = VMERouteResultsRunnable(
                filter,
                callback
        )

        VMERouteResultCollector(routeRequests, routeResultsRunnable).start(computeRouteAPIBridge)
    }

    /** See [VMEBundleReadyReceiver.receiveBundleReadySignal]. */
    override fun receiveBundleReadySignal(signal: VMEBundleReadySignal) {
        // Only stored here; the bundle is read later, when the LOAD_POI_DATA state arrives.
        this.mBundleManifest = signal.bundleManifest
        this.mMapDescriptor = signal.bundleDescriptor
    }

    /** See [VMEMapDataLoadedReceiver.receiveMapDataLoadedSignal]. */
    override fun receiveMapDataLoadedSignal() {
        // Enables getVgPoint, and through it the position, size and point-removal paths.
        this.dataLoaded = true
    }

    /** See [VMEParametersLoadedReceiver.receiveParametersLoadedSignal]. */
    override fun receiveParametersLoadedSignal(signal: VMEParametersLoadedSignal) {
        this.mVenueLayout = signal.mVenueLayout
        // Each parameters signal installs fresh DAOs in place of the current ones, dropping
        // whatever those held. The internal DAO is wrapped in a floor decorator built on the venue
        // layout, so the signal must carry a non-null layout.
        this.mPoiDao = VMEPoiDaoCore(vgPoiManager)
        this.mCategoryDao = VMECategoryDaoCore()

        this.mPoiInternalDao = VMEPoiInternalDaoCore(vgPoiManager).let {
            VMEPoiInternalDaoFloorDecorator(it, mVenueLayout!!)
         }
    }

    /** See [VMEPositionUtilsReadyReceiver.receivePositionUtilsReadySignal]. */
    override fun receivePositionUtilsReadySignal(signal: VMEPositionUtilsReadySignal) {
        this.mPositionUtils = signal.mPositionUtils
    }

    /** See [VMEStateReceiver.receiveStateSignal]. */
    override fun receiveStateSignal(signal: VMEStateSignal) {
        // POI data is loaded only on this state; other states are ignored.
        if (VMEState.LOAD_POI_DATA == signal.newState) {
            loadPoiData()
        }
    }

    /**
     * Removes a certain POI from the map, removing it from the POI DAO
     * @param poiID POI ID.
     * @return true  - POI is removed successfully from the map.
     *         false - POI doesn't exist or is static
     */
    override fun removePoi(poiID: String): Boolean {
        // removeFromMapAndSendSignal drops the DAO entries, and the engine point when found. Static
        // POIs are never removed.
        if (mPoiDao != null && mPoiInternalDao != null) {
            // An unknown ID, or a missing DAO, falls through to false.
            mPoiDao?.get(poiID)?.let { poiNotNull ->
                /** Static POIs cannot be removed */
                if (!poiNotNull.isStatic) {
                    removeFromMapAndSendSignal(poiNotNull)
                    return true
                }
            }
        }
        return false
    }

    /** Removes POI(s) from the map, removing them from the POI DAO */
    override fun removePois(poiIDs: List<String>): List<Boolean> {
        val result = mutableListOf<Boolean>()
        if (mPoiDao == null) {
            return emptyList()
        }

        // All removals share one engine remove transaction, and the result list follows the input
        // order. Example: [static, dynamic, unknown] gives [false, true, false].
        vgPoiManager.mVg3DEngineController.beginRemoveTransaction()

        poiIDs.forEach { poiID ->
            val poi: VMEPoi? = mPoiDao?.get(poiID)

            if (poi != null) {
                if (poi.isStatic) {
                    result.add(false)
                }
                else {
                    removeFromMapAndSendSignal(poi)
                    result.add(true)
                }
            } else {
                result.add(false)
            }
        }
        vgPoiManager.mVg3DEngineController.commitRemoveTransaction()
        return result
    }

    /** See [VMEPoiInterface.resetPoiColor]. */
    override fun resetPoiColor(poiID: String): Boolean {
        // Clearing the custom-colour flag and resending the POI JSON returns the surface to its
        // engine colour; the icon colour is then reset for POIs without a surface. Returns false
        // when the engine manager holds no such POI.
        val vgPoi = vgPoiManager.mAllPois[poiID] as Vg3DEnginePoi?
        vgPoi?.let { vgPoiNotNull ->
            vgPoiNotNull.mHasCustomColor = false
            vgPoiManager.updatePoi(poiID, vgPoiNotNull.toJSON())
            resetPoiIconColor(poiID)
            return true
        }
        return false
    }

    /**
     * See [VMEPoiInterface.resetPoisColor].
     */
    override fun resetPoisColor(poiIDs: ArrayList<String>): Boolean {
        // Only IDs known to the internal DAO get an entry, true when the POI has no surface; all
        // IDs, known or not, go to the manager, and the method always returns true.
        val poiIconHasChanged = HashMap<String, Boolean>()

        poiIDs.forEach { poiID ->
            val internalPoi = mPoiInternalDao?.getPoi(poiID)
            if( internalPoi != null ) {
                poiIconHasChanged[poiID] = !hasSurface(poiID) // True if the POI has no surface
            }
        }

        vgPoiManager.resetPoisColors(poiIDs, poiIconHasChanged)
        return true
    }

    /** See [VMEPoiInterface.setCategories]. */
    override fun setCategories(categories: VMECategories): Map<String, String> {
        // A new category is stored with its map key as ID and logged "Added". An existing one
        // keeps its own ID and other fields and takes the new name and icon, except that an empty
        // new value keeps the old one; add then replaces the entry, logged "Updated". Example:
        // existing name "Shops", new name "" and new icon "bag.png" keep "Shops" with the new
        // icon.
        val modificationLogs: MutableMap<String, String> = mutableMapOf()
        categories.categories.forEach { categoryDescription ->
            val categoryId = categoryDescription.key
            val category = categoryDescription.value
            val existingCategory = mCategoryDao?.get(categoryId)
            if (existingCategory == null) {
                val newCategory: VMECategory = category.copy(id = categoryId)
                mCategoryDao?.add(newCategory)
                modificationLogs.set(categoryId, "Added")
            } else {
                val newName = category.name.let {
                    if (it.isEmpty()) {
                        existingCategory.name
                    } else {
                        category.name
                    }
                }
                val newIcon = category.icon.let {
                    if (it.isEmpty()) {
                        existingCategory.icon
                    } else {
                        category.icon
                    }
                }

                val updatedCategory: VMECategory = existingCategory.copy(name = newName, icon = newIcon)

                mCategoryDao?.add(updatedCategory)
                modificationLogs.set(categoryId, "Updated")
            }
        }
        return modificationLogs
    }

    /**
     * See [VMEPoiInterface.setPoiColor].
     */
    override fun setPoiColor(poiID: String, color: Int): Boolean {
        // Success only means the internal DAO knows the POI; the colour itself is applied later by
        // the sequential queue.
        var canSet = false
        val poiInternal: VMEPoiInternalDao? = mPoiInternalDao

        if (poiInternal != null) {
            if (poiInternal.getPoi(poiID) != null) {
                setSurfacePoiColor(poiID, color)
                canSet = true
            }
        }
        return canSet
    }


    /**
     * See [VMEPoiInterface.setPoiPosition].
     */
    override fun setPoiPosition(poiID: String, position: VMEPosition, animated: Boolean): Boolean {
        val poiDao: VMEPoiDao? = mPoiDao
        val venueLayout: VMEVenueLayout? = mVenueLayout
        val positionUtils: VMEPositionUtils? = mPositionUtils

        // Fails when the POI DAO, venue layout or position utilities are missing, and below when
        // there is no engine point yet.
        if ((poiDao == null) || (venueLayout == null) || (positionUtils == null)) {
            return false
        }

        var animate = false
        val vgPoint: Vg3DEnginePoint? = getVgPoint(poiID)
        if (vgPoint != null) {
            // A scene with no resolved layer is placed on the layer named "outside".
            val layerName: String = venueLayout.getLayerNameForSceneContext(position.scene) ?: "outside"
            val previousPosition: Vg3DEnginePosition = vgPoint.mPosition
            val newPosition = Vg3DEnginePosition(
                    position.longitude,
                    position.latitude,
                    position.altitude
            )

            // Only animate when the point actually moves
            if (!(positionUtils.computeDistance(previousPosition, newPosition) < 0.1)) {
                animate = animated
            }

            vgPoint.layerName = layerName
            // The local point object is updated before the engine calls; in the animated case the
            // engine receives only the new layer and the animation carries the position to its
            // stop value.
            vgPoint.mPosition = newPosition

            if (animate) {
                val animationDatas = JSONObject()

                animationDatas.put("duration", sAnimationDuration)
                animationDatas.put("stopPosition", newPosition.toJSON())
                animationDatas.put("channels", JSONObject()
                        .put("position", "interpolation")
                )
                val animation = Vg3DEngineAnimation(animationDatas)
                vgAnimationManager.start(vgPoint.id, Vg3DEngineObjectType.POINT, animation)
                vgPointManager.updatePoint(vgPoint.id, JSONObject()
                    .put("layerName", layerName)
                )

            } else {
                vgPointManager.updatePoint(vgPoint.id, JSONObject()
                    .put("layerName",       layerName)
                    .put("position",        newPosition.toJSON())
                )
            }

            // The stored VMEPoi position is not changed here; listeners learn of the move through
            // the position signal, posted only when the DAO knows the POI.
            poiDao.get(poiID)?.let { poi ->
                val signal = VMEPoiDataPositionSignal(poi, position)
                notificationCenter.postAsyncNotification(signal)
            }
            return true
        }
        return false
    }

    /**
     * See [VMEPoiInterface.setPoiSize].
     */
    override fun setPoiSize(poiID: String, size: VMEPoiSize, animated: Boolean): Boolean {
        val poiDao = mPoiDao
        val positionUtils = mPositionUtils
        if ((poiDao == null) || (positionUtils == null)) {
            return false
        }

        val vgPoint = getVgPoint(poiID)
        // Scale and constant size distance are set on the local point first. Animated, only scale
        // is interpolated and the distance is sent directly; otherwise both are sent at once.
        // Without an engine point, which also holds before map data is loaded, false is returned.
        vgPoint?.let {vgPointNotNull ->
            vgPointNotNull.mScale = size.scale
            vgPointNotNull.mGeometryConstantSizeDistance = size.sizeDistance

            if (animated) {
                val animationDatas = JSONObject()

                animationDatas.put("duration", sAnimationDuration)
                animationDatas.put("scale", size.scale)
                animationDatas.put("channels", JSONObject()
                    .put("scale", "interpolation")
                )
                val animation = Vg3DEngineAnimation(animationDatas)

                vgAnimationManager.start(
                    vgPointNotNull.id,
                    Vg3DEngineObjectType.POINT,
                    animation
                )
                vgPointManager.updatePoint(vgPointNotNull.id, JSONObject()
                    .put("geometryConstantSizeDistance", size.sizeDistance)
                )
            } else {
                vgPointManager.updatePoint(vgPointNotNull.id, JSONObject()
                    .put("scale",                size.scale)
                    .put("geometryConstantSizeDistance", size.sizeDistance)
                )
            }
            return true
        }

        return false
    }

    /**
     * See [VMEPoiInterface.setPois].
     */
    override fun setPois(data: String): Map<String, Any> {
        var poisJson : JSONObject

        // Invalid JSON returns a single-entry map whose key is the error label and whose value is
        // the exception text, instead of the per-POI map.
        try {
            poisJson = JSONObject(data)
        } catch (e: Exception) {
            e.printStackTrace()
            val errors: Map<String, Any> = mapOf<String, Any>("errors : issue with json format: " to "$e")
            return errors
        }

        return updatePoisData(poisJson)
    }

    /**
     * See [VMEPoiInterface.setPoisColor].
     */
    override fun setPoisColor(poiIDToColor: HashMap<String, Int>): Boolean {
        if (mPoiInternalDao == null) {
            return false
        }
        // Only the presence of the internal DAO is checked; IDs are not validated here.
        vgPoiManager.setPoisColors(poiIDToColor)

        return true
    }

    /** See [VMEPoiInterface.updatePoisData]. */
    override fun updatePoisData(data: JSONObject): Map<String, Any> {
        // Each top-level key is a POI ID: its local info is updated, then its engine POI when
        // needed, and POIs whose point must change are collected. Engine POIs are written in one
        // create and update transaction pair, points in a second create transaction, and images on
        // a background coroutine in a third set of transactions. The returned map holds one status
        // entry per key.
        val errorMap = mutableMapOf<String, Any>()
        val vgPois = mutableMapOf<String, VMEPoi>()

        var imageColorList: Map<String, String> = mutableMapOf()

        // Prefetch the POIs to update
        val keysToFind = data.keys().asSequence().toList()

        (mPoiDao as? VMEPoiDaoCore)?.queryPoiIds(keysToFind)

        // The create transaction opened here is committed before the point pass, while the update
        // transaction stays open until after it.
        vgPoiManager.mVg3DEngineController.beginCreateTransaction()

        vgPoiManager.mVg3DEngineController.beginUpdateTransaction()

        val keys = data.keys()

        while (keys.hasNext()) {
            val key = keys.next()
            var globalData: MutableMap<String, Any> = mutableMapOf()
            var engineNeedPoiUpdate : Boolean = false
            var engineNeedPointUpdate : Boolean = false
            var poiInfosNeedUpdate : Boolean = false
            var url: String? = null
            var position: List<Double>? = null
            var floor: String? = null
            var building: String? = null
            var constantSizeDistance = 0.0
            // These defaults apply only when the POI has no features object; otherwise the image
            // data replaces them, with scale and constantSizeDistance at 0.0 when not given.
            var scale = 1.0
            var anchorMode: VMEPoiAnchorMode? = null
            var altitudeMode: VMEPoiAltitudeMode? = null
            var displayMode: VMEPoiDisplayMode? = null
            var orientation: VMEPoiOrientation? = null
            var visibilityRamp: List<Double>? = null

            // Every key starts with status "Ok" and empty errors and warnings sets; feature
            // messages are added under a separate "warning" key.
            errorMap[key] = mutableMapOf<String, Any>("status" to "Ok")
            (errorMap[key] as MutableMap<String, Any>?)?.put("errors", mutableSetOf<String>())
            (errorMap[key] as MutableMap<String, Any>?)?.put("warnings", mutableSetOf<String>())

            // A value that is not a JSON object keeps its "Ok" entry and changes nothing.
            val poiData = data.get(key) as? JSONObject
            if (poiData != null) {
                val poiUpdate = updatePoiGlobalData(poiData)
                globalData = poiUpdate.globalData as MutableMap<String, Any>
                engineNeedPoiUpdate = poiUpdate.engineNeedPoiUpdate
                engineNeedPointUpdate = poiUpdate.engineNeedPointUpdate
                poiInfosNeedUpdate = poiUpdate.poiInfoNeedUpdate

                val features = poiData.optJSONObject("features")
                if(features != null) {
                    val imageUpdateData = updatePoiFeatureData(key, features)
                    url = imageUpdateData.url
                    position = imageUpdateData.position
                    floor = imageUpdateData.floor
                    building = imageUpdateData.building
                    constantSizeDistance = imageUpdateData.constantSizeDistance!!
                    // Image colours accumulate across all keys and are applied when the images are
                    // fetched.
                    imageColorList = imageColorList + imageUpdateData.imageColorList
                    scale = imageUpdateData.scale!!
                    anchorMode = imageUpdateData.anchorMode
                    altitudeMode = imageUpdateData.altitudeMode
                    displayMode = imageUpdateData.displayMode
                    orientation = imageUpdateData.orientation
                    visibilityRamp = imageUpdateData.visibilityRamp
                    // The image result replaces the point flag taken from the global data.
                    engineNeedPointUpdate = imageUpdateData.engineNeedPointUpdate
                    (errorMap[key] as MutableMap<String, Any>?)?.put("warning", imageUpdateData.array)
                }
            }

            if(poiInfosNeedUpdate) {
                // Local info is written first; for an unknown ID setPoiData creates a dynamic DAO
                // entry, so the addOrUpdatePoi call below takes its update branch for that ID.
                setPoiData(key, JSONObject(globalData.toMap()))
            }

            // The engine is touched only when name or an accepted fontColor was given, since only
            // those set this flag; image features alone update no engine POI or point.
            if(engineNeedPoiUpdate) {
                // Reuse value if any set to prevent loosing them
                var poiImageUrl : Uri? = Uri.parse("")
                var poiAnchorMode: VMEPoiAnchorMode = VMEPoiAnchorMode.BOTTOM_CENTER
                var poiAltitudeMode: VMEPoiAltitudeMode = VMEPoiAltitudeMode.ABSOLUTE
                var poiDisplayMode: VMEPoiDisplayMode = VMEPoiDisplayMode.OVERLAY
                var poiOrientation: VMEPoiOrientation = VMEPoiOrientation.newPoiOrientationFacing()
                var poiVisibilityRamp: VMEPoiVisibilityRamp = VMEPoiVisibilityRamp()
                var poiSize = VMEPoiSize(1.0)
                var poiConstantSizeDistance: Double = 0.0
                var poiScale: Double = 0.0
                var poiPosition : VMEPosition? = null

                val poiObject = mPoiDao?.get(key)
                if( poiObject != null ) {
                    poiImageUrl = poiObject.imageURL
                    poiConstantSizeDistance = poiObject.size.sizeDistance
                    poiScale = poiObject.size.scale
                    poiAnchorMode = poiObject.anchorMode
                    poiAltitudeMode = poiObject.altitudeMode
                    poiDisplayMode = poiObject.displayMode
                    poiOrientation = poiObject.orientation
                    poiVisibilityRamp = poiObject.visibilityRamp
                    // A static POI's stored position is not carried over, so unless the request
                    // gives a position addOrUpdatePoi clears it.
                    poiPosition = if (!poiObject.isStatic) poiObject.position else null
                }

                // User changed imageUrl
                url?.let {
                    // An empty icon string becomes a marker URI that the image pass below treats
                    // as a request to remove the point image.
                    poiImageUrl = if(it == "") {
                        Uri.parse("data://to_be_delete")
                    } else {Uri.parse(it)}
                }

                // A position needs exactly three values, ordered longitude, latitude, altitude;
                // e.g. [2.35, 48.85, 12] gives latitude 48.85, longitude 2.35, altitude 12. With
                // neither floor nor building a default scene context is used.
                position?.let { pos ->
                    if (pos.size == 3) {
                        if (floor == null && building == null) {
                            poiPosition = VMEPosition(
                                pos.elementAt(1),  // latitude
                                pos.elementAt(0),  // longitude
                                pos.elementAt(2),  // altitude
                                VMESceneContext()
                            )
                        } else {
                            // When only one of building and floor is given, the venue layout fills
                            // in the other: a building's default floor, or the building that owns
                            // the floor. If either is still missing, the position is left as it
                            // was.
                            if (floor == null) {
                                mVenueLayout?.let { venueLayout ->
                                    venueLayout.getBuildingById(building!!)?.let { buildingById ->
                                        floor = buildingById.defaultFloorId
                                    }
                                }
                            }
                            if (building == null) {
                                mVenueLayout?.let { venueLayout ->
                                    venueLayout.getBuildingByFloorId(floor!!)?.let { buildingByFloorId ->
                                        building = buildingByFloorId.id
                                    }
                                }
                            }

                            if (building != null && floor != null) {
                            val sceneContext = VMESceneContext(
                                building!!,
                                floor!!
                            )
                            poiPosition =  VMEPosition(
                                pos.elementAt(1),  // latitude
                                pos.elementAt(0),  // longitude
                                pos.elementAt(2),  // altitude
                                sceneContext
                            )
                            }
                        }
                    }
                }

                // A positive constantSizeDistance replaces the stored one, and a scale of zero or
                // less falls back to the stored scale. Example: stored scale 1.5 with image data
                // lacking a scale gives 1.5.
                if (constantSizeDistance > 0.0) {
                    poiConstantSizeDistance = constantSizeDistance
                }
                if (!(scale > 0.0)) {
                    scale = poiScale
                }
                poiSize = VMEPoiSize(scale)
                // The two-argument size is used only when some constant size distance is positive.
                if (poiConstantSizeDistance > 0.0) {
                    poiSize = VMEPoiSize(scale, poiConstantSizeDistance)
                }

                anchorMode?.let {
                    poiAnchorMode = it
                }
                altitudeMode?.let {
                    poiAltitudeMode = it
                }
                displayMode?.let {
                    poiDisplayMode = it
                }
                orientation?.let {
                    poiOrientation = it
                }
                visibilityRamp?.let {
                    // A ramp is used only with exactly four values; otherwise the stored ramp is
                    // kept.
                    if( it.size == 4 ) {
                        poiVisibilityRamp = VMEPoiVisibilityRamp(it.elementAt(0), it.elementAt(1), it.elementAt(2), it.elementAt(3))
                    }
                }

                val vgPoi = addOrUpdatePoi(
                        key,
                        poiImageUrl,
                        JSONObject(globalData.toMap()),
                        poiPosition,
                        poiSize,
                        poiAnchorMode,
                        poiAltitudeMode,
                        poiDisplayMode,
                        poiOrientation,
                        poiVisibilityRamp
                )

                // Only POIs whose request set the point flag are collected for the point and image
                // passes.
                if (vgPoi != null && engineNeedPointUpdate) {
                    vgPois[key] = vgPoi
                }
            }
        }
        vgPoiManager.mVg3DEngineController.commitCreateTransaction()

        // Points are created in their own create transaction after the POIs are committed; the
        // update transaction is committed after it.
        vgPoiManager.mVg3DEngineController.beginCreateTransaction()
        val vgPoint3Ds = mutableMapOf<String, Vg3DEnginePoint>()
        for ((poiID, poi) in vgPois) {
            // Only IDs with an engine POI recorded by addOrUpdatePoi get a point, and only the
            // properties changed since the last call are sent.
            if (mVgEnginePoi[poiID] != null) {
                addOrUpdatePointToPoi(poi)?.let { vgPoint3Ds[poiID] = it }
            }
        }

        vgPoiManager.mVg3DEngineController.commitCreateTransaction()
        vgPoiManager.mVg3DEngineController.commitUpdateTransaction()
        // A new scope on the default dispatcher is made for each call and not kept, so the image
        // work continues after this method returns and nothing here cancels it.
        val mScope = CoroutineScope(Dispatchers.Default + SupervisorJob())
        mScope.launch {
            vgPoiManager.mVg3DEngineController.beginCreateTransaction()

            vgPoiManager.mVg3DEngineController.beginUpdateTransaction()

            vgPoiManager.mVg3DEngineController.beginRemoveTransaction()

            val imageJobs = mutableListOf<Job>()
            vgPois.forEach {
                val id = it.key
                val poi = it.value
                val vgPoint = vgPoint3Ds[id]
                val imageURL: String? = poi.imageURL?.toString()
                if ( vgPoint != null && imageURL != null ) {
                    if (imageURL != "data://to_be_delete" && imageURL.length != 0) {
                        // Each image fetch runs in a child coroutine; the same aspect-ratio rule
                        // as addToMapAndSendSignal applies, with the collected colour added when
                        // there is one.
                        imageJobs += this@launch.launch {
                            resourceManager.getImage(imageURL) { bitmap ->
                                val base64Image = resourceManager.getBase64ImageFromBitmap(bitmap, imageURL)

                                val width = bitmap.width
                                val height = bitmap.height

                                val imageHeight = if (width > height) 1.0 else height.toDouble() / width
                                val imageWidth = if (width > height) width.toDouble() / height else 1.0

                                val imageData = JSONObject().put("url", base64Image).put("width", imageWidth).put("height", imageHeight)
                                imageColorList[poi.id]?.let { color ->
                                    imageData.put("color", color)
                                }
                                vgPointManager.createPointImage(vgPoint.id, imageData)
                            }
                        }
                    } else {
                        // The marker URI or an empty URL removes the point's image instead.
                        vgPointManager.removePointImage(vgPoint.id)
                    }
                }
            }

            // Each launched block is joined before the three transactions are committed.
            imageJobs.forEach { it.join() }

            vgPoiManager.mVg3DEngineController.commitCreateTransaction()

            vgPoiManager.mVg3DEngineController.commitUpdateTransaction()

            vgPoiManager.mVg3DEngineController.commitRemoveTransaction()
        }

        // The update signal is posted at once with the POIs collected for point updates, before
        // the image coroutine has finished.
        notificationCenter.postAsyncNotification(VMEPoiDataUpdatedSignal(vgPois.values.toList()))
        return errorMap
    }
}
