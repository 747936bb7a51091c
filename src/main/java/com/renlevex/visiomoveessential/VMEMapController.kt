package com.renlevex.visiomoveessential

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.location.Location
import android.view.View

import androidx.annotation.Keep

import com.renlevex.visiomoveessential.callbacks.VMEAnimationCallback
import com.renlevex.visiomoveessential.callbacks.VMEComputeRouteCallback
import com.renlevex.visiomoveessential.callbacks.VMECustomDataRefreshCallback
import com.renlevex.visiomoveessential.callbacks.VMEPoiFilterCallback
import com.renlevex.visiomoveessential.callbacks.VMESearchViewCallback
import com.renlevex.visiomoveessential.enums.VMEAnchorMode
import com.renlevex.visiomoveessential.enums.VMECameraMoveReason
import com.renlevex.visiomoveessential.enums.VMELocationTrackingMode
import com.renlevex.visiomoveessential.internal.core.VMENotificationCenter
import com.renlevex.visiomoveessential.internal.core.VMEStateMachine
import com.renlevex.visiomoveessential.internal.core.signals.VMEThemeUpdatedSignal
import com.renlevex.visiomoveessential.internal.di.VMEGlobalContainer
import com.renlevex.visiomoveessential.internal.features.camera.VMECameraInterface
import com.renlevex.visiomoveessential.internal.features.camera.VMEMapInterface
import com.renlevex.visiomoveessential.internal.features.loader.VMECustomDataInterface
import com.renlevex.visiomoveessential.internal.features.loader.bundle.VMEBundleInterface
import com.renlevex.visiomoveessential.internal.features.location.VMELocationInterface
import com.renlevex.visiomoveessential.internal.features.location.VMELocationOverlayInterface
import com.renlevex.visiomoveessential.internal.features.location.VMELocationTrackingModeInterface
import com.renlevex.visiomoveessential.internal.features.navigation.VMENavigationController
import com.renlevex.visiomoveessential.internal.features.overlay.VMEOverlayViewInterface
import com.renlevex.visiomoveessential.internal.features.poi.VMEPoiInfoInterface
import com.renlevex.visiomoveessential.internal.features.poi.VMEPoiInterface
import com.renlevex.visiomoveessential.internal.features.poi.VMESearchViewInterface
import com.renlevex.visiomoveessential.internal.features.resources.VMEResourceInterface
import com.renlevex.visiomoveessential.internal.features.route.VMEComputeRouteInterface
import com.renlevex.visiomoveessential.internal.features.statistics.VMEStatisticsInterface
import com.renlevex.visiomoveessential.internal.features.theme.VMEStyleInterface
import com.renlevex.visiomoveessential.internal.features.theme.VMEThemeLoaderInterface
import com.renlevex.visiomoveessential.internal.models.VMEState
import com.renlevex.visiomoveessential.internal.vg3dengine.Vg3DEngine
import com.renlevex.visiomoveessential.internal.views.VMEViewControlInterface
import com.renlevex.visiomoveessential.internal.views.subviews.VMEMapViewHolder
import com.renlevex.visiomoveessential.listeners.VMEBuildingListener
import com.renlevex.visiomoveessential.listeners.VMECameraListener
import com.renlevex.visiomoveessential.listeners.VMECompassListener
import com.renlevex.visiomoveessential.listeners.VMELifeCycleListener
import com.renlevex.visiomoveessential.listeners.VMELocationTrackingModeListener
import com.renlevex.visiomoveessential.listeners.VMEMapListener
import com.renlevex.visiomoveessential.listeners.VMENavigationListener
import com.renlevex.visiomoveessential.listeners.VMEPoiListener
import com.renlevex.visiomoveessential.models.VMECameraContext
import com.renlevex.visiomoveessential.models.VMECameraUpdate
import com.renlevex.visiomoveessential.models.VMECategories
import com.renlevex.visiomoveessential.models.VMECategory
import com.renlevex.visiomoveessential.models.VMEIcon
import com.renlevex.visiomoveessential.models.VMELocation
import com.renlevex.visiomoveessential.models.VMEMapDescriptor
import com.renlevex.visiomoveessential.models.VMEPoi
import com.renlevex.visiomoveessential.models.VMEPoiFilter
import com.renlevex.visiomoveessential.models.VMEPoiSize
import com.renlevex.visiomoveessential.models.VMEPosition
import com.renlevex.visiomoveessential.models.VMERouteRequest
import com.renlevex.visiomoveessential.models.VMESceneUpdate

import java.io.FileNotFoundException
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

import org.json.JSONException
import org.json.JSONObject

/**
 * ## VMEMapController represents the main entry point to control the map
 *      _visual representation of an indoor space and associated data_.
 *
 * VMEMapController is built using [VMEMapControllerBuilder]:
 * ```
 * val builder = VMEMapControllerBuilder().apply {
 *     setMapPath(...)
 *     setMapServerURL(...)
 * }
 * val mapController = VMEMapController(context, builder)
 * ```
 *
 * After build, VMEMapController needs to be activated:
 * * Call _loadMapView()_ before loading the map to get visual representation.
 * * Call _loadMapData()_ before loading the map to get interaction with the map, which includes loading custom data to the map and getting POI and route for instance.
 *
 * _unloadMapView_ and _unloadMapData_ exist too, if you want to unload part of the Map.
 *
 * @property context the Android Context of your activity
 * @param builder a builder for this class
 */
