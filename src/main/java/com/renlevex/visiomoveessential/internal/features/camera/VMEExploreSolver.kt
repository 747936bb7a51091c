package com.renlevex.visiomoveessential.internal.features.camera

import com.renlevex.visiomoveessential.callbacks.VMEAnimationCallback
import com.renlevex.visiomoveessential.enums.VMECameraMoveReason
import com.renlevex.visiomoveessential.enums.VMEViewMode
import com.renlevex.visiomoveessential.internal.core.VMENotificationCenter
import com.renlevex.visiomoveessential.internal.core.signals.VMEDatasetSelectedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEExploreRequestReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEExploreRequestSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEExploreSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEManipulatorReadyReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEManipulatorReadySignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapViewLoadedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapViewLoadedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEParametersLoadedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEParametersLoadedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiDataLoadedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiDataLoadedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEPositionUtilsReadyReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEPositionUtilsReadySignal
import com.renlevex.visiomoveessential.internal.core.signals.VMESurfaceStableReceiver
import com.renlevex.visiomoveessential.internal.datasource.poi.VMEPoiInternalDao
import com.renlevex.visiomoveessential.internal.models.VMEAppParams
import com.renlevex.visiomoveessential.internal.models.VMESceneUpdateVenue
import com.renlevex.visiomoveessential.internal.models.VMEVenueLayout
import com.renlevex.visiomoveessential.internal.utils.VMEPositionUtils
import com.renlevex.visiomoveessential.models.VMECameraHeading
import com.renlevex.visiomoveessential.models.VMECameraUpdate
import com.renlevex.visiomoveessential.models.VMECameraUpdateBuilder
import com.renlevex.visiomoveessential.models.VMEPosition
import com.renlevex.visiomoveessential.models.VMESceneContext

/**
 *
 * VMEExploreSolver is the class responsible of handling all
 * [VMEExploreRequestSignal]s.
 * It will ensure that no [VMEExploreRequestSignal] are post before
 * all dependencies are ready,
 * and it will convert the content of all [VMECameraUpdate] it receives before
 * to be send to classes that are mostly working hands-off.
 *
 *
 * ### Managed signals
 * - [VMEExploreRequestSignal]:
 * receiving a [VMEExploreRequestSignal] will cause the observer
 * to send back a corresponding [VMEExploreSignal].
 * If explore dependencies are missing, the signal is queued
 * and processed once all dependencies have been met.
 * - [VMEDatasetSelectedSignal]:
 * this signal is observed to know when a dataset/venue is selected.
 * - [VMEMapViewLoadedSignal]:
 * this signal is observed to know when the map view has been loaded.
 * When received, it causes the class to post its initial
 * [VMEExploreSignal]
 * (provided all dependencies have been met).
 * - [VMEParametersLoadedSignal]:
 * this signal is observed to know when the application parameters are loaded.
 * It will enable the current class to come up with a default [VMEExploreSignal]
 * If necessary.
 * - [VMEPoiDataLoadedSignal]:
 * this signal is observed to know when the POI data has been loaded.
 * - [VMEManipulatorReadySignal]:
 * this signal is observed to know when the [VMEManipulator] has been
 * successfully initalized.
 * - [VMEPositionUtilsReadySignal]:
 * this signal is observed to know when the [VMEPositionUtils]
 * has been successfully initalized.
 * - [VMESurfaceStableSignal]:
 * this signal is observed to know when the surface of the map view
 * has been stabilized. It will cause the class to post
 * its initial [VMEExploreSignal] (provided all dependencies have been met).
 *
 * ### Posted signals
 * - [VMEExploreSignal]:
 * this signal is emitted by this class any time the current focused
 * building / floor / camera report changes.
 */
