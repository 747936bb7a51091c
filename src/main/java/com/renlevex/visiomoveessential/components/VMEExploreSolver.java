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
import com.renlevex.visiomoveessential.interfaces.VMEAnimationCallback;
import com.renlevex.visiomoveessential.interfaces.VMEMapInterface.CameraHeading;
import com.renlevex.visiomoveessential.interfaces.VMEMapInterface.CameraUpdate;
import com.renlevex.visiomoveessential.model.VMEAppParams;
import com.renlevex.visiomoveessential.model.VMEBuilding;
import com.renlevex.visiomoveessential.model.VMECameraContext;
import com.renlevex.visiomoveessential.model.VMECameraHeadingCurrent;
import com.renlevex.visiomoveessential.model.VMECameraHeadingPOI;
import com.renlevex.visiomoveessential.model.VMECameraHeadingValue;
import com.renlevex.visiomoveessential.model.VMEFloor;
import com.renlevex.visiomoveessential.model.VMEPosition;
import com.renlevex.visiomoveessential.model.VMESceneContext;
import com.renlevex.visiomoveessential.model.VMESceneUpdateVenue;
import com.renlevex.visiomoveessential.model.VMEVenueLayout;
import com.renlevex.visiomoveessential.model.VMEViewMode;
import com.renlevex.visiomoveessential.signals.VMEDatasetSelectedSignal;
import com.renlevex.visiomoveessential.signals.VMEExploreRequestSignal;
import com.renlevex.visiomoveessential.signals.VMEExploreSignal;
import com.renlevex.visiomoveessential.signals.VMEManipulatorReadySignal;
import com.renlevex.visiomoveessential.signals.VMEMapLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEParametersLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEPlaceDataLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEPositionUtilsReadySignal;
import com.renlevex.visiomoveessential.signals.VMESurfaceStableSignal;
import com.renlevex.visiomoveessential.utils.VMEPlaceDao;
import com.renlevex.visiomoveessential.utils.VMEPoiDao;
import com.renlevex.visiomoveessential.utils.VMEPositionUtils;
import com.renlevex.visiomoveessential.views.VMESurfaceView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The 'explore solver' handles the incoming explore requests, which are instances of the
 * {@link VMEExploreRequestSignal} class sent to the component via the 'broadcast' mechanism.
 * When an explore request is received, it is interpreted and, if valid, used to generate a new
 * {@link VMEExploreSignal}, which is posted for broadcast.
 *
 * Explore requests are interpreted on the surface thread, not the main UI thread.
 *
 * Explore requests received before a {@link VMEDatasetSelectedSignal}, a
 * {@link VMESurfaceStableSignal} and a {@link VMEManipulatorReadySignal} have all been received
 * are queued, and posted again once the component is ready. If no request was queued by then, a
 * default initial explore request is created.
 *
 * The other handled signals provide the references used while interpreting explore requests:
 * {@link VMEPlaceDataLoadedSignal} (places and pois dao), {@link VMEPositionUtilsReadySignal}
 * (position utils), {@link VMEParametersLoadedSignal} (app params and venue layout) and
 * {@link VMEMapLoadedSignal} (camera and surface view).
 */
@Component
public class VMEExploreSolver extends VgAfComponent {

    // MEMBER VARIABLES ************************************************************************** //
    private static final String TAG = "VisioMoveEssential";
    private float mAnimationDuration;
    private VMEAppParams mAppParams;
    private VMEPositionUtils mPositionUtils;
    private VMEAnimationCallback mAnimationCallback;
    private VMEPlaceDao mPlaceDao;
    private VMEPoiDao mPoiDao;
    private VMEManipulator mManipulator;
    private String mFocusedBuildingID;
    private String mFocusedFloorID;
    private VMEViewMode mViewMode;
    /**
     * This holds requests received before readiness, in arrival order, and is emptied on each
     * flush.
     */
    private List<VMEExploreRequestSignal> mExploreRequestFifoQueue =
        new ArrayList<VMEExploreRequestSignal>();
    private boolean mIsDatasetSelected = false;
    private VgICamera mVgCamera;
    private VMESurfaceView mVgSurfaceView;
    private boolean mIsSurfaceStable = false;

    //! A reference to the current venue layout.
    private VMEVenueLayout mVenueLayout;


    // HANDLER DECLARATIONS ********************************************************************** //
    //! Handles any incoming manipulator ready signals
    @SignalHandler(signal = VMEManipulatorReadySignal.class)
    public class VMEManipulatorReadyHandler
        extends VgAfSignalHandler<VMEManipulatorReadySignal> {
        //! Constructor
        public VMEManipulatorReadyHandler() {

        }

        //! Saves the provided manipulator and posts the queued explore requests if ready
        //!
        //! \param pSignal incoming manipulator ready signal
        public void handleSignal(final VMEManipulatorReadySignal pSignal) {
            // Receiving the manipulator is one of the three readiness conditions.
            mManipulator = pSignal.mManipulator;

            postInitialExploreRequestIfReady();
        }

    }

    //! Handles any incoming surface stable signals
    @SignalHandler(signal = VMESurfaceStableSignal.class)
    public class SurfaceStableHandler extends VgAfSignalHandler<VMESurfaceStableSignal> {
        //! Constructor
        public SurfaceStableHandler() {

        }

        //! Marks the surface as stable and posts the queued explore requests if ready
        //!
        //! \param pSignal incoming surface stable signal
        public void handleSignal(final VMESurfaceStableSignal pSignal) {
            mIsSurfaceStable = true;
            postInitialExploreRequestIfReady();
        }
    }

