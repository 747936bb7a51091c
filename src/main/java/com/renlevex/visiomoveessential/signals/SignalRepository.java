/*
 * Maps signal event names to the AbstractSignal subclasses that carry those events, in one shared
 * static table filled when the class is first initialized. A caller can look up a name string to
 * get the signal type to use for that event. For the signal classes shown alongside it, each key
 * equals the name given in that class's @Signal annotation, so the table and the annotations must
 * be kept in step by hand. One entry, "State", points outside this package.
 */
package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.runtime.VgAfStateSignal;

import java.util.HashMap;

/**
 * This class is associating each Signal event case to a
 * {@link com.renlevex.abaf.api.AbstractSignal}
 */
public class SignalRepository {

    /**
     * The map is public, static and not final, so any code can read or change it after loading. A
     * get with an unknown name returns null, and a repeated put with the same key silently
     * replaces the earlier class.
     */
    public static HashMap<String, Class<? extends AbstractSignal>> smSignalClasses = new HashMap<>();

    static {
        // The field initializer above runs before this static block, because static initializers
        // run in textual order, so the map already exists when the puts start. The block holds 59
        // puts with distinct keys, so the map ends with 59 entries.
        smSignalClasses.put("PlaceConsumedMapRequest", VMEPlaceConsumedMapRequestSignal.class);
        smSignalClasses.put("SurfaceRenderRequest", VMESurfaceRenderRequestSignal.class);
        smSignalClasses.put("NavigationOverlayDestroyed", VMENavigationOverlayDestroyedSignal.class);
        smSignalClasses.put("PlaceInfo", VMEPlaceInfoSignal.class);
        smSignalClasses.put("NavigationOverlayGenerated", VMENavigationOverlayGeneratedSignal.class);
        smSignalClasses.put("MapRequest", VMEMapRequestSignal.class);
        smSignalClasses.put("PositionUtilsReady", VMEPositionUtilsReadySignal.class);
        // The RouteSetupFinish, RouteSetupViewFinish, RouteRequest and ComputeRouteFinish classes
        // each hold VgIRouteRefPtr and VgINavigationRefPtr fields. Their dispose() sets these to
        // null when they are valid.
        smSignalClasses.put("RouteSetupFinish", VMERouteSetupFinishSignal.class);
        smSignalClasses.put("NavigationDisplayReady", VMENavigationDisplayReadySignal.class);
        smSignalClasses.put("PlaceInfoFinish", VMEPlaceInfoFinishSignal.class);
        smSignalClasses.put("DidSelectBuilding", VMEDidSelectBuildingSignal.class);
        smSignalClasses.put("LocationData", VMELocationDataSignal.class);
        smSignalClasses.put("LifeCycleListener", VMELifeCycleListenerSignal.class);
        smSignalClasses.put("PlaceDataRemoved", VMEPlaceDataRemovedSignal.class);
        smSignalClasses.put("LocatePlaceFinish", VMELocatePlaceFinishSignal.class);
        smSignalClasses.put("ComputeRouteFinish", VMEComputeRouteFinishSignal.class);
        smSignalClasses.put("DatasetSelected", VMEDatasetSelectedSignal.class);
        smSignalClasses.put("RouteSetupViewRequest", VMERouteSetupViewRequestSignal.class);
        smSignalClasses.put("SurfaceStable", VMESurfaceStableSignal.class);
        smSignalClasses.put("Error", VMEErrorSignal.class);
        smSignalClasses.put("IssueReportListener", VMEIssueReportListenerSignal.class);
        smSignalClasses.put("InstructionsGenerated", VMEInstructionsGeneratedSignal.class);
        smSignalClasses.put("MapListener", VMEMapListenerSignal.class);
        smSignalClasses.put("LocationTrackerState", VMELocationTrackerStateSignal.class);
        smSignalClasses.put("BundleReady", VMEBundleReadySignal.class);
        smSignalClasses.put("ManipulatorReady", VMEManipulatorReadySignal.class);
        smSignalClasses.put("DidSelectPlaceMediatorReply", VMEDidSelectPlaceMediatorReplySignal.class);
        // Example: the key "BuildingListener" matches the @Signal(name = "BuildingListener") on
        // VMEBuildingListenerSignal, which carries a map view and a building listener.
        smSignalClasses.put("BuildingListener", VMEBuildingListenerSignal.class);
        smSignalClasses.put("MapInteraction", VMEMapInteractionSignal.class);
        smSignalClasses.put("DidSelectPlace", VMEDidSelectPlaceSignal.class);
        smSignalClasses.put("FrameDrawn", VMEFrameDrawnSignal.class);
        smSignalClasses.put("ParametersLoaded", VMEParametersLoadedSignal.class);
        smSignalClasses.put("RouteRequest", VMERouteRequestSignal.class);
        smSignalClasses.put("SurfaceChanged", VMESurfaceChangedSignal.class);
        smSignalClasses.put("RouteSetupViewFinish", VMERouteSetupViewFinishSignal.class);
        smSignalClasses.put("CompassData", VMECompassDataSignal.class);
        smSignalClasses.put("PlaceDataLoaded", VMEPlaceDataLoadedSignal.class);
        smSignalClasses.put("MapLoaded", VMEMapLoadedSignal.class);
        smSignalClasses.put("NavigationDisplayRequest", VMENavigationDisplayRequestSignal.class);
        smSignalClasses.put("MapReadyForPlaceUpdate", VMEMapReadyForPlaceUpdateSignal.class);
        // ComputeRouteRequest and ComputeRouteFinish form a request and answer pair. The finish
        // signal carries back the request's receiver UUID, the original RouteRequest and the
        // callback. It also holds either the route data or an error string.
        smSignalClasses.put("ComputeRouteRequest", VMEComputeRouteRequestSignal.class);
        smSignalClasses.put("Explore", VMEExploreSignal.class);
        smSignalClasses.put("CompassRequest", VMECompassRequestSignal.class);
        smSignalClasses.put("CompassState", VMECompassStateSignal.class);
        smSignalClasses.put("ExploreRequest", VMEExploreRequestSignal.class);
        smSignalClasses.put("RouteSetupRequest", VMERouteSetupRequestSignal.class);
        smSignalClasses.put("InstructionRequest", VMEInstructionRequestSignal.class);
        smSignalClasses.put("PlaceDataUpdated", VMEPlaceDataUpdatedSignal.class);
        smSignalClasses.put("StatisticsParamsUpdated", VMEStatisticsParamsUpdatedSignal.class);
        // LocatePlaceFinish answers this request by carrying the same receiver UUID together with
        // the ID of the place found.
        smSignalClasses.put("LocatePlaceRequest", VMELocatePlaceRequestSignal.class);
        smSignalClasses.put("PlaceDataAdded", VMEPlaceDataAddedSignal.class);
        smSignalClasses.put("NavigationDestroyFinish", VMENavigationDestroyFinishSignal.class);
        smSignalClasses.put("Instruction", VMEInstructionSignal.class);
        smSignalClasses.put("PlaceListener", VMEPlaceListenerSignal.class);
        // The matching reply signal returns the same place ID and position, plus a consumeEvent
        // flag.
        smSignalClasses.put("DidSelectPlaceMediatorRequest", VMEDidSelectPlaceMediatorRequestSignal.class);
        smSignalClasses.put("LocationTrackerRequest", VMELocationTrackerRequestSignal.class);
        smSignalClasses.put("NavigationDestroyRequest", VMENavigationDestroyRequestSignal.class);
        smSignalClasses.put("MapReadyForPlaceUpdateReply", VMEMapReadyForPlaceUpdateReplySignal.class);
        // This is the only entry whose class comes from the abaf runtime package rather than this
        // signals package.
        smSignalClasses.put("State", VgAfStateSignal.class);

    }
}
