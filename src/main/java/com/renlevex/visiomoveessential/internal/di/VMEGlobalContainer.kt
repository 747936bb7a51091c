/*
 * Builds and holds the whole object graph of the map SDK for one map: a single notification
 * center, map view holder and state machine, a set of 3D engine managers around one VisioMove
 * controller, and the loaders, data sources, views, overlays, bridges and mediators built on them.
 * Wiring is plain constructor injection. Kotlin runs the property initializers top to bottom, so a
 * component can only take as argument something declared above it. The view callbacks are the one
 * exception: they reach components declared further down through lambdas that read those
 * properties only when called. Most components receive the same notification center, and
 * mapViewHolder and routeComputer are likewise single instances handed to many consumers.
 */
package com.renlevex.visiomoveessential.internal.di

import android.content.Context
import android.hardware.SensorManager

import com.renlevex.visiomoveessential.VMEMapController
import com.renlevex.visiomoveessential.enums.VMELocationTrackingMode
import com.renlevex.visiomoveessential.internal.core.VMELifeCycleListenerMediator
import com.renlevex.visiomoveessential.internal.core.VMEMapInteractionDispatcher
import com.renlevex.visiomoveessential.internal.core.VMEMapListenerMediator
import com.renlevex.visiomoveessential.internal.core.VMEMapViewLoader
import com.renlevex.visiomoveessential.internal.core.VMENotificationCenter
import com.renlevex.visiomoveessential.internal.core.VMESafeAreaDispatcher
import com.renlevex.visiomoveessential.internal.core.VMEStateMachine
import com.renlevex.visiomoveessential.internal.core.VMEUtilsController
import com.renlevex.visiomoveessential.internal.features.camera.VMECameraDrivenExplorer
import com.renlevex.visiomoveessential.internal.features.camera.VMECameraManager
import com.renlevex.visiomoveessential.internal.features.camera.VMEExploreSolver
import com.renlevex.visiomoveessential.internal.features.camera.VMEManipulator
import com.renlevex.visiomoveessential.internal.features.camera.VMEMapAPIBridge
import com.renlevex.visiomoveessential.internal.features.compass.VMECompassDataSource
import com.renlevex.visiomoveessential.internal.features.floor.VMEBuildingListenerMediator
import com.renlevex.visiomoveessential.internal.features.floor.VMELayerManager
import com.renlevex.visiomoveessential.internal.features.loader.VMECustomDataManager
import com.renlevex.visiomoveessential.internal.features.loader.VMEMapDataLoader
import com.renlevex.visiomoveessential.internal.features.loader.VMEParametersLoader
import com.renlevex.visiomoveessential.internal.features.loader.VMEVenueLayoutBuilder
import com.renlevex.visiomoveessential.internal.features.loader.VMEVenueLayoutTranslator
import com.renlevex.visiomoveessential.internal.features.loader.bundle.VMEBundleFactory
import com.renlevex.visiomoveessential.internal.features.loader.bundle.VMEBundleRepository
import com.renlevex.visiomoveessential.internal.features.loader.bundle.VMEBundleSelector
import com.renlevex.visiomoveessential.internal.features.location.VMELocationAPIBridge
import com.renlevex.visiomoveessential.internal.features.location.VMELocationOverlay
import com.renlevex.visiomoveessential.internal.features.location.VMELocationTracker
import com.renlevex.visiomoveessential.internal.features.location.VMELocationTrackingModeAPIBridge
import com.renlevex.visiomoveessential.internal.features.location.VMELocationTrackingModeListenerMediator
import com.renlevex.visiomoveessential.internal.features.navigation.VMENavigationController
import com.renlevex.visiomoveessential.internal.features.navigation.VMENavigationInstructionSource
import com.renlevex.visiomoveessential.internal.features.navigation.VMENavigationListenerMediator
import com.renlevex.visiomoveessential.internal.features.navigation.VMENavigationOverlay
import com.renlevex.visiomoveessential.internal.features.overlay.VMEMarkerOverlay
import com.renlevex.visiomoveessential.internal.features.overlay.VMEOverlayViewManager
import com.renlevex.visiomoveessential.internal.features.poi.VMELocatePoiAPIBridge
import com.renlevex.visiomoveessential.internal.features.poi.VMEPoiDataSource
import com.renlevex.visiomoveessential.internal.features.poi.VMEPoiInfoAPIBridge
import com.renlevex.visiomoveessential.internal.features.poi.VMEPoiOverlay
import com.renlevex.visiomoveessential.internal.features.poi.VMEPoiRepository
import com.renlevex.visiomoveessential.internal.features.poi.VMEPoiSelectedDispatcher
import com.renlevex.visiomoveessential.internal.features.resources.VMEResourceManager
import com.renlevex.visiomoveessential.internal.features.route.VMEComputeRouteAPIBridge
import com.renlevex.visiomoveessential.internal.features.route.VMEInstructionLocalizer
import com.renlevex.visiomoveessential.internal.features.route.VMERouteComputer
import com.renlevex.visiomoveessential.internal.features.route.VMERouteController
import com.renlevex.visiomoveessential.internal.features.route.VMERouteSetupController
import com.renlevex.visiomoveessential.internal.features.statistics.VMEStatisticsAPIBridge
import com.renlevex.visiomoveessential.internal.features.statistics.VMEStatisticsManager
import com.renlevex.visiomoveessential.internal.features.theme.VMEStyleAPIBridge
import com.renlevex.visiomoveessential.internal.features.theme.VMEThemeLoader
import com.renlevex.visiomoveessential.internal.vg3dengine.Vg3DEngine
import com.renlevex.visiomoveessential.internal.vg3dengine.Vg3DEngineController
import com.renlevex.visiomoveessential.internal.vg3dengine.managers.Vg3DEngineAnimationManager
import com.renlevex.visiomoveessential.internal.vg3dengine.managers.Vg3DEngineCameraManager
import com.renlevex.visiomoveessential.internal.vg3dengine.managers.Vg3DEngineLayerManager
import com.renlevex.visiomoveessential.internal.vg3dengine.managers.Vg3DEngineLineManager
import com.renlevex.visiomoveessential.internal.vg3dengine.managers.Vg3DEngineNavigationManager
import com.renlevex.visiomoveessential.internal.vg3dengine.managers.Vg3DEnginePoiManager
import com.renlevex.visiomoveessential.internal.vg3dengine.managers.Vg3DEnginePointManager
import com.renlevex.visiomoveessential.internal.vg3dengine.managers.Vg3DEnginePositionManager
import com.renlevex.visiomoveessential.internal.vg3dengine.managers.Vg3DEngineRouteManager
import com.renlevex.visiomoveessential.internal.views.VMECompassView
import com.renlevex.visiomoveessential.internal.views.VMEErrorView
import com.renlevex.visiomoveessential.internal.views.VMELocatePoiButtonView
import com.renlevex.visiomoveessential.internal.views.VMELocatePoiView
import com.renlevex.visiomoveessential.internal.views.VMELocationTrackerView
import com.renlevex.visiomoveessential.internal.views.VMENavigationView
import com.renlevex.visiomoveessential.internal.views.VMEPoiInfoView
import com.renlevex.visiomoveessential.internal.views.VMERouteSetupView
import com.renlevex.visiomoveessential.internal.views.VMERouteView
import com.renlevex.visiomoveessential.internal.views.VMESelectorView
import com.renlevex.visiomoveessential.internal.views.VMESplashView
import com.renlevex.visiomoveessential.internal.views.VMETopSafeMarginView
import com.renlevex.visiomoveessential.internal.views.VMEUiChoreographer
import com.renlevex.visiomoveessential.internal.views.subviews.VMEMapViewHolder
import com.renlevex.visiomoveessential.internal.visiomove.VisioMoveController
import com.renlevex.visiomoveessential.models.VMERouteRequest