    //! This handler is required so we can save references to the provided dao objects
    @SignalHandler(signal = VMEPlaceDataLoadedSignal.class)
    public class PlaceDataLoadedHandler
        extends VgAfSignalHandler<VMEPlaceDataLoadedSignal> {
        //! Constructor
        public PlaceDataLoadedHandler() {

        }

        //! This handler is required so we can save references to the provided dao objects
        //!
        //! \param pSignal the place data loaded signal providing the references
        public void handleSignal(final VMEPlaceDataLoadedSignal pSignal) {
            mPlaceDao = pSignal.mPlaceDao;
            mPoiDao = pSignal.mPoiDao;
        }
    }

    //! This handler is required so we can save a reference to the provided position utils
    //! component
    @SignalHandler(signal = VMEPositionUtilsReadySignal.class)
    public class PositionUtilsReadyHandler
            extends VgAfSignalHandler<VMEPositionUtilsReadySignal> {
        //! Constructor
        public PositionUtilsReadyHandler() {

        }

        //! This handler is required so we can save a reference to the provided position utils
        //!
        //! \param pSignal the position utils ready signal providing the reference
        public void handleSignal(final VMEPositionUtilsReadySignal pSignal) {
            mPositionUtils = pSignal.mPositionUtils;
        }

    }

    //! This handler is required so we can seed a value for the current focused scene and the
    //! parameters
    @SignalHandler(signal = VMEParametersLoadedSignal.class)
    public class ParametersLoadedHandler
            extends VgAfSignalHandler<VMEParametersLoadedSignal> {
        //! Constructor
        public ParametersLoadedHandler() {
        }

        //! This handler is required so we can seed a value for the current focused scene and the
        //! parameters
        //!
        //! \param pSignal the parameters loaded signal providing the values we need
        public void handleSignal(final VMEParametersLoadedSignal pSignal) {
            // This is a saved reference to the venue layout, not a copy.
            mVenueLayout = pSignal.mVenueLayout;

            mAppParams = pSignal.mAppParams;
            // The focus is seeded from the layout's default scene, and a later parameters signal
            // resets it the same way.
            VMESceneContext lDefaultSceneContext = mVenueLayout.getDefaultSceneContext();

            mFocusedBuildingID = lDefaultSceneContext.getBuildingID();
            mFocusedFloorID = lDefaultSceneContext.getFloorID();
        }

    }

    //! Handles any incoming dataset selected signals
    @SignalHandler(signal = VMEDatasetSelectedSignal.class)
    public class DatasetSelectedHandler
        extends VgAfSignalHandler<VMEDatasetSelectedSignal> {
        //! Constructor
        public DatasetSelectedHandler() {

        }

        //! Marks the dataset as selected and posts the queued explore requests if ready
        //!
        //! \param pSignal incoming dataset selected signal
        public void handleSignal(final VMEDatasetSelectedSignal pSignal) {
            mIsDatasetSelected = true;
            postInitialExploreRequestIfReady();
        }
    }

    //! Handles any incoming explore request signals
    @SignalHandler(signal = VMEExploreRequestSignal.class)
    public class ExploreRequestHandler
        extends VgAfSignalHandler<VMEExploreRequestSignal> {
        //! Constructor
        public ExploreRequestHandler() {

        }

        //! Interprets the incoming explore request if ready, enqueues it otherwise
        //!
        //! \param pSignal incoming explore request signal
        public void handleSignal(final VMEExploreRequestSignal pSignal) {
            // Once ready, requests bypass the queue; the queue is only flushed from
            // postInitialExploreRequestIfReady.
            if (isReadyToHandleExploreRequests()) {
                interpretExploreRequestAndBroadcastExplore(pSignal);
            } else {
                queueExploreRequest(pSignal);
            }
        }
    }

    //! This handler is required so we can store the camera and the surface view
    @SignalHandler(signal = VMEMapLoadedSignal.class)
    public class MapLoadedHandler extends VgAfSignalHandler<VMEMapLoadedSignal> {
        //! Constructor
        public MapLoadedHandler() {

        }

        //! This handler is required so we can store the camera and the surface view
        //!
        //! \param pSignal the map loaded signal providing the references
        public void handleSignal(final VMEMapLoadedSignal pSignal) {
            mVgCamera = pSignal.mVgApplication.editEngine().editCamera();
            mVgSurfaceView = pSignal.mVgSurfaceView;
        }

    }


    // METHODS *********************************************************************************** //
    //! Constructor
    //!
    //! \param pStateMachine the state machine this component works with
    //! \param pStateDefinition the JSON state definition the state machine used to build this
    //! component
    public VMEExploreSolver(final VgAfStateMachine pStateMachine,
                            final org.json.JSONObject pStateDefinition) throws JSONException {
        super(pStateMachine, pStateDefinition);
    }

    //! This method is responsible for adding a new initial explore request to our existing
    //! outstanding queue of explore requests. This function has no effect if any explore requests
    //! already exist in the queue
    private void createAndAddDefaultExploreRequestToQueueIfNecessary() {
        if (mExploreRequestFifoQueue.isEmpty()) {
            // This reads the venue layout and the focused building id, so
            // VMEParametersLoadedSignal must have been handled before readiness.
            CameraUpdate lCameraUpdate = getInitialCameraUpdate();
            VMEExploreRequestSignal lSignal = new VMEExploreRequestSignal(lCameraUpdate, false);
            queueExploreRequest(lSignal);
        }
    }

