package com.renlevex.visiomoveessential.internal.features.camera

import com.renlevex.visiomoveessential.enums.VMECameraMoveReason
import com.renlevex.visiomoveessential.enums.VMEViewMode
import com.renlevex.visiomoveessential.internal.core.VMENotificationCenter
import com.renlevex.visiomoveessential.internal.core.signals.VMEExploreReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEExploreRequestSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEExploreSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapDragGestureReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapDragGestureSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEParametersLoadedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEParametersLoadedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiDataLoadedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiDataLoadedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEPositionUtilsReadyReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEPositionUtilsReadySignal
import com.renlevex.visiomoveessential.internal.core.signals.VMESurfaceStableReceiver
import com.renlevex.visiomoveessential.internal.datasource.poi.VMEPoiInternalDao
import com.renlevex.visiomoveessential.internal.models.VMEAppParams
import com.renlevex.visiomoveessential.internal.models.VMEBuilding
import com.renlevex.visiomoveessential.internal.models.VMEFloor
import com.renlevex.visiomoveessential.internal.models.VMESceneUpdateVenue
import com.renlevex.visiomoveessential.internal.models.VMEVenueLayout
import com.renlevex.visiomoveessential.internal.utils.VMEPositionUtils
import com.renlevex.visiomoveessential.internal.vg3dengine.managers.Vg3DEngineCameraManager
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEngineCamera
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePolygon
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePosition
import com.renlevex.visiomoveessential.models.VMESceneUpdate

/**
 * Component implementing the Camera Driven Explorer feature.
 * This component listens for camera updates and triggers the apparition of the corresponding floor level or the apparition of all floor levels of the current building.
 */