internal class VMEExploreSolver (private val notificationCenter: VMENotificationCenter) :
        VMEDatasetSelectedReceiver, VMEExploreRequestReceiver,
        VMEManipulatorReadyReceiver,
        VMEMapViewLoadedReceiver, VMEParametersLoadedReceiver,
        VMEPoiDataLoadedReceiver,VMEPositionUtilsReadyReceiver,
        VMESurfaceStableReceiver {

    /**
     * The animation callback that can be associated to the request.
     */
    private var mAnimationCallback: VMEAnimationCallback? = null

    /**
     * The duration of the camera animation.
     */
    private var mAnimationDuration: Float = 0f

    /**
     * The parsed application parameters.
     */
    private var mAppParams: VMEAppParams? = null

    /**
     * A boolean that will indicate if the a venue/dataset has been selected.
     */
    private var mIsDatasetSelected: Boolean = false

    /**
     * A boolean that will indicate when the [VMEManipulator] has been
     * successfully initalized.
     */
    private var mIsManipulatorReady: Boolean = false

    /**
     * A boolean that indicate when the surface of the map view has been
     * stabilized.
     */
    private var mIsSurfaceStable: Boolean = false

    /**
     * A boolean that indicate that the map view has been loaded. See
     * [VMEMapViewLoadedSignal]
     */
    private var mMapviewLoaded: Boolean = false

    /**
     * The current poiInternalDao.
     */
    private var mPoiInternalDao: VMEPoiInternalDao? = null

    /**
     * The current handler to check positions.
     */
    private var mPositionUtils: VMEPositionUtils? = null

    /**
     *  A queue of [VMEExploreRequestSignal]s kept
     *  until all the initial dependencies have been met.
     */
    private val mExploreRequestFifoQueue = ArrayList<VMEExploreRequestSignal>()

    /**
     * The current focused building of the [VMECameraUpdate] posted by the last
     * [VMEExploreSignal].
     */
    private var mFocusedBuildingID: String = ""
    /**
     * The current focused floor of the [VMECameraUpdate] posted by the last
     * [VMEExploreSignal].
     */
    private var mFocusedFloorID: String = ""

    /**
     * The current [VMEVenueLayout].
     */
    private var mVenueLayout: VMEVenueLayout? = null

    /**
     * The viewMode of the [VMECameraUpdate] posted by the last
     * [VMEExploreSignal].
     */
    private var mViewMode: VMEViewMode? = null

    companion object {

        /**
         * Tag used to add metadata to the log entry
         */
        private val TAG = "VisioMoveEssential"
    }

    /**
     * Create and add default explore request to queue if necessary
     */
    private fun createAndAddDefaultExploreRequestToQueueIfNecessary() {
        // A request queued before readiness replaces the default initial view. The default is
        // added only when nothing is waiting.
        if (mExploreRequestFifoQueue.isEmpty()) {
            val defaultCameraUpdate = getInitialCameraUpdate()
            // The default request has no scene update, no animation, a zero duration and no
            // callback.
            val request = VMEExploreRequestSignal(defaultCameraUpdate, null, false, .0f, null, VMECameraMoveReason.ANIMATION)
            queueExploreRequest(request)
        }
    }

    /**
     * Get the current focused scene context when specifying the new scene
     * context. The focused scene takes precedence over the new scene context
     * if the later is outside.
     * @param newSceneContext The new scene context.
     */
    private fun getFocusedSceneContext(newSceneContext: VMESceneContext?): VMESceneContext {
        var focusedFloorID = mFocusedFloorID
        var focusedBuildingID = mFocusedBuildingID

        // A null or outside context keeps the previous building and floor. Focus therefore
        // survives a move outside, and a later return can reuse it.
        if (newSceneContext != null && !newSceneContext.isOutside()) {
            focusedFloorID = newSceneContext.floorID
            focusedBuildingID = newSceneContext.buildingID
        }

        return VMESceneContext(focusedBuildingID,focusedFloorID)
    }

    /**
     * Returns the initial [VMECameraUpdate] determined by the [VMEVenueLayout].
     */
    @Suppress("MemberVisibilityCanBePrivate")
    private fun getInitialCameraUpdate(): VMECameraUpdate {
        val targets = ArrayList<Any>()
        var heading = VMECameraHeading.newCurrent()
        var viewMode = VMEViewMode.UNKNOWN

        // Parameters must have been loaded before readiness is reached. Otherwise this throws
        // NullPointerException.
        val venueLayout = mVenueLayout!!

        // Global mode takes precedence over floor mode. If neither is available, the update has no
        // targets, an UNKNOWN view mode and the current heading.
        when {
            venueLayout.isGlobalModeAvailable() -> {
                targets.add(venueLayout.globalLayerName)
                viewMode = VMEViewMode.GLOBAL
                heading = VMECameraHeading.newPoiID(venueLayout.globalLayerName)
            }
            venueLayout.isFloorModeAvailable() -> {
                // At startup this is the default scene's building set in
                // receiveParametersLoadedSignal. It is an empty string if the layout had no
                // default scene.
                targets.add(mFocusedBuildingID)
                viewMode = VMEViewMode.FLOOR
                heading = VMECameraHeading.newPoiID(mFocusedBuildingID)
            }
        }

        return VMECameraUpdateBuilder().setTargets(targets).setViewMode(viewMode).setHeading(heading).build()
    }

    /**
     * Gets the [VMESceneContext] of a [VMECameraUpdate].
     * @param cameraUpdate The [VMECameraUpdate].
     */
    private fun getSceneContext(cameraUpdate: VMECameraUpdate): VMESceneContext? {
        val sceneContext: VMESceneContext?

        if (cameraUpdate.targets.isEmpty()) {
            sceneContext = getSceneContext(mFocusedBuildingID, mFocusedFloorID)
        } else {
            when (val target = cameraUpdate.targets[0]) {
                is String -> sceneContext = if (target == "CAMERA_FOCAL_POINT") {
                    getSceneContext(mFocusedBuildingID, mFocusedFloorID)
                } else {
                    getSceneContextForID(target as String)
                }
                is VMEPosition -> sceneContext = (target as VMEPosition).scene
                else -> sceneContext = null
            }
        }
        return sceneContext
    }

    /**
     * Returns a [VMESceneContext] for a building ID.
     *
     * @note Valid buildingID can be identified in [VMEVenueLayout]
     *
     * @param buildingID The ID of the building.
     */
    private fun getSceneContextForBuildingID(buildingID: String): VMESceneContext? {
        // Try with the same building
        var sceneContext = getSceneContextForBuildingIDIfSameAsFocusedBuilding(buildingID)

        if (sceneContext == null) {
            // Try with the building connected through the focused floor
            sceneContext = getSceneContextForBuildingIDIfConnectedToFocusedFloor(buildingID)
        }

        if (sceneContext == null) {
            // Try with a floor in a different building than the focused
            // building
            sceneContext = getSceneContextForBuildingIDIfDifferentToFocusedBuilding(buildingID)
        }
        return sceneContext
    }

    /**
     * Returns a [VMESceneContext] for a building ID if the building is
     * connected to the focused floor.
     *
     * @param buildingID The ID of the building.
     */
    private fun getSceneContextForBuildingIDIfConnectedToFocusedFloor(buildingID: String): VMESceneContext? {
        var sceneContext: VMESceneContext? = null
        val newBuilding = mVenueLayout!!.buildings[buildingID]
        if (newBuilding != null) {
            val oldfocusedBuilding = mVenueLayout!!.buildings[mFocusedBuildingID]
            if (oldfocusedBuilding != null) {

                val oldfocusedFloor = oldfocusedBuilding.getFloorWithId(mFocusedFloorID)
                if (oldfocusedFloor != null) {
                    // The last matching connected floor wins
                    for (newConnectedFloorID in oldfocusedFloor.connectedFloors) {
                        val newBuildingFromFloorId = mVenueLayout!!.getBuildingByFloorId(newConnectedFloorID)
                        // Buildings are compared by id, so any connected floor belonging to the
                        // requested building qualifies.
                        if (newBuildingFromFloorId != null && newBuilding.id == newBuildingFromFloorId.id) {
                            sceneContext = VMESceneContext(newBuilding.id, newConnectedFloorID)
                        }
                    }
                }
            }
        }
        return sceneContext
    }

    /**
     * Returns a [VMESceneContext] for a building ID if the building is
     * different from the focused
     * building.
     *
     * @param buildingID The ID of the building.
     */
    private fun getSceneContextForBuildingIDIfDifferentToFocusedBuilding(buildingID: String): VMESceneContext? {
        val building = mVenueLayout!!.buildings[buildingID]
        // This falls back to the building's default scene, or null for an unknown building ID.
        return building?.getDefaultScene()
    }

    /**
     * Returns a [VMESceneContext] for a building ID if the building is
     * the same as the focused
     * building.
     *
     * @param buildingID The ID of the building.
     */
    private fun getSceneContextForBuildingIDIfSameAsFocusedBuilding(buildingID: String): VMESceneContext? {
        // Both focus IDs must be set. Otherwise a match falls through to the connected-floor and
        // default-scene lookups.
        return if (!mFocusedBuildingID.isEmpty() && !mFocusedFloorID.isEmpty() && mFocusedBuildingID.contentEquals(buildingID)) {
            VMESceneContext(mFocusedBuildingID, mFocusedFloorID)
        } else null
    }

    /**
     * Returns a [VMESceneContext] for a floor ID.
     *
     * @param floorID The ID of the floor.
     */
    private fun getSceneContextForFloorID(floorID: String): VMESceneContext? {
        val building = mVenueLayout!!.getBuildingByFloorId(floorID)
        return if (building != null) {
            VMESceneContext(building.id, floorID)
        } else null
    }

    /**
     * Returns a [VMESceneContext] for an ID.
     *
     * @note The ID is checked as possibly being a buildingID, a floorID or a
     * POI ID
     *
     * @param id The ID to be checked.
     */
    private fun getSceneContextForID(id: String): VMESceneContext? {
        // Outside is tested first, so the global layer name wins over any building, floor or POI
        // with the same ID. After that, the order is building, then floor, then POI.
        when {
            isOutside(id) -> return getSceneContextForOutside()
            isBuildingID(id) -> return getSceneContextForBuildingID(id)
            isFloorID(id) -> return getSceneContextForFloorID(id)
            isPoiID(id) -> return getSceneContextForPoiID(id)
        }
        return null
    }

    /**
     * Returns a [VMESceneContext] for the outside.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    private fun getSceneContextForOutside(): VMESceneContext {
        return VMESceneContext()
    }

    /**
     * Returns a [VMESceneContext] for a POI ID.
     *
     * @param poiID The ID of the POI.
     */
    private fun getSceneContextForPoiID(poiID: String): VMESceneContext? {
        // An unknown POI yields no scene context.
        val poi = mPoiInternalDao!!.getPoi(poiID) ?: return null

        val layerName = poi.layerName
        // The POI's scene is resolved through its layer, so a POI on an unknown layer yields
        // whatever getSceneByLayerName returns.
        return mVenueLayout!!.getSceneByLayerName(layerName)

    }

    /**
     * Returns the [VMESceneContext] for a scene update.
     *
     * @param sceneUpdateVenue The [VMESceneUpdateVenue].
     */
    private fun getSceneContextFromSceneUpdate(sceneUpdateVenue: VMESceneUpdateVenue): VMESceneContext? {
        return getSceneContext(sceneUpdateVenue.buildingID, sceneUpdateVenue.floorID)
    }

    /**
     * Returns the [VMEViewMode] based on criterias.
     *
     * @param currentViewMode The current view mode.
     * @param sceneContext The [VMESceneContext].
     */
    @Suppress("MemberVisibilityCanBePrivate")
    private fun getViewMode(currentViewMode: VMEViewMode, sceneContext: VMESceneContext?): VMEViewMode {

        // Example: a GLOBAL request on a venue without global mode gives FLOOR for a target on a
        // floor, and UNKNOWN for an outside target. A FLOOR request without floor mode falls back
        // to GLOBAL, or to UNKNOWN when neither mode exists.
        val viewMode = when (currentViewMode) {
            VMEViewMode.UNKNOWN -> {
                // In this branch FLOOR is returned without checking isFloorModeAvailable.
                if (sceneContext!!.isOutside() && mVenueLayout!!.isGlobalModeAvailable()) {
                    VMEViewMode.GLOBAL
                } else {
                    VMEViewMode.FLOOR
                }
            }
            VMEViewMode.GLOBAL -> {
                if (mVenueLayout!!.isGlobalModeAvailable()) {
                    VMEViewMode.GLOBAL
                } else {
                    if (sceneContext!!.isOutside()) {
                        VMEViewMode.UNKNOWN
                    } else {
                        VMEViewMode.FLOOR
                    }
                }
            }
            VMEViewMode.FLOOR -> {
                if (mVenueLayout!!.isFloorModeAvailable()) {
                    VMEViewMode.FLOOR
                } else {
                    if (mVenueLayout!!.isGlobalModeAvailable()) {
                        VMEViewMode.GLOBAL
                    } else {
                        VMEViewMode.UNKNOWN
                    }
                }
            }
            else -> currentViewMode
        }
        return viewMode
    }

    /**
     * Interprets [VMEExploreRequestSignal] and posts [VMEExploreSignal].
     * @param exploreRequest The [VMEExploreRequestSignal].
     */
    private fun interpretExploreRequestAndBroadcastExplore(exploreRequest: VMEExploreRequestSignal) {
        // Because this starting value is fixed at UNKNOWN, the comparisons below mean an explore
        // is posted for any request whose resolved view mode is GLOBAL or FLOOR, and nothing is
        // posted when the mode resolves to UNKNOWN.
        val oldViewMode = VMEViewMode.UNKNOWN
        var newViewMode = VMEViewMode.UNKNOWN
        var cameraUpdate: VMECameraUpdate? = null
        var hasChanged = true
        var sceneContext: VMESceneContext? = null

        if (exploreRequest.mCameraUpdate != null) {
            // Sanitizing runs before the scene lookup, so only kept targets decide the scene. A
            // string target reaching getSceneContext is therefore either "CAMERA_FOCAL_POINT" or
            // an ID that getPoi found.
            cameraUpdate = sanitizeCameraUpdate(exploreRequest.mCameraUpdate!!)
            // Extract scene context from camera update
            val newSceneContext = getSceneContext(cameraUpdate)
            sceneContext = getFocusedSceneContext(newSceneContext)
            // The scene context passed here is the unfocused one, or the focused one when the
            // target is unresolved. The UNKNOWN branch of getViewMode, and GLOBAL without global
            // mode, dereference it.
            newViewMode = getViewMode(exploreRequest.mCameraUpdate!!.viewMode, newSceneContext ?: sceneContext)
            hasChanged = oldViewMode != newViewMode

        } else if (exploreRequest.mSceneUpdate != null) {
            val sceneUpdate = exploreRequest.mSceneUpdate
            // A scene update must be a VMESceneUpdateVenue, or this cast throws
            // ClassCastException.
            val sceneUpdateVenue = sceneUpdate as VMESceneUpdateVenue
            val newSceneContext = getSceneContextFromSceneUpdate(sceneUpdateVenue)
            sceneContext = getFocusedSceneContext(newSceneContext)
            // Unlike the camera update branch, the view mode here is resolved against the focused
            // context, which is never null.
            newViewMode = getViewMode(sceneUpdateVenue.viewMode, sceneContext)
            hasChanged = oldViewMode != newViewMode
        } else {
            hasChanged = false
        }
        if (hasChanged) {
            // Save values
            mFocusedBuildingID = sceneContext!!.buildingID
            mFocusedFloorID = sceneContext.floorID
            mViewMode = newViewMode
            mAnimationDuration = exploreRequest.mAnimationDuration
            mAnimationCallback = exploreRequest.mAnimationCallback

            // postExploreNotification reads the focus and view mode fields, so they must be saved
            // above before this call.
            postExploreNotification(exploreRequest.mAnimated, cameraUpdate, exploreRequest.mCameraMoveReason)
        }
    }

    /**
     * Checks if ID matches a buildingID from the [VMEVenueLayout].
     * @param id The ID to test.
     */
    private fun isBuildingID(id: String): Boolean {
        return mVenueLayout!!.buildings[id] != null
    }

    /**
     * Checks if ID matches a floorID from the [VMEVenueLayout].
     * @param id The ID to test.
     */
    private fun isFloorID(id: String): Boolean {
        return mVenueLayout!!.getBuildingByFloorId(id) != null
    }

    /**
     * Checks if ID matches the globalLayerName corresponding to the 'outside'
     * from the [VMEVenueLayout].
     * @param id The ID to test.
     */
    private fun isOutside(id: String): Boolean {
        // Unlike the other ID checks, this one tolerates a missing venue layout and answers false.
        return if (mVenueLayout != null) {
            id.contentEquals(mVenueLayout!!.globalLayerName)
        } else false
    }

    /**
     * Checks if ID matches a POI ID from the [VMEVenueLayout].
     * @param id The ID to test.
     */
    private fun isPoiID(id: String): Boolean {
        return mPoiInternalDao!!.getPoi(id) != null
    }

    /**
     * Checks if some given conditions are met to know if the [VMEExploreSolver]
     * is ready to handle [VMEExploreRequestSignal].
     */
    private fun isReadyToHandleExploreRequests(): Boolean {
        // Only dataset selection, surface stability and map view loading gate requests.
        // Interpreting a request still requires mVenueLayout, mPoiInternalDao and, for position
        // targets, mPositionUtils to have been set by their signals, because they are dereferenced
        // with !! along that path.
        return mIsDatasetSelected && mIsSurfaceStable && mMapviewLoaded
    }

    /**
     * Posts all the [VMEExploreRequestSignal] in the queue and empties the
     * queue.
     */
    private fun postAndEmptyExploreRequestQueue() {
        for (exploreRequest in mExploreRequestFifoQueue) {
            // Queued requests are reposted rather than interpreted here, so each one comes back
            // through receiveExploreRequestSignal in FIFO order. The queue is cleared only after
            // the loop finishes.
            notificationCenter.postAsyncNotification(exploreRequest)
        }
        // Empty queue
        queueExploreRequest(null)
    }

    /**
     * Posts a [VMEExploreSignal].
     *
     * @param animated if the explore is animated.
     * @param cameraUpdate The current [VMECameraUpdate] if any.
     * @param reason The [VMECameraMoveReason].
     */
    private fun postExploreNotification(animated: Boolean, cameraUpdate: VMECameraUpdate?, reason: VMECameraMoveReason) {
        var hasCameraChanged = false

        // The posted scene is the saved focus, not the raw context from the request.
        val sceneContext = VMESceneContext(mFocusedBuildingID, mFocusedFloorID)
        // Scene-update requests pass a null camera update, so they are reported as not moving the
        // camera.
        if (cameraUpdate != null) {
            hasCameraChanged = true
        }
        // mViewMode is set just before every call, so it is non-null here.
        val exploreNotification = VMEExploreSignal(mViewMode!!, sceneContext, cameraUpdate, animated,
                hasCameraChanged, mAnimationDuration, mAnimationCallback, reason)
        // Send notification
        notificationCenter.postAsyncNotification(exploreNotification)
    }

    /**
     * Post the initial [VMEExploreRequestSignal] if all dependencies are ready.
     */
    private fun postInitialExploreRequestIfReady() {
        // Once ready, every later call posts a fresh default request, because the queue is empty
        // after each flush. A repeated surface-stable or dataset-selected signal therefore
        // re-posts the initial camera.
        if (isReadyToHandleExploreRequests()) {
            createAndAddDefaultExploreRequestToQueueIfNecessary()
            postAndEmptyExploreRequestQueue()
        }
    }

    /**
     * Queues an [VMEExploreRequestSignal].
     * @param exploreRequest The [VMEExploreRequestSignal]. If null, the queue
     * will be emptied.
     */
    private fun queueExploreRequest(exploreRequest: VMEExploreRequestSignal?) {
        if (exploreRequest != null) {
            mExploreRequestFifoQueue.add(exploreRequest)
        } else {
            mExploreRequestFifoQueue.clear()
        }
    }

    /**
     * Sanitize the content of a [VMECameraUpdate] - basically remove invalid
     * targets -.
     * @param cameraUpdate The [VMECameraUpdate] to sanitize.
     */
    private fun sanitizeCameraUpdate(cameraUpdate: VMECameraUpdate): VMECameraUpdate {
        val sanitizedTargets = sanitizeTargets(cameraUpdate.targets)

        // Building a new update leaves the request's own update untouched. Only the targets
        // differ.
        return VMECameraUpdateBuilder().setTargets(sanitizedTargets).setViewMode(cameraUpdate.viewMode)
                .setHeading(cameraUpdate.heading).setPaddingTop(cameraUpdate.paddingTop)
                .setPaddingBottom(cameraUpdate.paddingBottom).setPaddingLeft(cameraUpdate.paddingLeft)
                .setPaddingRight(cameraUpdate.paddingRight).setPitch(cameraUpdate.pitch)
                .setDistanceRange(cameraUpdate.distanceRange).build()
    }

    /**
     * Sanitize the targets array, removing invalid targets (sending back
     * a new array).
     * @param targets The targets to be sanitized.
     */
    private fun sanitizeTargets(targets: List<Any>): List<Any> {
        // This builds a new list in the original order and keeps duplicates. Targets that are
        // neither String nor VMEPosition are dropped.
        val sanitizedTargets = ArrayList<Any>()
        for (target in targets) {
            when (target) {
                is String -> {
                    if (target == "CAMERA_FOCAL_POINT") {
                        sanitizedTargets.add(target)
                    } else {
                        if (mPoiInternalDao!!.getPoi(target) != null) {
                            // Only add targets which are found in the DB
                            sanitizedTargets.add(target)
                        }
                    }
                }
                is VMEPosition -> {
                    if (mPositionUtils!!.isPositionValid(target)) {
                        // Only add position which are ok
                        sanitizedTargets.add(target)
                    }
                }
            }
        }
        return sanitizedTargets
    }

    /**
     * The init block sits after every property initializer, and Kotlin runs them in textual order.
     * So the queue and flags already exist if a signal arrives during addObserver. Moving this
     * block above them would expose uninitialized fields.
     */
    init {
        // Subscribe to all the necessary notifications
        notificationCenter.addObserver(this)
    }

    /////////////////////////////////////////////////////////////////////////////
    //                                                                         //
    //            Receivers (implementing signal Observers)                    //
    //               ------------------------------------------                //
    //               ------------------------------------------                //
    //                          VMEDatasetSelectedReceiver                     //
    //                          VMEExploreRequestReceiver                      //
    //                          VMEManipulatorReadyReceiver                    //
    //                          VMEMapViewLoadedReceiver                       //
    //                          VMEParametersLoadedReceiver                    //
    //                          VMEPoiDataLoadedReceiver                       //
    //                          VMEPositionUtilsReadyReceiver                  //
    //                          VMESurfaceStableReceiver                       //
    //                                                                         //
    /////////////////////////////////////////////////////////////////////////////

    //region VMEDatasetSelectedReceiver
    /**
     * [VMEDatasetSelectedSignal] signal receiver
     */
    override fun receiveDatasetSelectedSignal() {
        mIsDatasetSelected = true
        postInitialExploreRequestIfReady()
    }
    //endregion VMEDatasetSelectedReceiver

    //region VMEExploreRequestReceiver
    /**
     * [VMEExploreRequestSignal] signal receiver
     */
    override fun receiveExploreRequestSignal(signal: VMEExploreRequestSignal) {
        // Send notification now if view is ready, else queue it
        if (isReadyToHandleExploreRequests()) {
            // Once ready, requests are handled immediately. Before that, they wait in arrival
            // order.
            interpretExploreRequestAndBroadcastExplore(signal)
        } else {
            queueExploreRequest(signal)
        }
    }
    //endregion VMEExploreRequestReceiver

    //region VMEManipulatorReadyReceiver
    /**
     * [VMEManipulatorReadySignal] signal receiver
     */
    override fun receiveManipulatorReadySignal(
            signal: VMEManipulatorReadySignal) {
        mIsManipulatorReady = true
        // Manipulator readiness is not part of the readiness check. This signal only retries the
        // flush in case the other conditions are already met.
        postInitialExploreRequestIfReady()
    }
    //endregion VMEManipulatorReadyReceiver

    //region VMEMapViewLoadedReceiver
    /**
     * [VMEMapViewLoadedSignal] signal receiver
     */
    override fun receiveMapViewLoadedSignal(signal: VMEMapViewLoadedSignal) {
        // The surface is also considered stable once the map view is loaded
        mIsSurfaceStable = true
        mMapviewLoaded = true
        postInitialExploreRequestIfReady()
    }
    //endregion VMEMapViewLoadedReceiver


    //region VMEParametersLoadedReceiver
    /**
     * [VMEParametersLoadedSignal] signal receiver
     */
    override fun receiveParametersLoadedSignal(
            signal: VMEParametersLoadedSignal) {
        // Each parameter load resets focus to the layout's default scene. If there is no default
        // scene, the previous focus is kept.
        mVenueLayout = signal.mVenueLayout
        mAppParams = signal.mAppParams

        // The signal must carry a venue layout, or this throws NullPointerException.
        val sceneContext = mVenueLayout!!.getDefaultSceneContext()
        if (sceneContext != null) {
            val defaultBuildingID = sceneContext.buildingID
            val defaultFloorID = sceneContext.floorID
            mFocusedBuildingID = defaultBuildingID
            mFocusedFloorID = defaultFloorID
        }
    }
    //endregion VMEParametersLoadedReceiver

    //region VMEPoiDataLoadedReceiver
    /**
     * [VMEPoiDataLoadedSignal] signal receiver
     */
    override fun receivePoiDataLoadedSignal(
            signal: VMEPoiDataLoadedSignal) {
        mPoiInternalDao = signal.mPoiInternalDao
        mPoiInternalDao = signal.mPoiInternalDao
    }
    //endregion VMEPoiDataLoadedReceiver

    //region VMEPositionUtilsReadyReceiver
    /**
     * [VMEPositionUtilsReadySignal] signal receiver
     */
    override fun receivePositionUtilsReadySignal(
            signal: VMEPositionUtilsReadySignal) {
        mPositionUtils = signal.mPositionUtils
    }
    //endregion VMEPositionUtilsReadyReceiver

    //region VMESurfaceStableReceiver
    /**
     * [VMESurfaceStableSignal] signal receiver
     */
    override fun receiveSurfaceStableSignal() {
        mIsSurfaceStable = true
        postInitialExploreRequestIfReady()
    }
    //endregion VMESurfaceStableReceiver

    /**
     * Gets the current [VMESceneContext] of a target.
     * @param targetId The building ID of the target.
     * @param targetType The floor ID of the target.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    private fun getSceneContext(targetId: String?, targetType: String?): VMESceneContext? {
        // targetId carries a building ID and targetType a floor ID. A non-empty floor ID takes
        // precedence, and both empty or null means outside.
        return if ((targetId == null || targetId.isEmpty()) && (targetType == null || targetType.isEmpty())) {
            // This is the scenecontext outside
            getSceneContextForOutside()
        } else if (targetType != null && !targetType.isEmpty()) {
            // We are trying to find the buildingID from the floorID
            getSceneContextForFloorID(targetType)
        } else if (targetId != null && !targetId.isEmpty()) {
            // We have a building ID already
            getSceneContextForBuildingID(targetId)
        } else VMESceneContext()
    }

}