    //! Processes a camera update and returns valid camera context, if any
    //!
    //! \param pCameraUpdate the camera update to process
    //!
    //! \return a valid camera context or null
    private VMECameraContext getCameraContext(final CameraUpdate pCameraUpdate) {
        VgPositionVector lVgPositions = new VgPositionVector();

        for (Object lTarget : pCameraUpdate.getTargets()) {
            if (lTarget instanceof String) {
                String lPlaceID = (String) lTarget;
                VgPOIDescriptor lPOIDescriptor = mPoiDao.get(lPlaceID);
                if (lPOIDescriptor != null) {
                    // A single bounding position is added once, at its own altitude.
                    if (lPOIDescriptor.getMBoundingPositions().size() == 1) {
                        VgPosition lGeoPosition =
                            new VgPosition(lPOIDescriptor.getMBoundingPositions().get(0));
                        lVgPositions.add(lGeoPosition);
                    } else {
                        for (int i = 0; i < lPOIDescriptor.getMBoundingPositions().size(); i++) {
                            VgPosition lGeoPosition =
                                new VgPosition(lPOIDescriptor.getMBoundingPositions().get(i));
                            lVgPositions.add(lGeoPosition);
                        }
                        // A POI with several bounding positions contributes each one twice:
                        // unchanged above, then here flattened to the centre's altitude. Four
                        // bounding positions therefore add 8 points, and the viewpoint frames both
                        // heights.
                        for (int i = 0; i < lPOIDescriptor.getMBoundingPositions().size(); i++) {
                            VgPosition lPosition =
                                new VgPosition(lPOIDescriptor.getMBoundingPositions().get(i));
                            lPosition.setMZOrAltitude(
                                lPOIDescriptor.getMCenter().getMZOrAltitude());
                            lVgPositions.add(lPosition);
                        }
                    }
                }
            } else if (lTarget instanceof VMEPosition) {
                VgPosition lPosition = mPositionUtils.convertVMEPosition((VMEPosition) lTarget);
                if (lPosition != null) {
                    // Positions that fail conversion are skipped, not fatal.
                    lVgPositions.add(lPosition);
                }
            }
        }

        // Both bounds have already been through sanitizeCameraUpdate, so a NaN request arrives
        // here as the manipulator value and counts as not personalized below.
        double pMinAltitude = pCameraUpdate.getMinAltitude();
        double pMaxAltitude = pCameraUpdate.getMaxAltitude();

        // Camera update contains only move to (not bounding box)
        if (mPositionUtils.getVectorLength(lVgPositions) == 0.0) {
            // Camera update altitudes still default altitudes
            if (!haveCameraUpdateAltitudesBeenPersonalized(pCameraUpdate)) {
                pMinAltitude = Math.max(pMinAltitude, 30.0);
                pMaxAltitude = Math.min(pMaxAltitude, 100.0);
            }
        }

        // The pitch always comes from the app params; only the heading varies per request.
        VgIViewPoint lViewpoint =
                                  mVgCamera.getViewpointFromPositions(
                lVgPositions, pCameraUpdate.getPaddingTop(),
                pCameraUpdate.getPaddingBottom(), pCameraUpdate.getPaddingLeft(),
                pCameraUpdate.getPaddingRight(), mAppParams.mExploreParams.mPitch,
                    getHeading(pCameraUpdate.getHeading()), pMinAltitude, pMaxAltitude);

        // Convert into wgs84
        VgPosition lTmpPos = mPositionUtils.geoConvertToWGS84(lViewpoint.getMPosition());
        lViewpoint.setMPosition(lTmpPos);

        VMECameraContext lCameraContext = new VMECameraContext(lViewpoint);

        // Only return camera context if it is within boundaries
        if (!mManipulator.isCameraContextWithinBoundaries(lCameraContext)) {
            // A null here makes the whole explore request invalid.
            return null;
        } else {
            return lCameraContext;
        }
    }

    //! Method used to normalize incoming scene contexts (what equals 'outside' in a given layout?
    //! What happens when the incoming id pair is buildingid-null? etc) and make sure the 'focused'
    //! scene context is always valid.
    //!
    //! \param pPartialScene incoming, possibly imprecisely defined partial scene
    //!
    //! \return a fully-realized, valid focused scene context
    private VMESceneContext getFocusedSceneContext(final VMESceneContext pPartialScene) {
        // If the navigation was 'outside', then we have a 'new' focused scene (possibly) and an
        // 'old' focused scene. That is, unless the supplied scene is 'outside', in which case there
        // is only an 'old' focused scene context.

        // Save first the 'current' focused scene, then set it to the 'incoming' value, if the
        // incoming value is not 'outside'
        String lFocusedBuildingID = mFocusedBuildingID;
        String lFocusedFloorID = mFocusedFloorID;
        if (pPartialScene != null && pPartialScene.isOutside() == false) {
            lFocusedBuildingID = pPartialScene.getBuildingID();
            lFocusedFloorID = pPartialScene.getFloorID();
        }

        VMESceneContext lFocusedSceneContext =
                new VMESceneContext(lFocusedBuildingID, lFocusedFloorID);
        return lFocusedSceneContext;
    }

    //! Returns the heading implied by the cameraheading contained in pCameraHeading
    private double getHeading(final CameraHeading pCameraHeading) {
        // A POI heading whose id is not found in mPoiDao gives 0.0.
        double lHeading = 0.0;
        if (pCameraHeading instanceof VMECameraHeadingCurrent) {
            // Current heading
            lHeading = mVgCamera.getHeading();

        } else if (pCameraHeading instanceof VMECameraHeadingPOI) {
            VMECameraHeadingPOI lHeadingPOI = (VMECameraHeadingPOI) pCameraHeading;
            VgPOIDescriptor lPOIDescriptor = mPoiDao.get(lHeadingPOI.getPlaceID());
            if (lPOIDescriptor != null) {
                // Heading from POI
                lHeading = lPOIDescriptor.getMHeading();
            }

        } else if (pCameraHeading instanceof VMECameraHeadingValue) {
            VMECameraHeadingValue lHeadingValue = (VMECameraHeadingValue) pCameraHeading;
            // Heading from value
            lHeading = lHeadingValue.getHeading();

        } else {
            // Unknown type of heading!
            lHeading = mVgCamera.getHeading();
        }
        return lHeading;
    }

