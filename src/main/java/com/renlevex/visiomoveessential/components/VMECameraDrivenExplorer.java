/*
 * Switches the map between the global view and a single building's floor view by watching where
 * the camera is focused and how far away it is. Load handlers store the camera, surface view,
 * venue layout, app parameters, POI lookup and position helpers as each signal arrives, and a
 * surface change then derives distance limits from every building's bounds. Each map interaction
 * compares the current focus distance with those limits and the building under the focus point,
 * then broadcasts an explore request to go down to floors or up to global. An explore signal
 * records the new view mode and focused building and floor and re-arms interaction handling, which
 * every broadcast request disarms.
 */
package com.renlevex.visiomoveessential.components;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.libVisioMove.VgICamera;
import com.renlevex.libVisioMove.VgIViewPoint;
import com.renlevex.libVisioMove.VgPOIDescriptor;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgPositionVector;
import com.renlevex.libVisioMove.VgSurfaceView;
import com.renlevex.visiomoveessential.interfaces.VMEMapInterface;
import com.renlevex.visiomoveessential.model.VMEAppParams;
import com.renlevex.visiomoveessential.model.VMEBuilding;
import com.renlevex.visiomoveessential.model.VMEFloor;
import com.renlevex.visiomoveessential.model.VMEVenueLayout;
import com.renlevex.visiomoveessential.model.VMEViewMode;
import com.renlevex.visiomoveessential.signals.VMEExploreRequestSignal;
import com.renlevex.visiomoveessential.signals.VMEExploreSignal;
import com.renlevex.visiomoveessential.signals.VMEMapInteractionSignal;
import com.renlevex.visiomoveessential.signals.VMEMapLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEParametersLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEPlaceDataLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEPositionUtilsReadySignal;
import com.renlevex.visiomoveessential.signals.VMESurfaceChangedSignal;
import com.renlevex.visiomoveessential.utils.VMEPoiDao;
import com.renlevex.visiomoveessential.utils.VMEPositionUtils;

import java.util.Map;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This component will explore venue based on camera focus changes.
 */
@Component()
public class VMECameraDrivenExplorer extends VgAfComponent {

    private static final String TAG = "VisioMoveEssential";

    /**
     * init only sets defaults; camera, layout, parameters, POI lookup and position helpers stay
     * null until their load signals arrive.
     */
    public VMECameraDrivenExplorer(VgAfStateMachine parentStateMachine, JSONObject params) throws JSONException {
        super(parentStateMachine, params);
        init();
    }

    ///////////////////////////////
    // Private members           //
    ///////////////////////////////
    private VgICamera mVgCamera;
    private VgSurfaceView mVgSurfaceView;
    private VMEPoiDao mPoiDao;

    private VMEAppParams mAppParams;

    private VMEVenueLayout mVenueLayout;

    /**
     * Set by each explore signal; interactions are ignored while either this or the focused floor
     * is null.
     */
    private VMEBuilding mFocusedBuilding;
    private VMEFloor mFocusedFloor;

    /**
     * Starts UNKNOWN, so the first floor or global request is not suppressed as a repeat of the
     * current mode.
     */
    private VMEViewMode mViewMode;

    /**
     * Twice the largest focus distance needed to frame any single building at the explore pitch,
     * computed on each surface change; a camera farther than this above the focused building
     * returns to global.
     */
    private double mMaxViewpointDistance;
    private VMEPositionUtils mPositionUtils;

    /**
     * False until a surface change or explore signal sets it, and cleared whenever a request is
     * broadcast, so interactions that arrive while a transition is pending are ignored.
     */
    private boolean mHandleMapInteractions;

    /**
     * Focus distance below which the camera counts as close enough to enter a building: the
     * configured value, or mMaxViewpointDistance when the configured value is 0.
     */
    private double mDistanceThreshold;

//////////////////////
//// Private methods ///
//////////////////////

    private String getBuildingIDThatMatchesCameraFocusPosition() {
        String id = getBuildingIDThatMatchesCameraFocusPositionThreadSafe();
        return id;
    }

    /**
     * Must run on the surface thread; returns the id of the first building whose POI bounds
     * contain the focus point in 2D, or an empty string when none do, and if bounds overlap the
     * map's iteration order picks the winner.
     */
    private String getBuildingIDThatMatchesCameraFocusPositionThreadGL() {
        String buildingID = "";
        VgIViewPoint viewpoint = mVgCamera.getViewpoint();
        VgPosition position = mPositionUtils.focusPositionFromViewPoint(viewpoint);

        for (Map.Entry<String, VMEBuilding> mapEntry : mVenueLayout.mBuildings.entrySet()) {
            VMEBuilding vmeBuilding = mapEntry.getValue();
            if (isPositionWithinPlace(position, vmeBuilding.mId)) {
                buildingID = vmeBuilding.mId;
                break;
            }
        }

        return buildingID;
    }