internal class VMECameraDrivenExplorer(private val notificationCenter: VMENotificationCenter,
                              private val cameraManager: VMECameraManager,
                              private val vgCameraManager: Vg3DEngineCameraManager) :
    VMEExploreReceiver,
    VMEMapDragGestureReceiver,
    VMEParametersLoadedReceiver,
    VMEPoiDataLoadedReceiver,
    VMEPositionUtilsReadyReceiver,
    VMESurfaceStableReceiver {

    //region Properties
    private var mPoiDao: VMEPoiInternalDao? = null
    /**
     * Set only by receiveExploreSignal, from the building ID of the scene in the signal. It is
     * null when that ID is not in the venue layout, and drag handling then stops.
     */
    private var mFocusedBuilding: VMEBuilding? = null
    /**
     * Updated only when the focused building is found. If the building lookup fails, this keeps
     * the previous floor.
     */
    private var mFocusedFloor: VMEFloor? = null
    /**
     * Set in receiveSurfaceStableSignal. Zoom-in fires below 95% of this value and zoom-out above
     * 105%. With a threshold of 100, a radius under 95 can enter a floor, a radius over 105 can go
     * global, and between the two nothing is sent.
     */
    private var mDistanceThreshold: Double = 0.0
    /**
     * Twice the largest focus distance needed to fit any building POI at the explore pitch. It
     * stays 0 when no building has a POI.
     */
    private var mMaxViewpointDistance: Double = 0.0
    private var mCamera: Vg3DEngineCamera? = null
    private var mViewMode: VMEViewMode = VMEViewMode.UNKNOWN
    /**
     * Drag gestures are ignored while this is false. It is cleared whenever a request is posted,
     * and set again by the next explore signal or surface-stable signal, so one gesture stream
     * posts one request.
     */
    private var mHandleMapInteractions: Boolean = false
    private var mVenueLayout: VMEVenueLayout? = null
    private var mAppParams: VMEAppParams? = null
    private var mPositionUtils: VMEPositionUtils? = null
    //endregion

    init {
        mHandleMapInteractions = false
        mMaxViewpointDistance = 0.0
        mViewMode = VMEViewMode.UNKNOWN
        // Subscribe to signals
        notificationCenter.addObserver(this)
    }

    companion object {
        internal val TAG = "VisioMoveEssential"
    }

    //region Internal implementation
    private fun getBuildingIDThatMatchesCameraFocusPosition(): String {
        // Prefers the camera manager's latest focused position. Otherwise it derives one from the
        // cached camera, so mCamera and mPositionUtils must already be set.
        val latestFocusedPosition: Vg3DEnginePosition =
            if (cameraManager.getLatestFocusedPosition() != null) {
                cameraManager.getLatestFocusedPosition()!!
            } else {
                mCamera!!.getViewpoint().let {
                    mPositionUtils!!.focusPositionFromViewPoint(it)
                }
            }

        return getFocusedBuildingId(latestFocusedPosition)
    }

    /**
     * Returns the first building, in layout iteration order, whose POI polygons contain the
     * position.
     */
    private fun getFocusedBuildingId(focusPosition: Vg3DEnginePosition) : String {
        val buildings = mVenueLayout!!.buildings
        for (buildingItem in buildings) {
            val building = buildingItem.value
            if (isPositionWithinPoi(focusPosition, building.id)) {
                return building.id
            }
        }
        // An empty string means no building; callers test it with isNotEmpty().
        return ""
    }

    /**
     * Throws until receiveParametersLoadedSignal has stored the parameters and layout.
     */
    private fun isEnabled(): Boolean {
        return (mAppParams!!.cameraDrivenExplorerParams.enabled
                && mVenueLayout!!.isGlobalModeAvailable())
    }

    /**
     * Compute if a position is within a POI.
     *
     * @param position the position to compute.
     * @param poiId the POI to compute.
     * @return `true` is the position if within the POI, `false` otherwise.
     */
    private fun isPositionWithinPoi(position: Vg3DEnginePosition?, poiId: String): Boolean {
        // Returns false when the POI is missing, the position is null or position utilities are
        // not ready yet.
        val poi = mPoiDao!!.getPoi(poiId)
        var result = false
        if (poi != null && position != null) {
            val polygons = poi.features.filterIsInstance<Vg3DEnginePolygon>()
            val isInsidePolygonResults = mPositionUtils?.isInside2D(position, ArrayList(polygons))
            if (isInsidePolygonResults != null && isInsidePolygonResults.length() > 0) {
                for (i in 0 until isInsidePolygonResults.length()) {
                    // TODO notInside
                    val r = isInsidePolygonResults[i] as? Boolean
                    if (r == true) {
                        result = if (i == 0) r else (result && r)
                    }
                }
            }
        }
        return result
    }
    //endregion

    //region Senders
    /**
     * Send a request to switch to the floor view mode
     *
     * @param buildingID the buildingID containing the next floor to see.
     */
    private fun sendFloorRequest(buildingID: String) {
         // If we are not in global mode and we are already in the building of interest, no need
         // to send a request
        if (mViewMode == VMEViewMode.FLOOR && buildingID === mFocusedBuilding!!.id) {
            return
        }
        // Blocks further drag handling until the resulting explore signal arrives.
        mHandleMapInteractions = false
        val update = VMESceneUpdate.newViewModeBuildingID(VMEViewMode.FLOOR, buildingID)
        val exploreRequestSignal = VMEExploreRequestSignal(null, update,true, 0.0f, null, VMECameraMoveReason.ANIMATION)
        notificationCenter.postAsyncNotification(exploreRequestSignal)
    }

    /**
     * Send a request to switch to global  view mode
     */
    private fun sendGlobalRequest() {
        // If already in global mode, just return
        if (mViewMode != VMEViewMode.GLOBAL) {
            mHandleMapInteractions = false
            val isFromLoadedLevel = (mFocusedFloor!!.levelIndex >= 0)
            val update = VMESceneUpdateVenue(VMEViewMode.GLOBAL, null, null)
            val exploreRequestSignal = VMEExploreRequestSignal(null, update, isFromLoadedLevel, 0.0f, null, VMECameraMoveReason.ANIMATION)
            notificationCenter.postAsyncNotification(exploreRequestSignal)
        }
    }
    //endregion

    //region Receiver methods
    override fun receiveExploreSignal(signal: VMEExploreSignal) {
        // Do nothing in case this option is not enabled
        if (!isEnabled()) return

        // Cache the camera
        mCamera = vgCameraManager.getCameraCached()

        // Cache the current view mode
        mViewMode = signal.mViewMode

        // Retrieve the new focused floor and building
        mFocusedBuilding = mVenueLayout!!.buildings[signal.mScene.buildingID]
        // If the scene names no known building, mFocusedFloor is left unchanged.
        if (mFocusedBuilding != null) {
            mFocusedFloor = mFocusedBuilding!!.getFloorWithId(signal.mScene.floorID)
        }
        // Re-enables drag handling once a view change has completed.
        mHandleMapInteractions = true
    }

    /**
     * The camera is cached before the enabled check, so it stays current even while the feature is
     * off.
     */
    override fun receiveMapDragGestureSignal(signal: VMEMapDragGestureSignal) {

        // Cache the camera
        mCamera = vgCameraManager.getCameraCached()

        // Do nothing in case this option is not enabled
        if (!isEnabled()) return

        // Do nothing in case we don't have any building/floor focused
        if (mFocusedBuilding == null || mFocusedFloor == null) return

        // Do nothing while animation is ongfoing
        if (!mHandleMapInteractions) return

        // Retrieve the current focused building and check the distance from camera target to camera eye
        // if we enter the threshold, then request the building

        val context = cameraManager.cameraContext
        // Computed once and shared by both the zoom-in and zoom-out branches below.
        val cameraTargetBuildingId = getBuildingIDThatMatchesCameraFocusPosition()
        val distance = context!!.radius
        // If we zoom in enough, apparition of the building of interest
        if (distance < mDistanceThreshold * 0.95) {
            // Only switches to a floor from a loaded level or from global mode, and only into
            // buildings marked exploreTo.
            if (cameraTargetBuildingId.isNotEmpty()) {
                // check if we are focusing the current building and the current floor
                if (mFocusedBuilding!!.exploreFrom && (mFocusedFloor!!.levelIndex >= 0 || mViewMode == VMEViewMode.GLOBAL)) {
                    // If we are focussing another building, then send a floor request on this new building
                    val focusedBuilding = mVenueLayout!!.buildings[cameraTargetBuildingId]
                    if (focusedBuilding!!.exploreTo) {
                        sendFloorRequest(cameraTargetBuildingId)
                    }
                }
            } else if (mFocusedFloor!!.levelIndex >= 0 && mFocusedBuilding!!.exploreFrom) {
                // else send a request to enter the global mode since we are no more focusing a building
                sendGlobalRequest()
            }
        }

        // If we zoom out enough, then request the global mode
        if (distance > mDistanceThreshold * 1.05) {
            // Only buildings marked exploreFrom can be left by zooming out.
            if (mFocusedBuilding!!.exploreFrom) {
                // In case the camera is near a building at its max zoom level, we need to switch
                // back to global view mode to emphasize it.
                // Otherwise, the camera cannot zoom out enough to enter in global view mode
                if (cameraTargetBuildingId.isNotEmpty()) {
                    // While still on the focused building, global mode needs a radius past
                    // mMaxViewpointDistance, not just past the threshold.
                    if (mFocusedBuilding!!.id == cameraTargetBuildingId && distance > mMaxViewpointDistance) {
                        sendGlobalRequest()
                    }
                } else {
                    sendGlobalRequest()
                }
            }
        }
    }

    override fun receiveParametersLoadedSignal(signal: VMEParametersLoadedSignal) {
        mVenueLayout = signal.mVenueLayout
        mAppParams = signal.mAppParams
    }

    override fun receivePoiDataLoadedSignal(signal: VMEPoiDataLoadedSignal) {
        mPoiDao = signal.mPoiInternalDao
    }

    override fun receivePositionUtilsReadySignal(signal: VMEPositionUtilsReadySignal) {
        mPositionUtils = signal.mPositionUtils
    }

    override fun receiveSurfaceStableSignal() {
        // Do nothing in case this option is not enabled
        if (!isEnabled()) return

        // In case the Venue Layout/POI DAO is not loaded, cannot initialize the feature
        if (mVenueLayout == null || mPoiDao == null) return

        // Retrieve the maximum viewpoint distance
        mMaxViewpointDistance = 0.0
        // Runs again on every surface-stable signal, starting from 0.
        val buildings = mVenueLayout!!.buildings
        for (buildingItem in buildings) {
            val building = buildingItem.value
            // Buildings without a POI do not contribute to the maximum.
            val poi = mPoiDao!!.getPoi(building.id) ?: continue

            val viewpoint = vgCameraManager.getViewpointFromPositions(
                poi.boundingPositions,
                0.0, 0.0, 0.0,
                0.0, mAppParams!!.exploreParams.pitch,
                0.0
            )
            // Keeps the largest focus distance across all buildings.
            val focusDistance = mPositionUtils!!.focusDistance(viewpoint)
            if (focusDistance > mMaxViewpointDistance) {
                mMaxViewpointDistance = focusDistance
            }
        }

        // Double the maximum viewpoint distance
        mMaxViewpointDistance *= 2.0

        // Retrieve the distance threshold to detect the camera zooms
        mDistanceThreshold = if (mAppParams!!.cameraDrivenExplorerParams.distanceThreshold.toInt() == 0) {
            // The parameter is truncated by toInt(), so a value of 0.7 also falls back to
            // mMaxViewpointDistance.
            mMaxViewpointDistance
        } else {
            mAppParams!!.cameraDrivenExplorerParams.distanceThreshold
        }

        // Drag handling starts only after the distances are known.
        mHandleMapInteractions = true
    }
    //endregion
}