    //! This method returns a camera update representative of the very first camera change that
    //! the venue layout implies.
    private CameraUpdate getInitialCameraUpdate() {
        // If neither mode is available, the update has no targets and an UNKNOWN view mode. That
        // resolves to the outside scene, so the focus stays as seeded and the view mode becomes
        // FLOOR.
        List<Object> lTargets = new ArrayList<Object>();
        VMEViewMode lViewMode = VMEViewMode.UNKNOWN;
        CameraHeading lCameraHeading = CameraHeading.newCurrent();

        // Fully navigate to initial focused scene
        if (mVenueLayout.isGlobalModeAvailable()) {
            // We can have a valid scene context that represents the entire global layer
            lTargets.add(mVenueLayout.mGlobalLayerName);
            // Global mode is preferred over floor mode. The layer name and the building id below
            // survive sanitizeTargets only if mPoiDao knows them as ids.
            lViewMode = VMEViewMode.GLOBAL;
            lCameraHeading = CameraHeading.newPlaceID(mVenueLayout.mGlobalLayerName);
        } else if (mVenueLayout.isFloorModeAvailable()) {
            // We can have a valid scene context that represents a single floor
            lTargets.add(mFocusedBuildingID);
            lViewMode = VMEViewMode.FLOOR;
            lCameraHeading = CameraHeading.newPlaceID(mFocusedBuildingID);
        }

        CameraUpdate lCameraUpdate =
            new CameraUpdate.Builder().setTargets(lTargets).setViewMode(lViewMode)
                                      .setHeading(lCameraHeading).build();
        return lCameraUpdate;
    }

    //! Method used to normalize incoming scene contexts (what equals 'outside' in a given layout?
    //! What happens when the incoming id pair is buildingid-null? etc)
    //!
    //! \param pCameraUpdate incoming camera update whose first target defines the scene
    //!
    //! \return a fully-realized, valid new scene context or null if the first target could
    //!             not be resolved.
    private VMESceneContext getSceneContext(final CameraUpdate pCameraUpdate) {
        VMESceneContext lValidSceneContext = null;
        if (pCameraUpdate.getTargets().size() == 0) {
            // No targets means the outside scene, which getFocusedSceneContext then ignores in
            // favour of the current focus.
            lValidSceneContext = new VMESceneContext();
        } else {
            Object lFirstTarget = pCameraUpdate.getTargets().get(0);
            if (lFirstTarget instanceof String) {
                String lPlaceID = (String) lFirstTarget;
                lValidSceneContext = getSceneContextForID(lPlaceID);
            } else if (lFirstTarget instanceof VMEPosition) {
                // A position target returns its own scene as is, without the normalization applied
                // to ids.
                return ((VMEPosition) lFirstTarget).getScene();
            }
        }

        return lValidSceneContext;
    }

    //! Method used to normalize incoming scene contexts (what equals 'outside' in a given layout?
    //! What happens when the incoming id pair is buildingid-null? etc)
    //!
    //! \param pPartialBuildingID incoming, possibly null building id
    //! \param pPartialFloorID incoming, possibly null floor id
    //!
    //! \return a fully-realized, valid new scene context or null if the incoming params 
    //!             do not match the expected format.
    private VMESceneContext getSceneContext(final String pPartialBuildingID,
                                            final String pPartialFloorID) {
        VMESceneContext lValidSceneContext = null;

        // A floor id takes precedence, and the building id is only used when the floor id is null.
        // Both null means outside.
        if (pPartialBuildingID == null && pPartialFloorID == null) {
            lValidSceneContext = getSceneContextForOutside();
        } else if (pPartialFloorID != null) {
            lValidSceneContext = getSceneContextForFloorID(pPartialFloorID);
        } else if (pPartialBuildingID != null) {
            lValidSceneContext = getSceneContextForBuildingID(pPartialBuildingID);
        }

        return lValidSceneContext;
    }

    //! Returns the default, valid scene context for the building identified by pPartialBuildingID,
    //! if pPartialBuildingID is a valid building id part of the current active layout. Otherwise,
    //! returns null.
    //!
    //! \param pPartialBuildingID partial building id (does not need to be complete, but must be 
    //! valid)
    //!
    //! \return a fully-realized, valid new scene context or null if the incoming building id does
    //!             not represent a valid building in the current layout.
    private VMESceneContext getSceneContextForBuildingID(String pPartialBuildingID) {
        VMESceneContext lValidSceneContext =
            getSceneContextForBuildingIDIfSameAsFocusedBuilding(pPartialBuildingID);

        // The order matters. The focused building keeps the focused floor; failing that, a floor
        // connected to the focused floor is tried; only then is the building's default scene used.
        if (lValidSceneContext == null) {
            lValidSceneContext =
                getSceneContextForBuildingIDIfConnectedToFocusedFloor(pPartialBuildingID);
        }

        if (lValidSceneContext == null) {
            lValidSceneContext =
                getSceneContextForBuildingIDIfDifferentToFocusedBuilding(pPartialBuildingID);
        }

        return lValidSceneContext;
    }