import java.util.UUID

/**
 * The map location arguments are not kept as properties. mapPath, mapHash, mapVersion and
 * useLocalCache reach only the bundle factory, while mapServerUrl and headersHttp go to both the
 * bundle factory and the custom data manager. The context is passed to many components and is used
 * directly only to look up the sensor service.
 */
internal class VMEGlobalContainer(
    context: Context,
    mapPath: String,
    mapHash: String,
    mapVersion: Int,
    mapServerUrl: String,
    useLocalCache: Boolean,
    headersHttp: Map<String, String>,
) {
    //region Core
    val notificationCenter: VMENotificationCenter = VMENotificationCenter()
    /**
     * One holder instance is shared by every loader, view, dispatcher and bridge that takes it, so
     * all of them see the same map view through it.
     */
    val mapViewHolder = VMEMapViewHolder()
    /**
     * Built right after the notification center, which it needs. The same instance is later given
     * to the lifecycle listener mediator and to nothing else.
     */
    val stateMachine = VMEStateMachine(notificationCenter)
    //endregion

    private val bundleRepository = VMEBundleRepository(context)
    /**
     * Must come before the SDK usage module, whose constructor reads networkUtil from it.
     */
    private val utilsModule = VMEUtilsModule(context)
    /**
     * Its sdkUsageRepository is handed to the map data loader further down, so this module must
     * exist before that loader.
     */
    private val sdkUsageModule = SdkUsageModule(utilsModule.networkUtil)

    //region Engine
    private val vgEngineController = VisioMoveController(context)
    /**
     * Every engine manager below wraps the same VisioMove controller, so they all act on one
     * engine instance.
     */
    private val vgEnginePoiManager = Vg3DEnginePoiManager(vgEngineController)
    /**
     * Also takes the POI manager, which is why the POI manager is declared first.
     */
    private val vgEnginePointManager = Vg3DEnginePointManager(vgEngineController, vgEnginePoiManager)
    private val vgEngineLayerManager = Vg3DEngineLayerManager(vgEngineController)
    private val vgEngineLineManager = Vg3DEngineLineManager(vgEngineController)
    private val vgEngineRouteManager = Vg3DEngineRouteManager(vgEngineController)
    /**
     * Depends on the layer and point managers, so it must come after both.
     */
    private val vgEngineNavigationManager = Vg3DEngineNavigationManager(vgEngineController, vgEngineLayerManager, vgEnginePointManager)
    private val vgEngineAnimationManager = Vg3DEngineAnimationManager(vgEngineController)
    private val vgEngineCameraManager = Vg3DEngineCameraManager(vgEngineController)
    private val vgEnginePositionManager = Vg3DEnginePositionManager(vgEngineController)
    /**
     * Groups the controller with the POI, point, animation and position managers. The layer, line,
     * route, camera and navigation managers are not part of it and are handed to components
     * directly.
     */
    val vg3DEngine = Vg3DEngine(vgEngineController, vgEnginePoiManager, vgEnginePointManager, vgEngineAnimationManager, vgEnginePositionManager)

    /**
     * Receives every map location argument of the container together with the bundle repository,
     * so bundle creation is configured from the container's constructor values.
     */
    val bundleFactory = VMEBundleFactory(notificationCenter, vg3DEngine, mapPath, mapHash, mapVersion, mapServerUrl, useLocalCache, headersHttp, context, bundleRepository)
    /**
     * Gets the SDK version string and the default map URL from VMEMapController, along with the
     * server URL and HTTP headers that also go to the bundle factory.
     */
    val customDataManager = VMECustomDataManager(notificationCenter, mapServerUrl, headersHttp, VMEMapController.VME_VERSION_STRING, VMEMapController.DEFAULT_MAP_URL, context)
    /**
     * Built from the factory and the custom data manager above, so both must exist first.
     */
    val bundleSelector = VMEBundleSelector(context, notificationCenter, bundleFactory, customDataManager)
    private val venueLayoutTranslator = VMEVenueLayoutTranslator()
    private val venueLayoutBuilder = VMEVenueLayoutBuilder()
    /**
     * The layout builder and translator are private and are used only here.
     */
    val parametersLoader =  VMEParametersLoader(notificationCenter, venueLayoutBuilder, venueLayoutTranslator)
    val themeLoader =  VMEThemeLoader(notificationCenter, context)
    /**
     * Private but shared: the compute route bridge, POI info view, route setup view, route
     * controller and route setup controller all receive this same instance.
     */
    private val routeComputer =  VMERouteComputer(notificationCenter, vgEngineRouteManager, vgEngineNavigationManager)
    val computeRouteAPIBridge =  VMEComputeRouteAPIBridge(notificationCenter, routeComputer, mapViewHolder)
    val resourceManager =  VMEResourceManager(notificationCenter, context)
    /**
     * Created before the POI data source because that source takes it. The same view is later
     * passed to the UI choreographer as well.
     */
    private val locatePoiView =  VMELocatePoiView(context, notificationCenter, resourceManager, themeLoader, mapViewHolder)
    val poiDataSource =  VMEPoiDataSource(notificationCenter, computeRouteAPIBridge, resourceManager, locatePoiView, vgEnginePoiManager, vgEnginePointManager, vgEngineAnimationManager)
    /**
     * Looked up once and given only to the compass data source. The as cast throws if the system
     * returns null or an object of another type.
     */
    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    /**
     * The same compass source feeds the camera manager, compass view, location tracking mode
     * bridge and location overlay.
     */
    val compassDataSource =  VMECompassDataSource(sensorManager, notificationCenter)
    val cameraManager =  VMECameraManager(notificationCenter, compassDataSource, vgEngineCameraManager, vgEngineAnimationManager, vg3DEngine)
    /**
     * This controller is shared by the listener mediator, route view, navigation view, instruction
     * source, navigation overlay and route controller.
     */
    val navigationController =  VMENavigationController(context, notificationCenter, vgEngineNavigationManager)
    val navigationListenerMediator =  VMENavigationListenerMediator(navigationController)

    // Loaders
    private val splashView =  VMESplashView(notificationCenter, context)
    /**
     * Depends on the SDK usage repository from the module built near the top of the class.
     */
    val mapDataLoader =  VMEMapDataLoader(notificationCenter, vg3DEngine, sdkUsageModule.sdkUsageRepository)
    /**
     * Declared before the map view loader and the navigation overlay, because both take it.
     */
    val overlayViewManager = VMEOverlayViewManager(notificationCenter, context, vgEngineCameraManager, vgEngineLayerManager, mapViewHolder)
    /**
     * Receives the engine, its controller and several managers, the shared map view holder, the
     * camera manager and the overlay view manager, so all of these must be built before it.
     */
    val mapViewLoader =  VMEMapViewLoader(notificationCenter, context, vg3DEngine, vgEnginePositionManager, vgEngineCameraManager, vgEngineController, vgEngineLayerManager, mapViewHolder, cameraManager, overlayViewManager)

    // Views
    val poiRepository =  VMEPoiRepository(notificationCenter, poiDataSource)
    // The callbacks resolve their targets lazily, as those are created further below
    private val poiInfoView =  VMEPoiInfoView(context, notificationCenter, routeComputer, resourceManager, themeLoader, poiRepository,
        { uuid: UUID, routeRequest: VMERouteRequest -> routeSetupController.onRouteSetupRequest(uuid, routeRequest) },
        { trackingMode: VMELocationTrackingMode -> locationTrackingModeAPIBridge.onLocationTrackingModeRequest(trackingMode) })
    /**
     * Its callback reads locationTrackingModeAPIBridge only when invoked. That property is
     * assigned near the bottom of the class, so the callback must not run while the container is
     * still being constructed.
     */
    private val selectorView =  VMESelectorView(context, notificationCenter, resourceManager, themeLoader, mapViewHolder,
        { trackingMode: VMELocationTrackingMode -> locationTrackingModeAPIBridge.onLocationTrackingModeRequest(trackingMode) })
    /**
     * Shares the POI repository with the POI info view, the POI selected dispatcher and the POI
     * info bridge.
     */
    private val locatePoiButtonView =  VMELocatePoiButtonView(notificationCenter, context, resourceManager, themeLoader, poiRepository)
    private val routeSetupView =  VMERouteSetupView(context, notificationCenter, resourceManager, themeLoader, routeComputer, mapViewHolder)
    private val topSafeMarginView =  VMETopSafeMarginView(notificationCenter, context, themeLoader)
    /**
     * Private, and used only by the navigation instruction source below.
     */
    private val instructionLocalizer =  VMEInstructionLocalizer(context)
    private val routeView =  VMERouteView(context, notificationCenter, themeLoader, resourceManager, navigationController)
    private val compassView =  VMECompassView(context, notificationCenter, resourceManager, themeLoader, cameraManager, compassDataSource)
    private val navigationView =  VMENavigationView(context, notificationCenter, resourceManager, themeLoader, navigationController, computeRouteAPIBridge)
    /**
     * Built from the localizer above and the shared navigation controller.
     */
    val navigationInstructionSource =  VMENavigationInstructionSource(notificationCenter, instructionLocalizer, navigationController)
    /**
     * Its callback targets the tracking mode bridge, and that bridge in turn receives this view in
     * its constructor. The lambda is what lets the two refer to each other despite the declaration
     * order.
     */
    private val locationTrackerView =  VMELocationTrackerView(context, notificationCenter, themeLoader, resourceManager,
        { trackingMode: VMELocationTrackingMode -> locationTrackingModeAPIBridge.onLocationTrackingModeRequest(trackingMode) })
    private val errorView =  VMEErrorView(notificationCenter, context, themeLoader)
    /**
     * All twelve views built above are private, so outside the container they are reachable only
     * through this choreographer, which gets every one of them plus the map view holder.
     */
    val uiChoreographer =  VMEUiChoreographer(notificationCenter, context, poiInfoView, selectorView, compassView, locationTrackerView, locatePoiButtonView, locatePoiView, routeSetupView, topSafeMarginView, routeView, navigationView, errorView, splashView, mapViewHolder)

    // Solvers
	val exploreSolver =  VMEExploreSolver(notificationCenter)

    // Overlays
    val poiOverlay =  VMEPoiOverlay(notificationCenter, vgEngineController, vgEnginePoiManager, vgEnginePointManager)
    /**
     * Shares the point and animation managers with the POI data source and the location overlay.
     */
    val markerOverlay =  VMEMarkerOverlay(notificationCenter, resourceManager, themeLoader, vgEnginePointManager, vgEngineAnimationManager)
    val locatePoiAPIBridge =  VMELocatePoiAPIBridge(notificationCenter)
    val mapAPIBridge =  VMEMapAPIBridge(notificationCenter)

    // Misc
    val navigationOverlay =  VMENavigationOverlay(context, notificationCenter, resourceManager, themeLoader, overlayViewManager, vg3DEngine, vgEngineController, vgEngineNavigationManager, navigationController, vgEnginePointManager, vgEngineLayerManager, vgEngineLineManager)
    /**
     * Connects the shared route computer with the navigation controller.
     */
    val routeController =  VMERouteController(notificationCenter, routeComputer, navigationController)
    /**
     * Takes both the SDK-level camera manager and the engine camera manager.
     */
    val cameraDrivenExplorer =  VMECameraDrivenExplorer(notificationCenter, cameraManager, vgEngineCameraManager)
    /**
     * Like exploreSolver, locatePoiAPIBridge and mapAPIBridge, this tracker takes only the
     * notification center, so within this container it is connected to other components solely
     * through that channel.
     */
    val locationTracker =  VMELocationTracker(notificationCenter)
    val locationAPIBridge =  VMELocationAPIBridge(notificationCenter, vgEngineLayerManager, vgEnginePoiManager)
    /**
     * The callbacks of the POI info, selector and location tracker views declared above all refer
     * to this property. Those callbacks read it when called, and it holds a value only after this
     * line has run.
     */
    val locationTrackingModeAPIBridge: VMELocationTrackingModeAPIBridge =  VMELocationTrackingModeAPIBridge(notificationCenter, compassDataSource, locationTrackerView)
    val locationOverlay =  VMELocationOverlay(notificationCenter, compassDataSource, resourceManager, themeLoader, vgEngineLayerManager, vgEnginePointManager, vgEngineAnimationManager)
    /**
     * Follows the same pattern as the tracking mode bridge. The POI info view's route setup
     * callback reads this property, while this controller receives that view, so the cycle is
     * closed by the lambda rather than by the constructors.
     */
    val routeSetupController: VMERouteSetupController =  VMERouteSetupController(notificationCenter, routeComputer, poiInfoView)
    /**
     * Gets the engine plus its position and layer managers directly.
     */
    val utilsController =  VMEUtilsController(notificationCenter, vg3DEngine, vgEnginePositionManager, vgEngineLayerManager)

    // StatisticsManager
    val statisticsManager =  VMEStatisticsManager(notificationCenter, context)
    /**
     * Must follow the statistics manager it wraps.
     */
    val statisticsAPIBridge =  VMEStatisticsAPIBridge(notificationCenter, statisticsManager)
    val manipulator =  VMEManipulator(notificationCenter, vg3DEngine)
    val buildingListenerMediator =  VMEBuildingListenerMediator(notificationCenter)
    /**
     * Needs the building listener mediator from the line above, the shared POI repository and the
     * engine POI manager.
     */
    val poiSelectedDispatcher =  VMEPoiSelectedDispatcher(notificationCenter, buildingListenerMediator, poiRepository, vgEnginePoiManager)
    val mapInteractionDispatcher =  VMEMapInteractionDispatcher(notificationCenter, vg3DEngine, mapViewHolder)
    val mapListenerMediator =  VMEMapListenerMediator(notificationCenter)
    /**
     * Receives the state machine created in the core region. It is the only component here that
     * takes it.
     */
    val lifeCycleListenerMediator =  VMELifeCycleListenerMediator(notificationCenter, mapViewHolder, stateMachine)
    val locationTrackingModeListenerMediator =  VMELocationTrackingModeListenerMediator(notificationCenter)
    /**
     * Takes only the engine, not the notification center.
     */
    val styleAPIBridge =  VMEStyleAPIBridge(vg3DEngine)
    /**
     * Reads from the shared POI repository only; no notification center is passed.
     */
    val poiInfoAPIBridge =  VMEPoiInfoAPIBridge(poiRepository)
    val safeAreaDispatcher =  VMESafeAreaDispatcher(context, notificationCenter, mapViewHolder)
    /**
     * Receives the controller and four of its managers (POI, animation, layer and camera)
     * directly, rather than going through the engine facade.
     */
    val layerManager =  VMELayerManager(notificationCenter, vgEnginePoiManager, vgEngineAnimationManager, vgEngineLayerManager, vgEngineController, vgEngineCameraManager)
    //endregion
}