    private String getBuildingIDThatMatchesCameraFocusPositionThreadSafe() {
        // The one-element array lets the anonymous Runnable hand back its result, because captured
        // locals must be effectively final; the FutureTask returns this same array once it has
        // run.
        String[] strings = new String[1];

        // The lookup touches the GL engine, so it runs on the surface thread and is awaited here.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                strings[0] = getBuildingIDThatMatchesCameraFocusPositionThreadGL();
            }
        };
        FutureTask<String[]> task = new FutureTask<String[]>(runnable, strings);
        mVgSurfaceView.runOrQueueEvent(task);
        String[] result = new String[1];
        try {
            // Blocks the calling thread until the surface thread has run the task.
            result = task.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result[0];
    }

    private void init() {
        mHandleMapInteractions = false;

        mMaxViewpointDistance = 0;
        mViewMode = VMEViewMode.UNKNOWN;
    }

    /**
     * Reads fields set by the parameters signal, so that signal must arrive before any handler
     * that calls this.
     */
    private boolean isEnabled() {
        boolean enabled = mAppParams.mCameraDrivenExplorerParams.mEnabled;
        enabled = enabled && mVenueLayout.isGlobalModeAvailable();
        return enabled;
    }

    private void sendFloorRequest(String buildingID) {
        // Skipped when the map is already in floor mode on the same building, so repeated
        // interactions over one building send a single request.
        if (mViewMode != VMEViewMode.FLOOR || buildingID != mFocusedBuilding.mId) {
            mHandleMapInteractions = false;
            VMEMapInterface.SceneUpdate sceneUpdate = VMEMapInterface.SceneUpdate.newViewModeBuildingID(VMEViewMode.FLOOR,
                    buildingID);

            VMEExploreRequestSignal exploreRequest = new VMEExploreRequestSignal(sceneUpdate, true);
            mStateMachine.sendBroadcast(exploreRequest);
        }
    }

    private void sendGlobalRequest() {
        if (mViewMode != VMEViewMode.GLOBAL) {
            mHandleMapInteractions = false;
            // The request flag is true only when the focused floor's level index is zero or more:
            // level 0 gives true, level -1 gives false.
            boolean isCurrentView2D = mFocusedFloor.mLevelIndex >= 0;

            VMEMapInterface.SceneUpdate sceneUpdate = VMEMapInterface.SceneUpdate.newViewMode(VMEViewMode.GLOBAL);
            VMEExploreRequestSignal exploreRequest = new VMEExploreRequestSignal(sceneUpdate, isCurrentView2D);
            mStateMachine.sendBroadcast(exploreRequest);
        }
    }

    //////////////////////
    //// Public methods ///
    ///////////////////////

    @Override
    public void dispose() {
        super.dispose();
    }

    /**
     * An id with no POI descriptor gives false; otherwise the position is tested in 2D against the
     * POI's bounding positions.
     */
    public boolean isPositionWithinPlace(VgPosition position, String placeId) {
        boolean isWithinPlace = false;
        VgPOIDescriptor poi = mPoiDao.get(placeId);
        if (poi != null) {
            VgPositionVector bounds = poi.getMBoundingPositions();
            isWithinPlace = mPositionUtils.isInside2D(position, bounds);
        }

        return isWithinPlace;
    }

    ///////////////////////////////
    // Signal Handlers           //
    ///////////////////////////////

    @SignalHandler(signal = VMEMapLoadedSignal.class)
    public class MapLoadedReceiver extends VgAfSignalHandler<VMEMapLoadedSignal> {
        @Override
        public void handleSignal(final VMEMapLoadedSignal signal) {
            mVgCamera = signal.mVgApplication.editEngine().editCamera();
            // Kept so building lookups can be run on the surface thread.
            mVgSurfaceView = signal.mVgSurfaceView;
        }
    }

    @SignalHandler(signal = VMEParametersLoadedSignal.class)
    public class ParametersLoadedReceiver extends VgAfSignalHandler<VMEParametersLoadedSignal> {
        @Override
        public void handleSignal(final VMEParametersLoadedSignal signal) {
            mVenueLayout = signal.mVenueLayout;
            mAppParams = signal.mAppParams;
        }
    }

    @SignalHandler(signal = VMEPlaceDataLoadedSignal.class)
    public class PlaceDataLoadedHandler extends VgAfSignalHandler<VMEPlaceDataLoadedSignal> {
        @Override
        public void handleSignal(final VMEPlaceDataLoadedSignal signal) {
            mPoiDao = signal.mPoiDao;
        }
    }

    @SignalHandler(signal = VMEPositionUtilsReadySignal.class)
    public class PositionUtilsReadyHandler extends VgAfSignalHandler<VMEPositionUtilsReadySignal> {
        @Override
        public void handleSignal(final VMEPositionUtilsReadySignal signal) {
            mPositionUtils = signal.mPositionUtils;
        }
    }

    @SignalHandler(signal = VMEMapInteractionSignal.class)
    public class MapInteractionReceiver extends VgAfSignalHandler<VMEMapInteractionSignal> {
        @Override
        public void handleSignal(final VMEMapInteractionSignal signal) {
            // All three gates must pass: explorer enabled, a focused building and floor known, and
            // no request pending.
            if (!isEnabled()) {
                return;
            }

            if ((mFocusedBuilding == null || mFocusedFloor == null) || !mHandleMapInteractions) {
                return;
            }

            VgIViewPoint viewpoint = mVgCamera.getViewpoint();
            double distance = mPositionUtils.focusDistance(viewpoint);

            // Blocks until the surface thread answers; an empty or null id means the focus point
            // is over no building.
            String buildingID = getBuildingIDThatMatchesCameraFocusPosition();
            // Near branch, for example threshold 100 and distance 60 over building B: go down only
            // if the focused building allows exploring from, the current floor level is 0 or more
            // or the mode is global, and B allows exploring to.
            if (distance < mDistanceThreshold) {
                // We are near a building, we could go down
                if (buildingID != null && buildingID.length() > 0) {
                    // We are above a building, go down
                    if (mFocusedBuilding.mExploreFrom) {
                        if ((mFocusedFloor.mLevelIndex >= 0 || mViewMode == VMEViewMode.GLOBAL)) {
                            // buildingID came from this map's own entries, so the lookup finds a
                            // building.
                            if (mVenueLayout.mBuildings.get(buildingID).mExploreTo) {
                                sendFloorRequest(buildingID);
                            }
                        }
                    }
                } else {
                    // Out of any buildings, go up.
                    if (mFocusedFloor.mLevelIndex >= 0 && mFocusedBuilding.mExploreFrom) {
                        sendGlobalRequest();
                    }
                }
            } else {
                // Far branch, for example mMaxViewpointDistance 400: over no building it goes
                // global; over the focused building at 450 it goes global, at 300 it stays; over
                // any other building nothing is sent.
                if (mFocusedBuilding.mExploreFrom) {
                    // Out of any buildings, go up.
                    if (buildingID == null || buildingID.length() <= 0 ||
                            (mFocusedBuilding.mId.equals(buildingID) &&
                                    distance > mMaxViewpointDistance)) {
                        sendGlobalRequest();
                    }
                }
            }
        }
    }

    @SignalHandler(signal = VMEExploreSignal.class)
    public class ExploreReceiver extends VgAfSignalHandler<VMEExploreSignal> {
        @Override
        public void handleSignal(final VMEExploreSignal signal) {
            if (!isEnabled()) {
                return;
            }

            mViewMode = signal.mViewMode;
            // An unknown building id leaves mFocusedBuilding null, and mFocusedFloor keeps its
            // previous value, so interactions are ignored until an explore signal names a known
            // building.
            mFocusedBuilding = mVenueLayout.mBuildings.get(signal.mScene.getBuildingID());
            if (mFocusedBuilding != null) {
                mFocusedFloor = mFocusedBuilding.getFloorWithId(signal.mScene.getFloorID());
            }

            mHandleMapInteractions = true;
        }
    }

    @SignalHandler(signal = VMESurfaceChangedSignal.class)
    public class SurfaceChangedReceiver extends VgAfSignalHandler<VMESurfaceChangedSignal> {
        @Override
        public void handleSignal(final VMESurfaceChangedSignal signal) {
            if (!isEnabled()) {
                return;
            }

            // Reset before each recomputation so a smaller surface can lower the limit; buildings
            // without a POI descriptor are skipped.
            mMaxViewpointDistance = 0;
            for (Map.Entry<String, VMEBuilding> mapEntry : mVenueLayout.mBuildings.entrySet()) {
                VMEBuilding vmeBuilding = mapEntry.getValue();
                VgPOIDescriptor poi = mPoiDao.get(vmeBuilding.mId);
                if (poi != null) {
                    // Asks the camera for the viewpoint that frames the building's bounds at the
                    // configured explore pitch, then measures its focus distance.
                    final VgIViewPoint viewPointFromPositions = mVgCamera.getViewpointFromPositions(
                            poi.getMBoundingPositions(), 0, 0, 0, 0, mAppParams.mExploreParams.mPitch, 0);
                    double distance = mPositionUtils.focusDistance(viewPointFromPositions);
                    if (distance > mMaxViewpointDistance) {
                        mMaxViewpointDistance = distance;
                    }
                }
            }

            // For example a largest framing distance of 250 gives 500; with a configured threshold
            // of 0 the threshold also becomes 500, while a configured 120 stays 120.
            mMaxViewpointDistance *= 2;
            mDistanceThreshold = mAppParams.mCameraDrivenExplorerParams.mDistanceThreshold == 0 ? mMaxViewpointDistance : mAppParams.mCameraDrivenExplorerParams.mDistanceThreshold;
            mHandleMapInteractions = true;
        }
    }
}