    //! Returns a valid scene context for the building identified by pPartialBuildingID, only if
    //! one of its floors is connected to the focused floor. The last connected floor found is
    //! used.
    //!
    //! \param pPartialBuildingID partial building id (does not need to be complete, but must be 
    //!                                                valid)
    //!
    //! \return a fully-realized, valid new scene context or null if no floor of the incoming
    //!             building is connected to the focused floor
    private VMESceneContext getSceneContextForBuildingIDIfConnectedToFocusedFloor(
        String pPartialBuildingID) {

        VMESceneContext lValidSceneContext = null;
        VMEBuilding lIncomingBuilding = mVenueLayout.mBuildings.get(pPartialBuildingID);
        if (lIncomingBuilding != null) {
            VMEBuilding lFocusedBuilding = mVenueLayout.mBuildings.get(mFocusedBuildingID);
            if (lFocusedBuilding != null) {
                VMEFloor lFocusedFloor = lFocusedBuilding.getFloorWithId(mFocusedFloorID);
                if (lFocusedFloor != null) {
                    // There is no break, so when several connected floors belong to the building,
                    // the last one in mConnectedFloors wins.
                    for (String lConnectedFloorID : lFocusedFloor.mConnectedFloors) {
                        VMEBuilding lConnectedBuilding =
                            mVenueLayout.getBuildingForFloorId(lConnectedFloorID);
                        if (lConnectedBuilding != null && 
                            lIncomingBuilding.mId.equals(lConnectedBuilding.mId)) {
                            lValidSceneContext =
                                new VMESceneContext(lIncomingBuilding.mId, lConnectedFloorID);
                        }
                    }
                }
            }
        }

        return lValidSceneContext;
    }

    //! Returns the default, valid scene context for the building identified by pPartialBuildingID.
    //!
    //! \param pPartialBuildingID partial building id (does not need to be complete, but must be 
    //!                                                valid)
    //!
    //! \return a fully-realized, valid new scene context or null if the incoming building
    //!             id does not represent a building of the current layout
    private VMESceneContext getSceneContextForBuildingIDIfDifferentToFocusedBuilding(
        String pPartialBuildingID) {
        VMESceneContext lValidSceneContext = null;

        VMEBuilding lBuilding = mVenueLayout.mBuildings.get(pPartialBuildingID);

        if (lBuilding != null) {
            lValidSceneContext = lBuilding.getDefaultScene();
        }

        return lValidSceneContext;
    }

    //! Returns the focused scene context for the building identified by pPartialBuildingID,
    //! only if it represents the focused building.
    //!
    //! \param pPartialBuildingID partial building id (does not need to be complete, but must be 
    //!                                                valid)
    //!
    //! \return a fully-realized, valid new scene context or null if the incoming building
    //!             id does not represent the focused building
    private VMESceneContext getSceneContextForBuildingIDIfSameAsFocusedBuilding(
        String pPartialBuildingID) {
        VMESceneContext lValidSceneContext = null;
        // This requires mFocusedBuildingID to be non-null; ParametersLoadedHandler seeds it.
        if (mFocusedBuildingID.contentEquals(pPartialBuildingID)) {
            lValidSceneContext = new VMESceneContext(mFocusedBuildingID, mFocusedFloorID);
        }

        return lValidSceneContext;
    }

    //! Returns the default, valid scene context for the floor identified by pPartialFloorID, if 
    //! pPartialFloorID is a valid floor part of the current active layout. Otherwise, returns null.
    //!
    //! \param pPartialFloorID partial floor id (does not need to be complete, but must be valid)
    //!
    //! \return a fully-realized, valid new scene context or null if the incoming floor id does
    //! not represent a valid floor in the current layout.
    private VMESceneContext getSceneContextForFloorID(String pPartialFloorID) {
        VMEBuilding lBuilding = mVenueLayout.getBuildingForFloorId(pPartialFloorID);
        VMESceneContext lValidSceneContext = null;
        if (lBuilding != null) {
            lValidSceneContext = new VMESceneContext(lBuilding.mId, pPartialFloorID);
        }
        return lValidSceneContext;
    }

    //! Returns the default, valid scene context for the target identified by pPartialTargetID,
    //! if pPartialTargetID is a valid target part of the current active layout. Otherwise, 
    //! returns null.
    //!
    //! \param pPartialTargetID partial target id (does not need to be complete, but must be valid)
    //!
    //! \return a fully-realized, valid new scene context or null if the incoming id does
    //! not represent a valid target in the current layout.
    private VMESceneContext getSceneContextForID(String pPartialTargetID) {
        VMESceneContext lValidSceneContext = null;

        // The checks run in this order, so an id that matches the global layer name and also a
        // building, floor or POI resolves as the earlier category.
        if (isOutside(pPartialTargetID)) {
            lValidSceneContext = getSceneContextForOutside();
        } else if (isBuildingID(pPartialTargetID)) {
            lValidSceneContext = getSceneContextForBuildingID(pPartialTargetID);
        } else if (isFloorID(pPartialTargetID)) {
            lValidSceneContext = getSceneContextForFloorID(pPartialTargetID);
        } else if (isPoiID(pPartialTargetID)) {
            lValidSceneContext = getSceneContextForPoiID(pPartialTargetID);
        }

        return lValidSceneContext;
    }

    //! This method returns a scene context representing the world outside of the current venue 
    //! layout, if any.
    private VMESceneContext getSceneContextForOutside() {
        VMESceneContext lVMESceneContext = new VMESceneContext();
        return lVMESceneContext;
    }

