/*
 * Builds a static lookup table that maps a string name to each component class extending
 * AbstractComponent, so a component can be chosen by name instead of by a direct class reference.
 * The table is filled once, by the static initializer, when the class is first initialized;
 * nothing else in this class reads or changes it.
 */
package com.renlevex.visiomoveessential.components;

import com.renlevex.abaf.api.AbstractComponent;

import java.util.HashMap;

/**
 * This class gives the Core access to all the classes that it needs to manipulate.
 */
public class ComponentRepository {
    /**
     * Public, static and not final, so any code can read, add or replace entries. A name with no
     * entry makes get return null rather than throw, so callers must handle a missing name.
     */
    public static HashMap<String, Class<? extends AbstractComponent>> smComponentClasses = new HashMap<>();

    /**
     * static bloc to initialize the repository.
     */
    static {
        // Each key is written exactly as the simple name of the class it maps to, and every key
        // here is distinct. A repeated key would silently replace the earlier class, because
        // HashMap.put overwrites.
        smComponentClasses.put("VMERouteComputer", VMERouteComputer.class);
        smComponentClasses.put("VMECompassView", VMECompassView.class);
        smComponentClasses.put("VMEExploreRequestAPIBridge", VMEExploreRequestAPIBridge.class);
        smComponentClasses.put("VMEStatisticsManager", VMEStatisticsManager.class);
        smComponentClasses.put("VMENavigationInstructionSource", VMENavigationInstructionSource.class);
        smComponentClasses.put("VMELifeCycleListenerMediator", VMELifeCycleListenerMediator.class);
        smComponentClasses.put("VMECameraDrivenExplorer", VMECameraDrivenExplorer.class);
        smComponentClasses.put("VMEPlaceInfoView", VMEPlaceInfoView.class);
        smComponentClasses.put("VMEPlaceListenerMediator", VMEPlaceListenerMediator.class);
        smComponentClasses.put("VMERouteSetupController", VMERouteSetupController.class);
        // Its code relays building selections to a host-supplied listener and, when that listener
        // does not claim one, broadcasts an explore request for that building.
        smComponentClasses.put("VMEBuildingListenerMediator", VMEBuildingListenerMediator.class);
        smComponentClasses.put("VMENavigationView", VMENavigationView.class);
        smComponentClasses.put("VMEComputeRouteAPIBridge", VMEComputeRouteAPIBridge.class);
        smComponentClasses.put("VMERouteSetupView", VMERouteSetupView.class);
        smComponentClasses.put("VMELocatePlaceButtonView", VMELocatePlaceButtonView.class);
        smComponentClasses.put("VMEMapListenerMediator", VMEMapListenerMediator.class);
        smComponentClasses.put("VMEMarkerOverlay", VMEMarkerOverlay.class);
        smComponentClasses.put("VMESplashView", VMESplashView.class);
        smComponentClasses.put("VMELocationTracker", VMELocationTracker.class);
        smComponentClasses.put("VMERouteController", VMERouteController.class);
        smComponentClasses.put("VMELocatePlaceView", VMELocatePlaceView.class);
        smComponentClasses.put("VMESceneView", VMESceneView.class);
        smComponentClasses.put("VMEResourceManager", VMEResourceManager.class);
        smComponentClasses.put("VMEExploreSolver", VMEExploreSolver.class);
        smComponentClasses.put("VMELocationTrackerView", VMELocationTrackerView.class);
        smComponentClasses.put("VMEPlaceDataSource", VMEPlaceDataSource.class);
        smComponentClasses.put("VMENavigationController", VMENavigationController.class);
        smComponentClasses.put("VMEStyleAPIBridge", VMEStyleAPIBridge.class);
        smComponentClasses.put("VMELocationAPIBridge", VMELocationAPIBridge.class);
        smComponentClasses.put("VMEErrorView", VMEErrorView.class);
        smComponentClasses.put("VMELocationOverlay", VMELocationOverlay.class);
        smComponentClasses.put("VMENavigationOverlay", VMENavigationOverlay.class);
        smComponentClasses.put("VMEOverlayViewManager", VMEOverlayViewManager.class);
        smComponentClasses.put("VMECompassDataSource", VMECompassDataSource.class);
        smComponentClasses.put("VMEMapInteractionDispatcher", VMEMapInteractionDispatcher.class);
        smComponentClasses.put("VMEParametersLoader", VMEParametersLoader.class);
        smComponentClasses.put("VMEUiChoreographer", VMEUiChoreographer.class);
        smComponentClasses.put("VMEBuildingOverlay", VMEBuildingOverlay.class);
        // Its code prepares the map bundle each time the state machine enters UPDATE_BUNDLE,
        // choosing among cached, asset and online copies.
        smComponentClasses.put("VMEBundleUpdater", VMEBundleUpdater.class);
        smComponentClasses.put("VMEPlaceSelectedSolver", VMEPlaceSelectedSolver.class);
        smComponentClasses.put("VMEPlaceSelectedDispatcher", VMEPlaceSelectedDispatcher.class);
        smComponentClasses.put("VMERouteView", VMERouteView.class);
        smComponentClasses.put("VMELocatePlaceAPIBridge", VMELocatePlaceAPIBridge.class);
        smComponentClasses.put("VMEUtilsController", VMEUtilsController.class);
        smComponentClasses.put("VMEManipulator", VMEManipulator.class);
        smComponentClasses.put("VMESelectorView", VMESelectorView.class);
        smComponentClasses.put("VMEStatisticsAPIBridge", VMEStatisticsAPIBridge.class);
        // Registration ends here; a component class that is not put into this block cannot be
        // found by name.
        smComponentClasses.put("VMEPlaceOverlay", VMEPlaceOverlay.class);
    }
}