class VMEMapController(
    internal val context: Context,
    builder: VMEMapControllerBuilder
) {

    /**
     * Keep stops code shrinking from removing or renaming the companion and its constants.
     */
    @Keep
    companion object {
        const val VME_VERSION_STRING = "2.5.1"
        const val TAG = "VisioMoveEssential"

        /**
         * Server URL used when setMapServerURL is called with null and the system property
         * vme.mapServerURL is not set.
         */
        const val DEFAULT_MAP_URL = "https://mapserver.example/"
    }

    /**
     * Builder values are read only once, here. Later setters such as setMapPath or setMapServerURL
     * go to the interfaces directly and do not touch the builder.
     */
    private val globalContainer = VMEGlobalContainer(
        context,
        builder.mapPath,
        builder.mapHash,
        builder.mapSecretCode,
        builder.mapServerURL,
        builder.promptUserToDownloadMap,
        builder.headersHttp
    )

    /**
     * Minimum accepted version for map data.
     */
    val minDataSDKVersion: String

    /**
     * Minimum accepted version for map data.
     */
    val minimalDataVersionAllowed: String

    /**
     * Maps metadata version
     */
    val dataSDKVersion: String

    /**
     * The camera context : <br/>
     * "intro" when the map has just been loaded <br/>
     * "advance" after the first gesture on the map <br/>
     * "selection" after the selection of a POI <br/>
     * "navigation" after the selection of a route or after the start of the navigation <br/>
     */
    val cameraContext: VMECameraContext?
        get() = cameraInterface.cameraContext

    /**
     * Constant corresponding to the reason for the camera movement ; <br/>
     * VMECameraMoveReason.NONE:       a other reason; <br/>
     * VMECameraMoveReason.API:        the camera was moved through a call to an API; <br/>
     * VMECameraMoveReason.GESTURE:    the camera was moved by a finger gesture; <br/>
     * VMECameraMoveReason.NAVIGATION: the camera was moved arising from the navigation along an itinerary
     */
    val cameraMoveReason: VMECameraMoveReason
        get() = cameraInterface.cameraMoveReason

    /**
     * Returns all modalities from current map data <br/>
     * @return all modalities
     */
    val modalities: List<String>

    /**
     * Returns all attributes from current map data <br/>
     * @return all attributes
     */
    val attributes: List<String>

    /**
     * Interfaces
     */
    private val notificationCenter: VMENotificationCenter
    private val vg3DEngine: Vg3DEngine
    private val stateMachine: VMEStateMachine
    private val mapViewHolder: VMEMapViewHolder
    private val computeRouteInterface: VMEComputeRouteInterface
    private val locationInterface: VMELocationInterface
    private val locationTrackingModeInterface: VMELocationTrackingModeInterface
    private val poiInterface: VMEPoiInterface
    private val searchViewInterface: VMESearchViewInterface
    private val mapInterface: VMEMapInterface
    private val overlayViewInterface: VMEOverlayViewInterface
    private val statisticsInterface: VMEStatisticsInterface
    private val bundleInterface: VMEBundleInterface
    private val viewControlInterface: VMEViewControlInterface
    private val styleInterface: VMEStyleInterface
    private val poiInfoInterface: VMEPoiInfoInterface
    private val locationOverlayInterface: VMELocationOverlayInterface
    private val cameraInterface: VMECameraInterface
    private val customDataInterface: VMECustomDataInterface
    private val resourceInterface: VMEResourceInterface
    private val themeLoaderInterface: VMEThemeLoaderInterface
    private val navigationController: VMENavigationController

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so globalContainer
     * is already built here. Every interface below is fetched once and kept for the lifetime of
     * this controller.
     */
    init {
        notificationCenter = globalContainer.notificationCenter
        vg3DEngine = globalContainer.vg3DEngine
        stateMachine = globalContainer.stateMachine
        mapViewHolder = globalContainer.mapViewHolder
        computeRouteInterface = globalContainer.computeRouteAPIBridge
        locationInterface = globalContainer.locationAPIBridge
        locationTrackingModeInterface = globalContainer.locationTrackingModeAPIBridge
        poiInterface = globalContainer.poiDataSource
        searchViewInterface = globalContainer.locatePoiAPIBridge
        mapInterface = globalContainer.mapAPIBridge
        overlayViewInterface = globalContainer.overlayViewManager
        statisticsInterface = globalContainer.statisticsAPIBridge
        bundleInterface = globalContainer.bundleFactory
        viewControlInterface = globalContainer.uiChoreographer
        styleInterface = globalContainer.styleAPIBridge
        poiInfoInterface = globalContainer.poiInfoAPIBridge
        locationOverlayInterface = globalContainer.locationOverlay
        cameraInterface = globalContainer.cameraManager
        customDataInterface = globalContainer.customDataManager
        resourceInterface = globalContainer.resourceManager
        themeLoaderInterface = globalContainer.themeLoader
        navigationController = globalContainer.navigationController

        // Get SDK version from Data, and minimal data version allowed
        minDataSDKVersion = vg3DEngine.getMinimalDataVersionAllowed()
        minimalDataVersionAllowed = vg3DEngine.getMinimalDataVersionAllowed()
        dataSDKVersion = vg3DEngine.dataSDKVersion
        // Get modalities and attributes from map data: the engine fills these lists when a map
        // loads.
        modalities = vg3DEngine.mAllModalities
        attributes = vg3DEngine.mAllAttributes
    }

    /**
     * Dispose VMEMapController
     */
    fun dispose() {
        // Only the state machine is disposed here. View and data are unloaded through
        // unloadMapView and unloadMapData.
        stateMachine.dispose()
    }

    /**
     * Shared first step of unloadMapView and unloadMapData. Navigation is torn down before the
     * child views are removed and the engine view is unloaded. The state machine goes back to
     * map-data-ready even when the data itself is about to be unloaded.
     */
    private fun unloadView() {

        // Navigation is destroyed only in the ROUTE state. Any other state skips straight to
        // removing the views.
        if (VMEState.ROUTE == stateMachine.currentState) {
            navigationController.requestNavigationDestroy()
        }
        mapViewHolder.getMapView()?.removeAllViews()
        vg3DEngine.unloadMapView()

        globalContainer.mapViewLoader.onUnloadMapView()

        // unloadMapData relies on this state being set before vg3DEngine.unloadVenue runs. So the
        // venue is unloaded from a data-ready state, not from a view or route state.
        stateMachine.setMapDataReadyState()
    }

    /*------------------------------------------------------------
    // / @name Main Operations
    //-----------------------------------------------------------*/
    /**
     * Load the map view in your device screen. <br/>
     * @param mapView the VMEMapView containing the map
     */
    fun loadMapView(mapView: VMEMapView) {
        // Attaching always happens first, so the isAttached check below can pass. If map data is
        // not loaded yet, this call only attaches the view. No view load is started and the
        // notification center is left as it was.
        mapViewHolder.attach(mapView)
        if (vg3DEngine.mDataLoaded && mapViewHolder.isAttached()) {
            notificationCenter.activate()
            stateMachine.startLoadMapView()
        }
    }

    /**
     * Load the map data to the map view.
     */
    fun loadMapData() {
        // The notification center is activated before the state machine starts loading data. It is
        // also activated by loadMapView and the cache calls, and disabled only by unloadMapData.
        notificationCenter.activate()
        stateMachine.startData()
        // Any map view loader left on the engine is cleared after data loading starts. When none
        // is set, nothing changes.
        if (vg3DEngine.mMapViewLoader != null) {
            vg3DEngine.mMapViewLoader = null
        }
    }

    /**
     * Unload the map view from the VMEMapController.
     */
    fun unloadMapView() {
        unloadView()

        // Detaching comes after unloadView, because unloadView reaches the child views through
        // mapViewHolder.getMapView(). Detaching first would leave those views in place.
        mapViewHolder.detach()
        resourceInterface.clearCachedImages()
    }

    /**
     * Unload the map data from the VMEMapController.
     */
    fun unloadMapData() {
        unloadView()

        vg3DEngine.unloadVenue()

        resourceInterface.clearCachedImages()
        // Notifications stay disabled until one of the activating calls runs again, such as
        // loadMapData or loadMapView.
        notificationCenter.disable()

        // After the venue is unloaded, a pending route to display is dropped so it is not applied
        // to data loaded later.
        computeRouteInterface.resetFutureRouteToDisplay()
    }

    /**
     * Stops observing the lifecycle state.
     */
    fun onPause() {
        // Pairs with onResume, which adds the observer back. Calling this twice in a row depends
        // on removeObserver tolerating a missing observer.
        stateMachine.removeObserver()
    }

    /**
     * Starts observing the lifecycle state again.
     */
    fun onResume() {
        stateMachine.addObserver()
    }

    /*------------------------------------------------------------
    // / @name Animations
    //-----------------------------------------------------------*/
    /**
     * Update the different parts of the map for a smooth animation.
     * @param update specify the kind of scene to be modified with its parameters.
     */
    fun updateScene(update: VMESceneUpdate) {
        // Update scene
        mapInterface.updateScene(update)
    }

    /**
     * Update the camera position and orientation.
     * @param update specify the kind of parameters of the camera to be modified.
     */
    fun updateCamera(update: VMECameraUpdate) {
        // Update Camera
        mapInterface.updateCamera(update)
    }

    /**
     * Update the different parts of the map for a smooth animation.
     * @param update specify the kind of scene to be modified with its parameters.
     */
    fun animateScene(update: VMESceneUpdate) {
        // Animate scene
        mapInterface.animateScene(update)
    }

    /**
     * Update the camera position and orientation within an animation.
     * @param update specify the kind of parameters of the camera to be modified.
     */
    fun animateCamera(update: VMECameraUpdate) {
        // Animate Camera
        mapInterface.animateCamera(update)
    }

    /**
     * Update the camera position and orientation within an animation.
     * @param update specify the kind of parameters of the camera to be modified.
     * @param duration animation's duration in seconds
     * @param callback callback which will be called when the animation is complete.
     */
    fun animateCamera(
        update: VMECameraUpdate,
        duration: Float,
        callback: VMEAnimationCallback?
    ) {
        // Animate Camera
        mapInterface.animateCamera(update, duration, callback)
    }

    /*------------------------------------------------------------
    // / @name Listeners
    //-----------------------------------------------------------*/

    private var cameraListener: VMECameraListener? = null

    /**
     * Add a new VMECameraListener instance to control camera animation.
     * @param cameraListener new VMECameraListener instance to be added to the list of listeners.
     */
    fun addCameraListener(
        cameraListener: VMECameraListener

    ) {
        // Adding a listener here does not record it in cameraListener. So setCameraListener(null)
        // will not remove a listener that was added through this method.
        cameraInterface.addCameraListener(cameraListener)
    }

    /**
     * Remove a VMECameraListener instance from the list of listeners.
     * @param cameraListener VMECameraListener instance to be removed from the list of listeners.
     */
    fun removeCameraListener(
        cameraListener: VMECameraListener

    ) {
        // The stored reference is cleared when it is the one being removed. A later
        // setCameraListener(null) then does not remove it a second time.
        if (this.cameraListener == cameraListener) {
            this.cameraListener = null
        }
        cameraInterface.removeCameraListener(cameraListener)
    }

    /**
     * Sets the camera listener, or removes the previously set one when null.
     * @param cameraListener the camera listener
     */
    fun setCameraListener(cameraListener: VMECameraListener?) {
        // A non-null listener replaces the stored reference and is added to the camera interface.
        // The previously stored listener is not removed here.
        if (cameraListener != null) {
            this.cameraListener = cameraListener
            cameraInterface.addCameraListener(cameraListener)
        } else {
            if (this.cameraListener != null) {
                // A mutable property cannot be smart-cast after a null check, hence the !! right
                // after the check.
                cameraInterface.removeCameraListener(this.cameraListener!!)
            }
            this.cameraListener = null
        }
    }

    /**
     * Set listener for compass values.
     * @param compassListener a compass listener
     */
    private var compassListener: VMECompassListener? = null
    /**
     * Like addCameraListener, this does not store the listener in compassListener, so
     * setCompassListener(null) will not remove it.
     */
    fun addCompassListener(compassListener: VMECompassListener) {
        globalContainer.compassDataSource.addCompassListener(compassListener)
    }

    /**
     * Remove a listener for compass values.
     * @param compassListener a compass listener
     */
    fun removeCompassListener(compassListener: VMECompassListener) {
        if (this.compassListener == compassListener) {
            this.compassListener = null
        }
        globalContainer.compassDataSource.removeCompassListener(compassListener)
    }

    private var navigationListener: VMENavigationListener? = null
    /**
     * Listeners added here are not stored in navigationListener, so setNavigationListener(null)
     * removes only the one set through that method.
     */
    fun addNavigationListener(navigationListener: VMENavigationListener) {
        globalContainer.navigationListenerMediator.addNavigationListener(navigationListener)
    }

    fun removeNavigationListener(navigationListener: VMENavigationListener) {
        if (this.navigationListener == navigationListener) {
            this.navigationListener = null
        }
        globalContainer.navigationListenerMediator.removeNavigationListener(navigationListener)
    }

    /*------------------------------------------------------------
    // / @name POI information
    //-----------------------------------------------------------*/
    /**
     * Returns the POI object defined with its identifier.
     * @param poiID the identifier of the POI.
     * @return A VMEPoi instance.
     */
    fun getPoi(
        poiID: String

    ): VMEPoi? {
        return poiInterface.getPoi(poiID)
    }

    /**
     * Returns a list of coordinates defining the POI's 3D model 2D bounding box.
     * @param poiID the identifier of the POI.
     * @return The coordinates defining the POI's 3D model 2D bounding box.
     */
    fun getPoiBoundingPositions(
        poiID: String

    ): List<VMEPosition?>? {
        return poiInterface.getPoiBoundingPositions(poiID)
    }

    /**
     * Returns the position of a POI.
     * @param poiID the identifier of the POI.
     * @return The position of the POI.
     */
    fun getPoiPosition(poiID: String): VMEPosition? {
        return poiInterface.getPoiPosition(poiID)
    }

    /**
     * Replaces the locator's POI colors according to the POI/color association hashmap.
     * @param poiIDToColor the hashmap associating the color (as an integer) to be applied to each POI's identifier (as a String) found in the hashmap's keys.
     * @return true if all POI colors could be applied.
     */
    @Throws(JSONException::class)
    fun setPoisColor(poiIDToColor: HashMap<String, Int>): Boolean {
        return poiInterface.setPoisColor(poiIDToColor)
    }

    /**
     * Sets the POI color to the specified value.
     * @param poiID an identifier string for the targeted POI.
     * @param color  a color value as an integer.
     * @return true if the color could be applied to the POI.
     */
    fun setPoiColor(poiID: String, color: Int): Boolean {
        return poiInterface.setPoiColor(poiID, color)
    }

    /**
     * Set the POI color to the default value.
     * @param poiID an identifier string for the targeted POI.
     * @return true if the color could be reset to the POI.
     */
    @Throws(JSONException::class)
    fun resetPoiColor(
        poiID: String

    ): Boolean {
        return poiInterface.resetPoiColor(poiID)
    }

    /**
     * Sets the POI color to the default value for each POI's identifier found in the array.
     * @param poiIDs  an array containing the list of POI identifiers to be colored.
     * @return true if all POI colors could be reset.
     */
    fun resetPoisColor(poiIDs: ArrayList<String>): Boolean {
        return poiInterface.resetPoisColor(poiIDs)
    }

    /**
     * Returns a new position in the VisioMoveEssential world coordinate system from a normal native location.
     * The created position may still indicate "outside of the venue" if the given location is not inside the loaded VisioMoveEssential data or if no data is loaded yet.
     * @param location The location
     * @return The created VMEPosition in VisioMoveEssential world coordinates
     */
    @Throws(JSONException::class)
    fun createPositionFromLocation(location: Location?): VMEPosition? {
        // A null location returns null without calling the location interface. Otherwise the
        // conversion is delegated.
        return location?.let { locationInterface.createPositionFromLocation(it) }
    }

    /**
     * Returns a new Position in the VisioMoveEssential world coordinate system from a normal native location.
     * The created position may still indicate "outside of the venue" if the given location is not inside the loaded VisioMoveEssential data or if no data is loaded yet.
     * @param location The location
     * @return The created Position in world coordinates
     */
    @Throws(JSONException::class)
    fun createLocationFromLocation(location: Location?): VMELocation? {
        // Unlike createPositionFromLocation, a null location is passed through to the location
        // interface.
        return locationInterface.createLocationFromLocation(location)
    }

    /**
     * Returns the list of categories ID.
     * @return OrderedMap
     */
    fun queryAllCategoryIDs(): List<String> {
        // Fall back to an empty list when nothing is returned
        val response: List<String>? = poiInterface.queryAllCategoryIDs()
        // A null answer from the POI interface becomes an empty list, so callers never receive
        // null.
        return response ?: listOf()
    }

    /**
     * Returns the category.
     * @return Category
     */
    fun getCategory(categoryID: String): VMECategory? {
        val response = poiInterface.getCategory(categoryID)
        return response
    }

    /**
     * Returns the list of POI ID.
     * @return OrderedMap
     */
    @Throws(JSONException::class)
    fun queryAllPoiIDs(): ArrayList<String> {
        // Fall back to an empty list when nothing is returned
        val response: ArrayList<String>? = poiInterface.queryAllPoiIDs()
        // A null answer becomes a new empty mutable ArrayList.
        return response ?: arrayListOf()
    }

    /**
     * Returns the POIs corresponding to the desired filter through the callback.
     * @param filter the POI filter
     * @param callback the callback receiving the result
     */
    @Throws(JSONException::class)
    fun queryPois(filter: VMEPoiFilter, callback: VMEPoiFilterCallback) {
        poiInterface.queryPois(filter, callback)
    }

    /**
     * Add a view in front of the 3D map (the latter being seen at the bottom and recessed by this kind of view).
     * @param overlayView the view to be superimposed, its left and top properties giving the position of this view's top left corner.
     * @param poiId string value of the POI identifier on which to anchor the view on the 3D map
     */
    fun addOverlayView(overlayViewID: String, view: View, poiID: String): Boolean {
        return overlayViewInterface.addOverlayView(overlayViewID, view, poiID)
    }

    /**
     * Add a view in front of the 3D map (the latter being seen at the bottom and recessed by this kind of view).
     * @param view the view to be superimposed, its left and top properties giving the position of this view's top left corner.
     * @param anchorPosition geometric position on which to anchor the view on the 3D map
     */
    fun addOverlayView(overlayViewId: String, view: View, anchorPosition: VMEPosition): Boolean {
        return overlayViewInterface.addOverlayView(overlayViewId, view, anchorPosition)
    }

    /**
     * Add a view in front of the 3D map (the latter being seen at the bottom and recessed by this kind of view).
     * @param overlayView the view to be superimposed, its left and top properties giving the position of this view's top left corner.
     * @param poiId string value of the POI identifier on which to anchor the view on the 3D map
     * @param anchorMode how the view will adapt to the perspective effect simulated by the 3D scene
     */
    fun addOverlayView(
        overlayViewID: String,
        view: View,
        poiID: String,
        anchorMode: VMEAnchorMode
    ): Boolean {
        return overlayViewInterface.addOverlayView(overlayViewID, view, poiID, anchorMode)
    }

    /**
     * Add a view in front of the 3D map (the latter being seen at the bottom and recessed by this kind of view).
     * @param view the view to be superimposed, its left and top properties giving the position of this view's top left corner.
     * @param anchorPosition geometric position on which to anchor the view on the 3D map
     * @param anchorMode how the view will adapt to the perspective effect simulated by the 3D scene
     */
    fun addOverlayView(
        overlayViewID: String,
        view: View,
        anchorPosition: VMEPosition,
        anchorMode: VMEAnchorMode
    ): Boolean {
        return overlayViewInterface.addOverlayView(overlayViewID, view, anchorPosition, anchorMode)
    }

    /**
     * Remove an existing overlay view.
     * @param overlayViewID identifier of a previously added overlay view
     */
    fun removeOverlayView(overlayViewID: String): Boolean {
        // Call Essential API
        return overlayViewInterface.removeOverlayView(overlayViewID)
    }

    /**
     * Update an overlay (already present on the 3D map) with a different POI's identified by the second parameter.
     * A new position is computed from this new POI and the view displayed on the map as been seen at the beginning.
     * @param overlayViewID identifier of the overlay view
     * @param poiID string value for the POI's identifier on which to anchor the view on the 3D map
     */
    fun setOverlayAnchor(overlayViewID: String, poiID: String): Boolean {
        return overlayViewInterface.setOverlayAnchor(overlayViewID, poiID)
    }

    /**
     * Update an overlay (already present on the 3D map) with a different Position defined by the second parameter.
     * A new position is computed from this new POI and the view displayed on the map as been seen at the beginning.
     * @param overlayViewID identifier of the overlay view
     * @param position geometric position on which to anchor the view on the 3D map
     */
    fun setOverlayAnchor(overlayViewID: String, position: VMEPosition): Boolean {
        return overlayViewInterface.setOverlayAnchor(overlayViewID, position)
    }

    /*------------------------------------------------------------
    // / @name Location updates
    //-----------------------------------------------------------*/
    /**
     * With this method, you can change the current position of the user by replacing the GPS positioning by another one indicated by the user and based on a gesture of the latter.
     * @param location geometric location of the user
     */
    fun updateLocation(location: VMELocation?) {
        // updateLocation
        locationInterface.updateLocation(location)
    }

    /*------------------------------------------------------------
    // / @name Computations
    //-----------------------------------------------------------*/
    /**
     * Compute a route from the specified locations.
     * @param routeRequest geographical locations from which the route has to be computed.
     * @param callback callback receiving the result of the computation.
     */
    fun computeRoute(
        routeRequest: VMERouteRequest,
        callback: VMEComputeRouteCallback
    ) {
        // computeRoute
        computeRouteInterface.computeRoute(routeRequest, callback)
    }

    /**
     * Sets the list of excluded modalities (i.e. avoided modalities).
     * @param modalities list of string values that contains the excluded modalities.
     */
    fun setExcludedModalities(modalities: List<String>) {
        computeRouteInterface.setExcludedModalities(modalities)
    }

    /**
     * Sets the list of excluded attributes. It could be the attributes that are shared by POIs and that
     * should be ignored for routing purpose.
     * @param attributes list of string values that contains the excluded attributes.
     */
    fun setExcludedAttributes(attributes: List<String>) {
        computeRouteInterface.setExcludedAttributes(attributes)
    }

    /*------------------------------------------------------------
    // / @name Interactions with UI
    //-----------------------------------------------------------*/
    /**
     * Display information about the selected POI.
     * @param poiID the id of the POI to be selected.
     */
    fun showPoiInfo(poiID: String) {
        // showPoiInfo
        poiInfoInterface.showPoiInfo(poiID)
    }

    /**
     * Shows a search view that controls a search bar and a list of potential locations thanks to the research terms typed by the user.
     * @param title the title string.
     * @param callback the callback which will be called when the research is complete.
     */
    fun showSearchViewWithTitle(
        title: String,
        callback: VMESearchViewCallback?
    ) {
        searchViewInterface.showSearchViewWithTitle(title, callback)
    }

    /**
     * Set cursor on the full view, hide POI selected and deactivate animation move. Equivalent to a double tap gesture.
     */
    fun setFocusOnMap() {
        // setFocusOnMap
        computeRouteInterface.resetFutureRouteToDisplay()
        // A pending route to display is dropped before the map is refocused.
        mapInterface.setFocusOnMap()
    }

    /*------------------------------------------------------------
    // / @name Cache management
    //-----------------------------------------------------------*/
    /**
     * Return a VMEMapDescriptor which describes the archive bundle (.vme) in the cache.
     * @param identifier the map identifier used in the factory.
     * @return VMEMapDescriptor
     */
    fun getCachedMapDescriptor(identifier: String): VMEMapDescriptor {
        // The notification center is activated even when no map has been loaded, so cache queries
        // can run before loadMapData.
        notificationCenter.activate()
        return bundleInterface.getCachedMapDescriptor(identifier)
    }

    /**
     * Delete a cached bundle (.vme) from the cache.
     * @param identifier the map identifier used in the factory
     */
    @Throws(FileNotFoundException::class)
    fun deleteCachedMap(identifier: String) {
        // Activated here as well, for the same reason as getCachedMapDescriptor.
        notificationCenter.activate()
        bundleInterface.deleteCachedMap(identifier)
    }

    /*------------------------------------------------------------
    // / @name Map loading
    //-----------------------------------------------------------*/
    /**
     * Set Map server URL, containing maps and POI data.
     * @param url url string for map server, or null for the default one.
     */
    fun setMapServerURL(
        url: String?
    ) {
        // setMapServerURL
        if (url == null) {
            // A null url selects the vme.mapServerURL setting, else DEFAULT_MAP_URL. Custom data and
            // bundles always receive the same server URL from this method.
            customDataInterface.customDataServerUrl = System.getProperty("vme.mapServerURL", DEFAULT_MAP_URL)
            bundleInterface.mapServerURL = System.getProperty("vme.mapServerURL", DEFAULT_MAP_URL)
        } else {
            customDataInterface.customDataServerUrl = url
            bundleInterface.mapServerURL = url
        }
    }

    /**
     * Set Map bundle path, which could be a network path or an asset path.
     * @param mapPath new map's (.vme) file path (original file)
     */
    fun setMapPath(
        mapPath: String
    ) {
        bundleInterface.mapPath = mapPath
    }

    /**
     * Set map hash for downloading the corresponding bundle from server.<br/>
     * @param mapHash new map's hash
     */
    fun setMapHash(
        mapHash: String
    ) {
        bundleInterface.mapHash = mapHash
    }

    /**
     * Analytics Data management<br/>
     * Log Navigation Data<br/>
     * @param log true if the log should be set as active.<br/>
     */
    fun setStatisticsLog(log: Boolean) {
        statisticsInterface.setStatisticsLog(log)
    }

    /**
     * Analytics Data management<br/>
     * Whether navigation data is logged<br/>
     */
    fun isStatisticsLog(): Boolean {
        return statisticsInterface.isStatisticsLog()
    }

    /**
     * Record Camera data<br/>
     * Log Camera data: position, bearing, radius so that later we can compute<br/>
     * how much screen time was spent on the current map screen<br/>
     * Log data is saved to statistics log
     */
    fun isStatisticsLogCamera(): Boolean {
        return statisticsInterface.isStatisticsLogCamera()
    }

    /**
     * Record Camera data<br/>
     * Log Camera data: position, bearing, radius so that later we can compute<br/>
     * how much screen time was spent on the current map screen<br/>
     * Log data is saved to statistics log
     */
    fun setStatisticsLogCamera(camera: Boolean) {
        statisticsInterface.setStatisticsLogCamera(camera)
    }

    /**
     * Record Location data<br/>
     * Log user's GPS position when in follow mode, current position in indoor<br/>
     * mode.<br/>
     * Log data is saved to statistics log
     */
    fun isStatisticsLogLocation(): Boolean {
        return statisticsInterface.isStatisticsLogLocation()
    }

    /**
     * Record Location data<br/>
     * Log user's GPS position when in follow mode, current position in indoor<br/>
     * mode.<br/>
     * Log data is saved to statistics log
     */
    fun setStatisticsLogLocation(
        location: Boolean
    ) {
        statisticsInterface.setStatisticsLogLocation(location)
    }

    /**
     * Analytics Data management<br/>
     * Automatically record POIs interest<br/>
     * Each record is a list of VisioMoveEssential POI identifiers
     * @see getStatisticsTrackedPoiIDs
     */
    fun isStatisticsLogInterest(): Boolean {
        return statisticsInterface.isStatisticsLogInterest()
    }

    /**
     * Analytics Data management<br/>
     * Automatically record POIs interest<br/>
     * Each record is a list of VisioMoveEssential POI identifiers
     * @see getStatisticsTrackedPoiIDs
     */
    fun setStatisticsLogInterest(
        interest: Boolean
    ) {
        statisticsInterface.setStatisticsLogInterest(interest)
    }

    /**
     * Set Theme loading<br/>
     * Set user theme json data.<br/>
     * @param themeObject new theme json data.<br/>
     */
    fun setTheme(themeObject: JSONObject?) {
        themeLoaderInterface.setTheme(themeObject)
    }

    /**
     * Set theme icons<br/>
     * Set new user icons.<br/>
     * @param icons new theme icons.<br/>
     */
    fun setIcons(icons: Map<String, VMEIcon>) {
        resourceInterface.setIcons(icons)
        // Icons are stored first, then the theme-updated signal is posted asynchronously.
        // Listeners see the new icons after this call returns. setTheme posts no signal from here.
        notificationCenter.postAsyncNotification(VMEThemeUpdatedSignal)
    }

    /**
     * Analytics Data management<br/>
     * Customer's POIs list<br/>
     * Array of customer's POIs IDs: in case of an interest statistics log, the<br/>
     * applicative layer should distinguish these POIs from other ones. Such<br/>
     * POIs might be advertisers, for example.
     * @see isStatisticsLogInterest
     */
    fun getStatisticsTrackedPoiIDs(): ArrayList<String> {
        // ArrayList(collection) copies the elements, so changing the returned list does not alter
        // the tracked IDs held by the statistics interface.
        return ArrayList(statisticsInterface.getStatisticsTrackedPoiIDs())
    }

    /**
     * Analytics Data management<br/>
     * Customer's POIs list<br/>
     * Array of customer's POIs IDs: in case of an interest statistics log, the<br/>
     * applicative layer should distinguish these POIs from other ones. Such<br/>
     * POIs might be advertisers, for example.
     * @see isStatisticsLogInterest
     */
    fun setStatisticsTrackedPoiIDs(
        trackedPoiIDs: ArrayList<String>
    ) {
        statisticsInterface.setStatisticsTrackedPoiIDs(trackedPoiIDs)
    }

    /**
     * Set Map font loading
     * Set map font file path.
     * @param filePath font path
     */
    @Throws(JSONException::class)
    fun setMapFont(filePath: String): Boolean {
        // setMapFont
        return styleInterface.setMapFont(filePath)
    }

    /**
     * Retrieves application provided user data
     * @return user data
     */
    fun getCustomData(): JSONObject? {
        // Call VME API
        return customDataInterface.customData
    }

    fun fetchCustomData(callback: VMECustomDataRefreshCallback) {
        customDataInterface.fetchCustomData(callback)
    }

    /**
     * Sets HTTP headers in all HTTP requests to VisioMoveEssential server.<br/>
     * @param headersHttp specifies HTTP headers.<br/>
     */
    fun setHeaderHttp(headersHttp: Map<String, String>) {
        bundleInterface.headersHttp = headersHttp
    }

    /**
     * Get a drawable from an Android resource name.
     * @param res the resource name
     */
    fun getDrawableFromAndroidResource(res: String): Drawable? {
        return resourceInterface.getDrawableFromAndroidResource(res)
    }

    /**
     * Get a drawable from the application assets.
     * @param path the asset path
     */
    fun getDrawableFromAssets(path: String): Drawable? {
        return resourceInterface.getDrawableFromAssets(path)
    }

    /**
     * Get a drawable from the map bundle.
     * @param path the path inside the map bundle
     */
    fun getDrawableFromMapBundle(path: String): Drawable? {
        return resourceInterface.getDrawableFromMapBundle(path)
    }

    /**
     * Get a bitmap from a VisioMoveEssential texture id.
     * @param id Resource id
     * @param width Bitmap width
     * @param height Bitmap height
     * @param depth Bitmap depth
     */
    fun getTexture(
        id: Int,
        width: Int,
        height: Int,
        depth: Int,
        callback: (Bitmap) -> Unit
    ) {
        // The same id is passed both as an Int and as its decimal string. For example, id 42 gives
        // "42" as the second argument.
        resourceInterface.getImage(
            id,
            id.toString(),
            width,
            height,
            depth,
            object : (Bitmap) -> Unit {
                // Adapts the Kotlin function type to an object that forwards each bitmap unchanged
                // to the caller's callback.
                override fun invoke(bitmap: Bitmap) {
                    callback(bitmap)
                }
            }
        )
    }

    /**
     * Set automatic download<br/>
     * Set should prompt user to download map when the map bundle not cached<br/>
     * @param promptUserToDownloadMap the flag managing automatic download  <br/>
     */
    fun setPromptUserToDownloadMap(promptUserToDownloadMap: Boolean) {
        bundleInterface.promptUserToDownloadMap = promptUserToDownloadMap
    }

    /**
     * Set secret code for downloading the associated bundle from server.<br/>
     *
     * @param mapSecretCode map's secret code
     */
    fun setMapSecretCode(mapSecretCode: Int) {
        bundleInterface.mapSecretCode = mapSecretCode
    }

    /**
     * Set updated location tracking mode<br/>
     * Set updated location tracking mode.<br/>
     * @param trackingMode updated location tracking mode.<br/>
     */
    fun setLocationTrackingMode(trackingMode: VMELocationTrackingMode) {
        locationTrackingModeInterface.locationTrackingMode = trackingMode
    }

    /**
     * Get current location tracking mode<br/>
     * Get current location tracking mode.<br/>
     * @returns current location tracking mode.<br/>
     */
    fun getLocationTrackingMode(): VMELocationTrackingMode {
        return locationTrackingModeInterface.locationTrackingMode
    }

    /**
     * Get the location tracking mode ring of toggles on navigation button<br/>
     * @returns list of allowed location tracking modes
     */
    fun getLocationTrackingButtonToggleModes(): ArrayList<VMELocationTrackingMode> {
        val modes = ArrayList<VMELocationTrackingMode>()
        modes.add(VMELocationTrackingMode.NONE)
        modes.add(VMELocationTrackingMode.FOLLOW)
        val response = locationTrackingModeInterface.locationTrackingButtonToggleModes
        return response
    }

    /**
     * Set the location tracking mode ring of toggle on navigation button<br/>
     * Set the location tracking mode ring of toggles on navigation button depending on the app needs<br/>
     * @param trackingModes desired modes cycle on button press
     */
    fun setLocationTrackingButtonToggleModes(trackingModes: ArrayList<VMELocationTrackingMode>) {
        locationTrackingModeInterface.locationTrackingButtonToggleModes = trackingModes
    }

    /**
     * Show/Hide the navigation header<br/>
     * Show/Hide the small header showing the selected POI name of the route and previous/next step buttons<br/>
     * @param mode flag managing the visibility of the view <br/>
     */
    fun setNavigationHeaderViewVisible(mode: Boolean) {
        viewControlInterface.navigationHeaderViewVisible = mode
    }

    /**
     * Managed from the header view<br/>
     * is header view visible or not<br/>
     * @return true if the view is visible, false otherwise <br/>
     */
    fun getNavigationHeaderViewVisible(): Boolean {
        return viewControlInterface.navigationHeaderViewVisible
    }

    /**
     * Visibility of the view that shows the different facilities<br/>
     * Manage the visibility of the view that shows the different facilities called the  selector view
     * @param mode flag managing the visibility of the view <br/>
     */
    fun setSelectorViewVisible(mode: Boolean) {
        viewControlInterface.selectorViewVisible = mode
    }

    /**
     * Is the view that shows the different facilities visible or not<br/>
     * @return true if the view is visible, false otherwise <br/>
     */
    fun getSelectorViewVisible(): Boolean {
        return viewControlInterface.selectorViewVisible
    }

    /**
     * In order to specify that you want to listen the BUILDING selection or show the pin on the building<br/>
     * @param listener The building listener<br/>
     */
    fun setBuildingListener(listener: VMEBuildingListener?) {
        // null removes the current building listener. Any other value replaces it through the
        // mediator.
        if (listener != null) {
            globalContainer.buildingListenerMediator.setBuildingListener(listener)
        } else {
            globalContainer.buildingListenerMediator.removeBuildingListener()
        }
    }

    /**
     * Set the compass heading marker visibility<br/>
     * @param visible The visibility to set<br/>
     */
    fun setCompassHeadingMarkerVisible(visible: Boolean) {
        locationOverlayInterface.compassHeadingMarkerVisible = visible
    }

    /**
     * The current visibility of the compass heading marker<br/>
     */
    fun getCompassHeadingMarkerVisible(): Boolean {
        return locationOverlayInterface.compassHeadingMarkerVisible
    }

    //-----------------------------------------------------------
    // / @name Listeners
    //-----------------------------------------------------------
    /**
     * In order to specify that you want to listen the map lifecycle and be notified when the map will/did load/unload or close<br/>
     * @param listener The map life cycle listener<br/>
     */
    fun setLifeCycleListener(listener: VMELifeCycleListener?) {
        // null removes the current life cycle listener, otherwise it is replaced.
        if (listener != null) {
            globalContainer.lifeCycleListenerMediator.setLifeCycleListener(listener)
        } else {
            globalContainer.lifeCycleListenerMediator.removeLifeCycleListener()
        }
    }

    /**
     * Sets a listener to the location tracking mode changes, or removes it when null.
     * @param listener the location tracking mode listener
     */
    fun setLocationTrackingModeListener(listener: VMELocationTrackingModeListener?) {
        // null removes the current tracking mode listener, otherwise it is replaced.
        if (listener != null) {
            globalContainer.locationTrackingModeListenerMediator.setLocationTrackingModeListener(listener)
        } else {
            globalContainer.locationTrackingModeListenerMediator.removeLocationTrackingModeListener()
        }
    }

    /**
     * Sets a listener to the map.
     * @param listener a listener allowing each delegate method to be called for each LifeCycle event in the map.
     */
    fun setMapListener(listener: VMEMapListener?) {
        // null removes the current map listener, otherwise it is replaced.
        if (listener != null) {
            globalContainer.mapListenerMediator.setMapListener(listener)
        } else {
            globalContainer.mapListenerMediator.removeMapListener()
        }
    }

    /**
     * Sets a listener to the POI update/remove events.
     * @param listener a listener allowing each delegate method to be called for each POI update or remove event.
     */
    fun setPoiListener(listener: VMEPoiListener?) {
        // POI listeners are held by the POI repository, not by a listener mediator. null removes
        // the current one.
        if (listener != null) {
            globalContainer.poiRepository.setPoiListener(listener)
        } else {
            globalContainer.poiRepository.removePoiListener()
        }
    }

    /**
     * In order to specify that you want to listen the NavigationListener, Position Clicks, navigation requests, ...<br/>
     * @param navigationListener the navigation listener<br/>
     */
    fun setNavigationListener(navigationListener: VMENavigationListener?) {
        if (navigationListener != null) {
            this.navigationListener = navigationListener
            // The stored listener is replaced without removing the previous one from the mediator.
            globalContainer.navigationListenerMediator.addNavigationListener(navigationListener)
        } else {
            if (this.navigationListener != null) {
                globalContainer.navigationListenerMediator
                    .removeNavigationListener(this.navigationListener!!)
            }
            this.navigationListener = null
        }
    }

    /**
     * Requests the navigation instruction at the given index.
     * @param index the instruction index
     */
    fun setNavigationIndex(index: Int) {
        // The index is passed on unchanged. Checking its range is left to the navigation
        // controller.
        globalContainer.navigationController.requestNavigationInstruction(index)
    }

    /**
     * Sets whether the compass should be enabled.
     * @param enabled A boolean flag that indicates whether the compass should be enabled.
     */
    fun setCompass(enabled: Boolean) {
        globalContainer.compassDataSource.activateCompass(enabled)
    }

    /**
     * Sets a listener to the compass delegate.
     * @param compassListener - the listener to set
     */
    fun setCompassListener(compassListener: VMECompassListener?) {
        if (compassListener != null) {
            // Same pattern as setCameraListener. Only the listener stored here is removed when
            // null is passed later.
            this.compassListener = compassListener
            globalContainer.compassDataSource.addCompassListener(compassListener)
        } else {
            if (this.compassListener != null) {
                globalContainer.compassDataSource.removeCompassListener(this.compassListener!!)
            }
            this.compassListener = null
        }
    }

    /**
     * Set user categories loading
     * Set user POI categories.
     * @param data user POI categories as JSON string.
     * @return map of errors by key
     */
    fun setCategories(data: String): Map<String, Any>? {
        // The structured VMECategories form is tried first. Any exception inside this try leads to
        // the second attempt, including one thrown by poiInterface.setCategories after a
        // successful parse. The first exception is dropped without being reported.
        return try {
            val categories = Json.decodeFromString<VMECategories>(data)
            poiInterface.setCategories(categories)
        } catch (e: Exception) {
            try {
                // Fall back to a plain map of category ID to category
                val categoriesOld = Json.decodeFromString<Map<String, VMECategory>>(data)
                val categories = VMECategories(categoriesOld)
                poiInterface.setCategories(categories)
            } catch (e1: Exception) {
                // Only reached when both attempts fail. The caller gets a single "global" entry
                // whose text carries the message of the second exception, not the first.
                mapOf("global" to "errors : issue with json format: ${e1.localizedMessage}")
            }
        }
    }

    // Typed API
    /**
     * Set user categories loading
     * Set user POI categories.
     * @param categories user POI categories.
     * @return map of errors by key
     */
    fun setCategories(categories: VMECategories): Map<String, Any>? {
        // Typed variant with no JSON parsing and no fallback. Errors come only from the POI
        // interface.
        return poiInterface.setCategories(categories)
    }

    /**
     * Load po data (JSON) and convert to internal format, calculating position with the help of navigation graph.
     *
     * @param data JSON string representing array of POI according to poi json-schema.
     * @return OrderedMap where key is POI id, and value is error string or
     * `null` if no error has occurred.
     * @throws IOException if the input format is not of the correct type or is not a
     *                     parsable array
     */
    @Throws(IOException::class, JSONException::class)
    fun setPois(data: String): Map<String, Any>? {
        return poiInterface.setPois(data)
    }

    /**
     * Update the position of a POI.
     *
     * @param poiID    Id of one of POI.
     * @param position New position of a POI.
     * @param animated Define if the update will be sent to orchestra with `animation` parameter
     *                 or not.
     * @return true if POI was found and properties were assigned
     * @throws JSONException when updating starting up point in navigation graph
     */
    @Throws(JSONException::class)
    fun setPoiPosition(poiID: String, position: VMEPosition, animated: Boolean): Boolean {
        return poiInterface.setPoiPosition(poiID, position, animated)
    }

    /**
     * Update POI size in road segment.
     *
     * @param poiID    Id of one of POI.
     * @param size     size of POI
     * @param animated Define if the update will be sent to orchestra with `animation` parameter or not.
     * @return true if POI was found and properties were assigned
     * @throws JSONException when updating starting up point in navigation graph
     */
    @Throws(JSONException::class)
    fun setPoiSize(poiID: String, size: VMEPoiSize, animated: Boolean): Boolean {
        return poiInterface.setPoiSize(poiID, size, animated)
    }

    /**
     * Removes POI.
     * @param poiID POI id on VMEPoi.id
     * @return `true` if deleted
     */
    fun removePoi(poiID: String): Boolean {
        return poiInterface.removePoi(poiID)
    }

    /**
     * Removes POIs.
     * @param poiIDs POI ids on VMEPoi.id
     * @return `true` if deleted
     */
    fun removePois(poiIDs: List<String>): List<Boolean?>? {
        return poiInterface.removePois(poiIDs)
    }
}