    //! Returns the default, valid scene context for the place identified by pPartialPlaceID,
    //! if pPartialPlaceID is a valid place part of the current active layout. Otherwise, 
    //! returns null.
    //!
    //! \param pPartialPlaceID partial place id (does not need to be complete, but must be valid)
    //!
    //! \return a fully-realized, valid new scene context or null if the incoming id does
    //! not represent a valid place in the current layout.
    private VMESceneContext getSceneContextForPoiID(final String pPartialPlaceID) {
        VMESceneContext lSceneContext = null;

        VgPOIDescriptor lPOIDescriptor = mPoiDao.get(pPartialPlaceID);
        if (lPOIDescriptor != null) {
            String lLayerName = lPOIDescriptor.getMLayerName();
            // This may still be null when the layer name maps to no scene in the layout.
            lSceneContext = mVenueLayout.getSceneForLayerName(lLayerName);
        }

        return lSceneContext;
    }

    //! Given a scene update object, return the most appropriate, valid, scene context it may imply
    //!
    //! \param pSceneUpdate the incoming, valid scene update
    //!
    //! \return the implied scene context or null
    private VMESceneContext getSceneContextFromSceneUpdate(final VMESceneUpdateVenue
                                                               pSceneUpdate) {
        VMESceneContext lValidSceneContext =
            getSceneContext(pSceneUpdate.getBuildingID(), pSceneUpdate.getFloorID());
        return lValidSceneContext;
    }

    //! This method is used to determine the best view mode for a given target scene context. The
    //! proposed best view mode is the parameter pProposedViewMode. However, if this isn't possible,
    //! a more appropriate choice may be considered automatically.
    //!
    //! \param pProposedViewMode a proposed view mode
    //! \param pTargetScene the incoming target scene to use as basis
    //!
    //! \return the best view mode to use, given a target scene context.
    private VMEViewMode getViewMode(final VMEViewMode pProposedViewMode,
                                    final VMESceneContext pTargetScene) {

        VMEViewMode lViewMode = VMEViewMode.UNKNOWN;

        // GLOBAL falls back to FLOOR, or to UNKNOWN for an outside target. FLOOR falls back to
        // GLOBAL, then to UNKNOWN. The UNKNOWN case always resolves to GLOBAL or FLOOR. An UNKNOWN
        // result makes the request invalid.
        switch (pProposedViewMode) {
            case GLOBAL:
                // No global scene to go to - go to floor scene if possible...
                if (mVenueLayout.isGlobalModeAvailable()) {
                    lViewMode = VMEViewMode.GLOBAL;
                } else {
                    // pTargetScene must be non-null here and in the UNKNOWN case.
                    if (pTargetScene.isOutside()) {
                        lViewMode = VMEViewMode.UNKNOWN;
                    } else {
                        lViewMode = VMEViewMode.FLOOR;
                    }
                }
                break;
            case FLOOR:
                // No floor scene to go to - go to the global scene
                if (mVenueLayout.isFloorModeAvailable()) {
                    lViewMode = VMEViewMode.FLOOR;
                } else {
                    if (mVenueLayout.isGlobalModeAvailable()) {
                        lViewMode = VMEViewMode.GLOBAL;
                    } else {
                        lViewMode = VMEViewMode.UNKNOWN;
                    }
                }
                break;
            case UNKNOWN:
                if (pTargetScene.isOutside() && mVenueLayout.isGlobalModeAvailable()) {
                    lViewMode = VMEViewMode.GLOBAL;
                } else {
                    lViewMode = VMEViewMode.FLOOR;
                }
                break;
            default:
                lViewMode = VMEViewMode.UNKNOWN;
                break;
        }
        return lViewMode;
    }

    //! Should we go ahead and use the camera update's altitudes or are they default altitudes?
    private boolean haveCameraUpdateAltitudesBeenPersonalized(final CameraUpdate pCameraUpdate) {
        // This is an exact double comparison with the manipulator limits. Sanitizing clamps
        // out-of-range values to those limits, so a requested max of 1000 under a manipulator max
        // of 500 becomes 500 and is treated as a default.
        return (pCameraUpdate.getMinAltitude() != mManipulator.mMinAltitude ||
            pCameraUpdate.getMaxAltitude() != mManipulator.mMaxAltitude);
    }

    //! Reads the incoming explore request, modifies it if needed and generates/broadcasts the 
    //! corresponding explore signal
    //!
    //! \param pSignal the incoming explore request signal
    private void interpretExploreRequestAndBroadcastExplore(final VMEExploreRequestSignal
                                                                pSignal) {
        // This is NOT executing on the main UI thread!
        // Handle all operations related to explore requests on the surfaceThread!
        mVgSurfaceView.queueEvent(new Runnable() {
            // This runs later on the surface thread and reads the focus fields as they are at that
            // time, not as they were when the request was received.
            public void run() {
                VMECameraContext lCameraContext = null;
                VMESceneContext lSceneContext = null;
                VMEViewMode lViewMode = VMEViewMode.UNKNOWN;

                boolean lIsValidExploreRequest = false;
                if (pSignal.mCameraUpdate != null) {

                    // Sanitizing first drops unknown POI ids and invalid positions and brings the
                    // altitudes into the manipulator range. The scene below is therefore taken
                    // from the first target that survived.
                    CameraUpdate lCameraUpdate = sanitizeCameraUpdate(pSignal.mCameraUpdate);

                    lCameraContext = getCameraContext(lCameraUpdate);
                    // If every target was dropped, this yields the outside scene.
                    VMESceneContext lIncomingScene = getSceneContext(lCameraUpdate);

                    // The focused scene keeps the previous building and floor when the incoming
                    // scene is null or outside, so an unresolved or outside target never clears
                    // the focus.
                    lSceneContext = getFocusedSceneContext(lIncomingScene);
                    // The view mode is judged on the incoming scene, or on the focused one when
                    // the incoming scene is unresolved, so an outside target with UNKNOWN picks
                    // GLOBAL when the layout offers it. It uses the view mode of the original
                    // request, which sanitizing copies unchanged.
                    lViewMode =
                        getViewMode(pSignal.mCameraUpdate.getViewMode(),
                                    lIncomingScene != null ? lIncomingScene : lSceneContext);

                    // A viewpoint outside the manipulator boundaries yields a null camera context.
                    // The whole request is then dropped, and focus and animation settings stay
                    // unchanged.
                    if (lCameraContext != null && lSceneContext != null &&
                        lViewMode != VMEViewMode.UNKNOWN) {
                        lIsValidExploreRequest = true;
                    }
                } else if (pSignal.mSceneUpdate != null) {
                    // The cast accepts only VMESceneUpdateVenue; any other scene update type
                    // throws ClassCastException here, on the surface thread.
                    VMESceneUpdateVenue lSceneUpdateVenue =
                        (VMESceneUpdateVenue) pSignal.mSceneUpdate;
                    VMESceneContext lIncomingScene =
                        getSceneContextFromSceneUpdate(lSceneUpdateVenue);

                    lSceneContext = getFocusedSceneContext(lIncomingScene);
                    // Unlike the camera update branch, the view mode here is judged on the focused
                    // scene.
                    lViewMode =
                        getViewMode(lSceneUpdateVenue.getViewMode(), lSceneContext);

                    if (lSceneContext != null && lViewMode != VMEViewMode.UNKNOWN) {
                        lIsValidExploreRequest = true;
                    }
                }

                if (lIsValidExploreRequest) {
                    // Focus, view mode and animation settings are stored before posting because
                    // postExploreNotification reads them from these fields. Nothing is stored for
                    // an invalid request.
                    mFocusedBuildingID = lSceneContext.getBuildingID();
                    mFocusedFloorID = lSceneContext.getFloorID();
                    mViewMode = lViewMode;
                    mAnimationDuration = pSignal.mAnimationDuration;
                    mAnimationCallback = pSignal.mAnimationCallback;

                    postExploreNotification(pSignal.mAnimated, lCameraContext);
                }
            }
        });
    }


    //! This method indicates whether the target id provided is a valid building id 
    //! (as defined in the current lv)
    private Boolean isBuildingID(final String pTargetID) {
        Boolean lIsValidBuildingID = false;

        // Is valid if it matches a building id in the current venue layout
        VMEBuilding lBuilding = mVenueLayout.mBuildings.get(pTargetID);
        if (lBuilding != null) {
            lIsValidBuildingID = true;
        }
        return lIsValidBuildingID;
    }

    //! This method indicates whether the target id provided is a valid floor id
    //! (as defined in the current lv)
    private Boolean isFloorID(final String pTargetID) {
        Boolean lIsValidFloorID = false;

        VMEBuilding lBuilding = mVenueLayout.getBuildingForFloorId(pTargetID);
        if (lBuilding != null) {
            lIsValidFloorID = true;
        }

        return lIsValidFloorID;
    }

    //!  This method indicates whether the target id represents the world 'outside' of the current
    //! layout
    private Boolean isOutside(final String pTargetID) {
        Boolean lIsValidOutsideID = false;

        // "Outside" means exactly the global layer name.
        if (pTargetID.contentEquals(mVenueLayout.mGlobalLayerName)) {
            lIsValidOutsideID = true;
        }

        return lIsValidOutsideID;
    }

    //! This method indicates whether the target id pTargetID is a valid poi
    private Boolean isPoiID(final String pTargetID) {
        Boolean lIsValidPoiID = false;

        VgPOIDescriptor lPOIDescriptor = mPoiDao.get(pTargetID);
        if (lPOIDescriptor != null) {
            lIsValidPoiID = true;
        }

        return lIsValidPoiID;
    }

    //! This method posts an explore signal with the parameters stored in the component.
    //!
    //! \param pAnimated whether the explore should be animated
    //! \param pCameraContext the camera context to move to, or null to not move the camera
    private void postExploreNotification(boolean pAnimated, VMECameraContext pCameraContext) {
        VMESceneContext lFocusedSceneContext =
            new VMESceneContext(mFocusedBuildingID, mFocusedFloorID);
        VMEExploreSignal lExploreSignal = new VMEExploreSignal();
        lExploreSignal.mViewMode = mViewMode;
        lExploreSignal.mScene = lFocusedSceneContext;
        lExploreSignal.mAnimated = pAnimated;
        // The camera moves only when a camera context was produced, so scene update requests
        // always post with mMoveCamera false.
        lExploreSignal.mMoveCamera = false;
        lExploreSignal.mAnimationDuration = mAnimationDuration;
        lExploreSignal.mAnimationCallback = mAnimationCallback;
        if (pCameraContext != null) {
            lExploreSignal.mMoveCamera = true;
            lExploreSignal.mCameraContext = pCameraContext;
        }

        mStateMachine.sendBroadcast(lExploreSignal);
    }

    //! If the explore solver is ready to accept/interpret explore requests, this method will
    //! create a new default explore request if no other explore request has been previously queued
    //! (it is possible that a dataset selection has occurred AFTER another explore signal has been
    //! received).
    //!
    //! Additionally, any queued explore signals will be broadcast
    private void postInitialExploreRequestIfReady() {
        // This is called by each of the three readiness handlers. Once ready, every further
        // manipulator ready, surface stable or dataset selected signal finds the queue empty and
        // posts a new default request.
        if (isReadyToHandleExploreRequests()) {
            // A request received before readiness takes precedence, because the default request is
            // only added to an empty queue.
            createAndAddDefaultExploreRequestToQueueIfNecessary();
            postAndEmptyExploreRequestQueue();
        }
    }

    //! This method will add the incoming signal to the outstanding queue of explore request
    //! signals, if signal is different from null. Otherwise, it will clear the outstanding queue.
    private void queueExploreRequest(final VMEExploreRequestSignal pSignal) {
        // Null is the clear command, not a request.
        if (pSignal != null) {
            mExploreRequestFifoQueue.add(pSignal);
        } else {
            mExploreRequestFifoQueue.clear();
        }
    }

    //! This method will return a copy of pCameraUpdate with the following properties modified:
    //!
    //!        * Remove any targets which cannot be resolved into valid targets or valid positions
    //!        * Set to the manipulator max any NaN max altitude value, and clamp the others to it
    //!        * Set to the manipulator min any NaN min altitude value, and clamp the others to it
    //!
    //! \pre The given camera update must be valid before this method is called.
    //!
    //! \param pCameraUpdate the incoming camera update
    //! \return a sanitized version of the incoming camera update
    private CameraUpdate sanitizeCameraUpdate(final CameraUpdate pCameraUpdate) {
        CameraUpdate lCameraUpdate =
            new CameraUpdate.Builder().setTargets(sanitizeTargets(pCameraUpdate.getTargets()))
                                      .setViewMode(pCameraUpdate.getViewMode())
                                      .setHeading(pCameraUpdate.getHeading())
                                      .setMaxAltitude(
                                          sanitizeMaxAltitude(pCameraUpdate.getMaxAltitude()))
                                      .setMinAltitude(
                                          sanitizeMinAltitude(pCameraUpdate.getMinAltitude()))
                                      .setPaddingTop(pCameraUpdate.getPaddingTop())
                                      .setPaddingBottom(pCameraUpdate.getPaddingBottom())
                                      .setPaddingLeft(pCameraUpdate.getPaddingLeft())
                                      .setPaddingRight(pCameraUpdate.getPaddingRight()).build();

        return lCameraUpdate;
    }

    //! Given a max altitude, figure out the best max altitude to use. This clamps the value to
    //! the max altitude of the manipulator, which is also used when the value is NaN.
    //!
    //! \param pTargetMaxAltitude desired max altitude target
    //!
    //! \return the sanitized max altitude
    private double sanitizeMaxAltitude(double pTargetMaxAltitude) {
        // NaN is replaced by the manipulator max, and other values are clamped down to it. With a
        // max of 500, 800 gives 500 and 200 stays 200.
        double lSanitizedMaxAltitude = mManipulator.mMaxAltitude;
        if (!Double.isNaN(pTargetMaxAltitude)) {
            lSanitizedMaxAltitude = Math.min(pTargetMaxAltitude, lSanitizedMaxAltitude);
        }
        return lSanitizedMaxAltitude;
    }

    //! Given a min altitude, figure out the best min altitude to use. This clamps the value to
    //! the min altitude of the manipulator, which is also used when the value is NaN.
    //!
    //! \param pTargetMinAltitude desired min altitude target
    //!
    //! \return the sanitized min altitude
    private double sanitizeMinAltitude(double pTargetMinAltitude) {
        // With a manipulator min of 10, 5 gives 10 and 20 stays 20. Min and max are clamped
        // separately, so a requested min above the manipulator max is kept.
        double lSanitizedMinAltitude = mManipulator.mMinAltitude;
        if (!Double.isNaN(pTargetMinAltitude)) {
            lSanitizedMinAltitude = Math.max(pTargetMinAltitude, lSanitizedMinAltitude);
        }
        return lSanitizedMinAltitude;
    }

    //! This method is used to sanitize the input targets and remove any invalid targets.
    //! The sanitized input targets are returned in a new list
    //!
    //! \post The sanitized list of targets only contains known poi ids and valid positions.
    //!
    //! \param pTargets the targets to sanitize
    //! \return a copy of pTargets, containing the same targets, except invalid targets are
    //!   removed.
    private List<?> sanitizeTargets(final List<?> pTargets) {
        List<Object> lTargets = new ArrayList<Object>();

        // Order and duplicates are kept. Only String ids known to mPoiDao and positions accepted
        // by isPositionValid pass; any other target type is dropped.
        for (Object lTarget : pTargets) {
            Object lNewTarget = null;
            if (lTarget instanceof String) {
                String lPlaceID = (String) lTarget;
                if (mPoiDao.get(lPlaceID) != null) {
                    lNewTarget = lPlaceID;
                }
            } else if (lTarget instanceof VMEPosition) {
                VMEPosition lVMEPosition = (VMEPosition) lTarget;
                if (mPositionUtils.isPositionValid(lVMEPosition)) {
                    lNewTarget = lVMEPosition;
                }
            }
            if (lNewTarget != null) {
                lTargets.add(lNewTarget);
            }
        }
        return lTargets;
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    //! @return true if the component has received a dataset selection, a surface stable signal
    //! and a manipulator
    protected boolean isReadyToHandleExploreRequests() {
        // Only these three conditions gate requests. The daos, position utils, venue layout, app
        // params, camera and surface view are assumed to have arrived through their own signals
        // before the first request is interpreted.
        return mIsDatasetSelected && mIsSurfaceStable && mManipulator != null;
    }

    //! This method is responsible for broadcasting any currently queued explore signals, and then
    //! emptying the outstanding explore signal queue.
    protected void postAndEmptyExploreRequestQueue() {
        // Queued requests are broadcast again in arrival order, including the default request when
        // one was added.
        for (VMEExploreRequestSignal lExploreSignal : mExploreRequestFifoQueue) {
            mStateMachine.sendBroadcast(lExploreSignal);
        }
        // A null argument clears the queue. Clearing after the loop means every queued request is
        // posted exactly once.
        queueExploreRequest(null);
    }

}
