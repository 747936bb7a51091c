package com.renlevex.visiomoveessential.components;

import android.util.Log;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.libVisioMove.VgINavigationInstructionConstRefPtr;
import com.renlevex.libVisioMove.VgINavigationModule;
import com.renlevex.libVisioMove.VgINavigationRefPtr;
import com.renlevex.libVisioMove.VgINavigationRequestParameters;
import com.renlevex.libVisioMove.VgIRouteRefPtr;
import com.renlevex.libVisioMove.VgIRouteRequestParameters;
import com.renlevex.libVisioMove.VgIRoutingModule;
import com.renlevex.libVisioMove.VgIRoutingNodeOption;
import com.renlevex.libVisioMove.VgIRoutingNodeParameters;
import com.renlevex.libVisioMove.VgIRoutingNodeRefPtr;
import com.renlevex.libVisioMove.VgIRoutingNodeRefPtrVector;
import com.renlevex.libVisioMove.VgIRoutingSolver;
import com.renlevex.libVisioMove.VgIntVector;
import com.renlevex.libVisioMove.VgNavigationAlgorithm;
import com.renlevex.libVisioMove.VgPOIDescriptor;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgStringVector;
import com.renlevex.visiomoveessential.interfaces.VMEComputeRouteInterface;
import com.renlevex.visiomoveessential.model.VMEAppParams;
import com.renlevex.visiomoveessential.model.VMEPlace;
import com.renlevex.visiomoveessential.model.VMEPlaceDynamic;
import com.renlevex.visiomoveessential.model.VMEPosition;
import com.renlevex.visiomoveessential.model.VMESceneContext;
import com.renlevex.visiomoveessential.model.VMEVenueLayout;
import com.renlevex.visiomoveessential.signals.VMEComputeRouteFinishSignal;
import com.renlevex.visiomoveessential.signals.VMEComputeRouteRequestSignal;
import com.renlevex.visiomoveessential.signals.VMEMapLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEParametersLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEPlaceDataLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEPositionUtilsReadySignal;
import com.renlevex.visiomoveessential.utils.VMENavigationUtils;
import com.renlevex.visiomoveessential.utils.VMEPlaceDao;
import com.renlevex.visiomoveessential.utils.VMEPoiDao;
import com.renlevex.visiomoveessential.utils.VMEPositionUtils;
import com.renlevex.visiomoveessential.utils.VMERoutingUtils;
import com.renlevex.visiomoveessential.views.VMESurfaceView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A {@link com.renlevex.abaf.api.Component component} to solve
 * routing requests, that is to say to compute a route according to a
 * {@link com.renlevex.visiomoveessential.interfaces.VMEComputeRouteInterface.RouteRequest request} .
 * <p>Once it has the routing module and necessary parameters, the VMERouteComputer is ready to go and wait
 * for a {@link com.renlevex.visiomoveessential.interfaces.VMEComputeRouteInterface.RouteRequest request}
 * , computes the {@link com.renlevex.libVisioMove.VgIRoute routing path} and its
 * {@link com.renlevex.libVisioMove.VgINavigation navigation instructions}, collects all the
 * results to return a {@link com.renlevex.visiomoveessential.interfaces.VMEComputeRouteInterface.RouteResult result}
 * and finally return its through broadcasting the appropriate {@link VMEComputeRouteFinishSignal signal}.
 */
@Component
public class VMERouteComputer extends VgAfComponent {
    /**
     * Used to help on debug and/or log
     */
    private static final String TAG = "VisioMoveEssential";

    public VMERouteComputer( VgAfStateMachine stateMachine, JSONObject configurationObject) throws JSONException {
        super(stateMachine, configurationObject);
    }

    /**
     * Place DAO of all places
     */
    private VMEPlaceDao mPlaceDao;
    /**
     * POI DAO of all POIs
     */
    private VMEPoiDao mPoiDao;
    /**
     * A position utilities object to easily convert all positions into VisioMove related objects
     */
    private com.renlevex.visiomoveessential.utils.VMEPositionUtils mPositionUtils;
    /**
     * A boolean telling whether routing is available or not
     */
    private boolean mRoutingAvailable;
    /**
     * The routing module loaded during map loading
     */
    private VgIRoutingModule mVgRoutingModule;
    /**
     * The surface view of your application
     */
    private VMESurfaceView mVgSurfaceView;
    /**
     * The routing solver loaded thanks to the routing module
     */
    private VgIRoutingSolver mRoutingSolver;
    /**
     * VisioMoveEssential application parameters loaded thanks to the appropriate assets
     */
    private VMEAppParams mAppParams;
    /**
     * VisioMoveEssential venue configuration loaded thanks to the venue configuration data source
     */
    private VMEVenueLayout mVenueLayout;
    /**
     * VgINavigation module used to compute natural language instructions between 2 geo-positions of a route.
     */
    private VgINavigationModule mVgNavigationModule;
    /**
     * Modalities excluded by the route computer.
     */
    private List<String> mExcludedModalities = new ArrayList<>();
    /**
     * Attributes excluded by the route computer.
     */
    private List<String> mExcludedAttributes = new ArrayList<>();

    /**
     * Returns all the attribute names of the routing module
     *
     * @return list of all the route solver attributes
     */
    public List<String> getAttributes() {
        List<String> attributes = new ArrayList<>();
        VgStringVector vector = new VgStringVector();
        // Requires a map loaded signal that carried a routing module. The native string vector is
        // copied into a Java list.
        mVgRoutingModule.getAllAttributeNames( vector);

        for (int i = 0; i < vector.size(); i++) {
            attributes.add( vector.get( i));
        }
        return attributes;
    }

    /**
     * Returns all the modality names of the routing module
     *
     * @return list of all the route solver modalities
     */
    public List<String> getModalities() {
        List<String> modalities = new ArrayList<>();
        VgStringVector vector = new VgStringVector();
        mVgRoutingModule.getAllModalityNames( vector);

        for (int i = 0; i < vector.size(); i++) {
            modalities.add( vector.get( i));
        }
        return modalities;
    }

    /**
     * A method to check if you can get a routing node corresponding to a place id
     *
     * @param placeID place id for routing node
     * @return true if place is routable false otherwise
     */
    private boolean routablePlace( String placeID) {
        VMEPlace place = mPlaceDao.get( placeID);
        // The routing-node lookup is attempted only for places known to the place DAO.
        VgIRoutingNodeRefPtr node = (place != null) ? routingNode( placeID, true) : null;
        return (node != null) && (node.isValid());
    }

    /**
     * A method to check if you can get a routing node corresponding to a position
     *
     * @param position The position to compute routing node with
     * @return whether the position has a valid corresponding routing node
     */
    private boolean routablePosition( VMEPosition position) {
        VgIRoutingNodeRefPtr node = routingNode( position, true);
        return (node != null) && (node.isValid());
    }

    /**
     * Returns a node for the given position
     *
     * @param position a geo-position {@link VMEPosition position VMEPosition}
     * @param onEdge   whether the node is looked up on an edge or on any node
     * @return The {@link VgIRoutingNodeRefPtr routing node}
     */
    private VgIRoutingNodeRefPtr routingNode( VMEPosition position, boolean onEdge) {
        if (mRoutingSolver != null) {
            VgIRoutingNodeParameters parameters = new VgIRoutingNodeParameters();
            // A scene with no layer in the venue layout yields null, as does a missing solver. The
            // routing node is then unavailable.
            String layerName = mVenueLayout.getLayerName( position.getScene());
            if( layerName != null) {
                parameters.setMLayerName( layerName);
                parameters.setMOption( (onEdge ? VgIRoutingNodeOption.eRoutingNodeOptionsOnEdge : VgIRoutingNodeOption.eRoutingNodeOptionsAnyNode));
                // VgPosition takes longitude as x and latitude as y, with altitude fixed at 0.
                VgPosition vgPosition = new VgPosition( position.getLongitude(), position.getLatitude(), 0);
                return mRoutingSolver.getRoutingNode( vgPosition, parameters);
            }
        }

        return null;
    }


    /**
     * Method wrapper to generalize routing node getter for strings or {@link VMEPosition positions}.
     * Simply calls the corresponding method for strings or positions
     *
     * @param data       the data to get a node for
     * @param onLocation whether the node is looked up on an edge or on any node
     * @return routing node pointer to corresponding data
     */
    private VgIRoutingNodeRefPtr routingNode( Object data, boolean onLocation) {
        // Only String place IDs and VMEPosition values are handled. Any other type gives null.
        return
                (data instanceof String) ? routingNode( (String) data, onLocation) :
                        ((data instanceof VMEPosition) ? routingNode( (VMEPosition) data, onLocation) : null);
    }

    /**
     * Returns the routing node of a place, falling back to the node at the place position
     *
     * @param placeID    place ID of the route destination
     * @param onLocation whether the fallback node is looked up on an edge or on any node
     * @return an appropriate {@link VgIRoutingNodeRefPtr} routing node pointer
     */
    private VgIRoutingNodeRefPtr routingNode( String placeID, boolean onLocation) {
        if (mRoutingSolver != null) {
            // retrieve routing node
            VgIRoutingNodeRefPtr node = mRoutingSolver.getRoutingNode( placeID);
            // if not available then use place position
            if( (node == null) || (!node.isValid()))
            {
                // retrieve place
                VMEPlace place = mPlaceDao.get( placeID);
                return routingNode( getPositionForPlace( place), onLocation);
            }
            else
                return node;
        } else
            return null;
    }


    /**
     * Returns the position of the place
     *
     * @param obj a place object, either a {@link VMEPlaceDynamic} or a {@link VMEPlace place} instance
     * @return The position for the {@link VMEPlace place} instance
     */
    VMEPosition getPositionForPlace( Object obj) {
        VMEPosition position = null;

        // get position of place (place or placeDynamic)
        if (obj instanceof VMEPlaceDynamic)
            position = ((VMEPlaceDynamic) obj).getPosition();
        else if (obj instanceof VMEPlace)
        {
            // Use the POI position of the place
            VMEPlace place = (VMEPlace) obj;
            VgPOIDescriptor poi = mPoiDao.get( place.getID());
            if( poi != null) {
                VMESceneContext sceneContext = mVenueLayout.getSceneForLayerName(poi.getMLayerName());
                VgPosition wgs84 = mPositionUtils.geoConvertToWGS84(poi.getMCenter());
                // The VMEPosition constructor takes latitude before longitude, which is the
                // reverse of VgPosition. Altitude is 0, and the scene comes from the POI's layer.
                position =
                        new VMEPosition(
                                wgs84.getMYOrLatitude(),
                                wgs84.getMXOrLongitude(),
                                0.0,
                                sceneContext);
            }
        }
        return position;
    }

    /**
     * Returns whether you can compute a route for the given data.
     *
     * @param obj the data to test
     * @return whether the data is routable or not
     */
    public boolean routable( Object obj) {
        // turn according to data type
        return
                (obj instanceof String) ? routablePlace( (String) obj) :
                        ((obj instanceof VMEPosition) ? routablePosition( (VMEPosition) obj) : false);
    }


    /**
     * Excludes the list of attributes of the route computation.
     *
     * @param excludedAttributes The list of excluded attributes or null to reset the list
     */
    public void setExcludedAttributes( List<String> excludedAttributes) {
        // The list is cleared and refilled rather than aliased, so later changes to the caller's
        // list have no effect here. Passing null leaves it empty.
        synchronized (mExcludedAttributes) {
            mExcludedAttributes.clear();
            if( excludedAttributes != null)
                mExcludedAttributes.addAll( excludedAttributes);
        }

    }

    /**
     * Excludes the list of modalities of the route computation.
     *
     * @param excludedModalities The list of excluded modalities or null to reset the list
     */
    public void setExcludedModalities( List<String> excludedModalities) {
        synchronized (mExcludedModalities) {
            mExcludedModalities.clear();
            if( excludedModalities != null)
                mExcludedModalities.addAll( excludedModalities);
        }
    }

    /**
     * A SignalHandler class to retrieve position utilities once they're ready
     */
    @SignalHandler(signal = VMEPositionUtilsReadySignal.class)
    public class PositionUtilsReadyHandler extends VgAfSignalHandler<VMEPositionUtilsReadySignal> {
        @Override
        public void handleSignal( VMEPositionUtilsReadySignal signal) {
            // Position utilities are needed to convert POI centers and instruction points.
            mPositionUtils = signal.mPositionUtils;
        }
    }

    /**
     * A SignalHandler class to catch place data loaded signals
     */
    @SignalHandler(signal = VMEPlaceDataLoadedSignal.class)
    public class PlaceDataLoadedHandler extends VgAfSignalHandler<VMEPlaceDataLoadedSignal> {
        @Override
        public void handleSignal( VMEPlaceDataLoadedSignal signal) {
            mPlaceDao = signal.mPlaceDao;
            mPoiDao = signal.mPoiDao;
        }
    }


    /**
     * A SignalHandler class to catch map loaded signals and thus get {@link #mVgRoutingModule routing}
     * and {@link #mVgNavigationModule navigation} modules. Routing and navigation modules are
     * then ready to be used.
     */
    @SignalHandler(signal = VMEMapLoadedSignal.class)
    public class MapLoadedHandler extends VgAfSignalHandler<VMEMapLoadedSignal> {
        @Override
        public void handleSignal( VMEMapLoadedSignal signal) {
            // The surface view is stored for ComputeRouteRequestHandler, which queues computations
            // on it.
            mVgSurfaceView = signal.mVgSurfaceView;
            mVgRoutingModule = signal.mVgRoutingModule;
            // default init
            mRoutingAvailable = false;
            if (mVgRoutingModule != null) {
                mRoutingSolver = mVgRoutingModule.getRoutingSolver();
                if (mRoutingSolver != null) {
                    mRoutingAvailable = true;
                }
            }
            mVgNavigationModule = signal.mVgNavigationModule;
        }
    }

    /**
     * A SignalHandler class to catch route request signals and trigger the computation of all the results
     */
    @SignalHandler(signal = VMEComputeRouteRequestSignal.class)
    public class ComputeRouteRequestHandler extends VgAfSignalHandler<VMEComputeRouteRequestSignal> {
        @Override
        public void handleSignal( VMEComputeRouteRequestSignal signal) {
            // This flag is true only after a map loaded signal that carried a routing module with
            // a solver. Failing here still sends a finish signal, so every request gets an answer,
            // either here or from requestRoute.
            if (!mRoutingAvailable) {
                Log.w( TAG, "Routing not available");
                mStateMachine.sendBroadcast( new VMEComputeRouteFinishSignal(
                        signal.mReceiverID,
                        signal.mRouteRequest,
                        signal.mCallback,
                        "Route failed: Routing module not available."));
                return;
            }

            // prepares routing request execution on rendering thread
            RouteComputerThreadGL routeComputer =
                    new RouteComputerThreadGL( signal.mReceiverID, signal.mRouteRequest, signal.mCallback);
            // The route is computed later on the surface view's rendering thread. This handler
            // returns immediately, and the outcome arrives only through
            // VMEComputeRouteFinishSignal.
            mVgSurfaceView.queueEvent( routeComputer);
        }
    }

    /**
     * A SignalHandler class to catch parameters loaded signals
     */
    @SignalHandler(signal = VMEParametersLoadedSignal.class)
    public class ParametersLoadedHandler extends VgAfSignalHandler<VMEParametersLoadedSignal> {
        @Override
        public void handleSignal( VMEParametersLoadedSignal signal) {
            // mAppParams supplies the accessible-route exclusions, and mVenueLayout maps scenes to
            // routing layers and back.
            mAppParams = signal.mAppParams;
            mVenueLayout = signal.mVenueLayout;
        }
    }


    /**
     * Runnable in charge of storing a route computation instance and of solving the routing
     * request on the rendering thread
     */
    protected class RouteComputerThreadGL implements Runnable {

        /**
         * ID of the request receiver
         */
        private UUID mRequestID;
        /**
         * Routing request received to handle
         */
        private VMEComputeRouteInterface.RouteRequest mRouteRequest;
        private VMEComputeRouteInterface.RouteRequest mCorrectedRouteRequest;
        /**
         * Route computed from #mRouteRequest
         */
        private VgIRouteRefPtr mVgRoute = VgIRouteRefPtr.getNull();

        private VgINavigationRefPtr mVgNavigation = VgINavigationRefPtr.getNull();

        /**
         * Callback called at the end of computation
         */
        private VMEComputeRouteInterface.ComputeRouteCallback mCallback;

        /**
         * Constructs an instance responsible of solving the routing request
         * received here
         *
         * @param requestID    the receiver ID for the request
         * @param routeRequest the routing request to handle
         * @param callback     the callback called at the end of the computation
         *                     {@link #mCallback}
         */
        RouteComputerThreadGL( UUID requestID,
                               VMEComputeRouteInterface.RouteRequest routeRequest,
                               VMEComputeRouteInterface.ComputeRouteCallback callback) {
            mRequestID = requestID;
            mRouteRequest = new VMEComputeRouteInterface.RouteRequest( routeRequest);
            // These are two separate instances. The corrected request is rewritten in requestRoute
            // and notifyRouteComputed, while mRouteRequest is what the finish signals report as
            // the request received.
            mCorrectedRouteRequest = new VMEComputeRouteInterface.RouteRequest( mRouteRequest);
            mCallback = callback;
        }

        /**
         * Computes the navigation instructions of the computed route into #mVgNavigation.
         */
        private void computeNavigation ()
        {
            // request navigation object
            VgINavigationRequestParameters vgINavigationRequestParams
                    = new VgINavigationRequestParameters( mVgRoute);
            vgINavigationRequestParams.setMMergeFloorChangeInstructions( true);
            vgINavigationRequestParams.setMFirstNodeAsIntersection( true);
            vgINavigationRequestParams.setMAlgorithm( VgNavigationAlgorithm.eNavigationAlgorithmAuto);
            // Without both modules, mVgNavigation stays a null reference and the result carries no
            // segments.
            if ((mVgRoutingModule != null) && ((mVgNavigationModule != null))) {
                mVgNavigation = mVgNavigationModule.computeNavigationDirect( vgINavigationRequestParams);
                if( mVgNavigation != null)
                    mVgNavigation.isValid();
            }
        }

        /**
         * Method called once the response is computed
         *
         * @param vgRouteResult the computed routing result (valid or not with success or not with failure)
         */
        private void notifyRouteComputed( VgIRouteRefPtr vgRouteResult) {
            // if response valid then post success, post fail otherwise
            if ((vgRouteResult != null) && (vgRouteResult.isValid())) {
                // replace new result in base result
                mVgRoute.set( vgRouteResult.get());
                // For IN_ORDER, the corrected request keeps the filtered order already set in
                // requestRoute.
                if (mCorrectedRouteRequest.getRouteDestinationOrder() != VMEComputeRouteInterface.RouteDestinationsOrder.IN_ORDER) {
                    // If the destinations order is not preserved, then we need to retrieve the destinations placeIDs
                    // in the order computed by the route.
                    VgIntVector waypointIndices = vgRouteResult.getDestinationIndices();
                    List<Object> filteredDestinations = new ArrayList<>( mCorrectedRouteRequest.getDestinations());
                    List<Object> reorderedDestinations = new LinkedList<>();
                    for (int i = 0; i < waypointIndices.size(); i++) {
                        // Each index returned by the route is looked up in the filtered
                        // destination list. For example, indices [2, 0, 1] over destinations A, B,
                        // C give C, A, B.
                        reorderedDestinations.add( filteredDestinations.get( (int) waypointIndices.get( i)));
                    }
                    mCorrectedRouteRequest.removeAllDestinations();
                    mCorrectedRouteRequest.addDestinations( reorderedDestinations);
                }

                postComputeRouteFinishWithSuccess();
            } else {
                // On failure, any route stored earlier in this runnable is cleared before the
                // error is posted.
                if ((mVgRoute != null) && (mVgRoute.isValid()))
                    mVgRoute.set(null);
                postComputeRouteFinishWithError( "Route failed: Route not available");
            }
        }

        private void postComputeRouteFinishWithError( String errorMessage) {
            mStateMachine.sendBroadcast( new VMEComputeRouteFinishSignal(
                    mRequestID,
                    mRouteRequest,
                    mCallback,
                    errorMessage));
        }

        private void postComputeRouteFinishWithSuccess() {
            // Navigation is built from mVgRoute, so it can only run after a valid route has been
            // stored.
            computeNavigation();

            // Compute the segments of the navigation instructions.
            List<VMEComputeRouteInterface.Segment> segments = new LinkedList<>();
            if (( mVgNavigation != null) && (mVgNavigation.isValid()))
            {
                // Each valid instruction yields one segment and invalid ones are skipped, so the
                // segment count can be lower than the instruction count.
                for(
                        long instructionNumber = 0;
                        instructionNumber < mVgNavigation.getNumInstructions();
                        instructionNumber++) {

                    VgINavigationInstructionConstRefPtr instruction = mVgNavigation.getInstruction(
                                    instructionNumber);
                    if ( ((instruction != null) && (instruction.isValid()))) {
                        // Get Instruction positions
                        List<VMEPosition> instructionPoints = new ArrayList<>();
                        for ( int i=0;i<instruction.getInstructionPositions().size();i++){
                            VgPosition position = instruction.getInstructionPositions().get(i);
                            // Instruction points are converted using the instruction's own layer.
                            VMEPosition geoPosition = mPositionUtils.convertVgPosition(position,instruction.getLayer());
                            instructionPoints.add( geoPosition);
                        }

                        // Get Instruction Maneuver type
                        int correctedDirection = VMENavigationUtils.correctManeuverType( mVgNavigation, (int)instructionNumber);
                        VMEComputeRouteInterface.ManeuverType maneuver = VMENavigationUtils.getManeuverTypeForManeuverType( correctedDirection);

                        // Add segment to the list
                        segments.add( new VMEComputeRouteInterface.Segment(
                                maneuver,
                                instruction.getDuration(),
                                instruction.getLength(),
                                instructionPoints));
                    }
                }

            }

            // Create the route result.
            VMEComputeRouteInterface.RouteResult routeResult = new VMEComputeRouteInterface.RouteResult(
                    mCorrectedRouteRequest.getDestinations(),
                    mVgRoute.getDuration(),
                    mVgRoute.getLength(),
                    segments);

            // Send a "route finished" signal
            mStateMachine.sendBroadcast( new VMEComputeRouteFinishSignal(
                            mRequestID,
                            mRouteRequest,
                            mCorrectedRouteRequest,
                            routeResult,
                            new VgIRouteRefPtr( mVgRoute),
                            new VgINavigationRefPtr( mVgNavigation),
                            mCallback));
        }


        /**
         * Requests for the computation of the route
         */
        private void requestRoute() {
            String errorMsg;

            // The solver is checked again here because this code runs on the rendering thread,
            // after the handler.
            if( mRoutingSolver != null) {
                VgIRouteRequestParameters vgIRouteRequestParameters = new VgIRouteRequestParameters();
                // compute origin and retrieve first corresponding route

                if (routable( mRouteRequest.getOrigin())) {
                    // The origin is checked and fetched with the on-edge lookup. This is the same
                    // lookup routable() performs.
                    vgIRouteRequestParameters.setMOrigin( routingNode( mRouteRequest.getOrigin(), true));

                    VgIRoutingNodeRefPtrVector destinations = new VgIRoutingNodeRefPtrVector();
                    List<Object> correctedDestinations = new LinkedList<>();
                    for (int i = 0; i < mRouteRequest.getDestinations().size(); i++) {
                        Object destination = mRouteRequest.getDestinations().get( i);
                        if (routable( destination)) {
                            // The on-edge lookup applies only to the last destination, and only
                            // when the order is not OPTIMAL. Every other destination accepts any
                            // node. The test compares by reference, so an object that also appears
                            // earlier in the list gets the on-edge lookup there too.
                            destinations.add( routingNode( destination,
                                    (destination == mRouteRequest.getDestinations().get( mRouteRequest.getDestinations().size() - 1) &&
                                    (mRouteRequest.getRouteDestinationOrder() != VMEComputeRouteInterface.RouteDestinationsOrder.OPTIMAL))));
                            // Unroutable destinations are dropped without notice. The kept ones
                            // stay in their original order, and this list grows in step with the
                            // node vector, so index i in one matches index i in the other.
                            correctedDestinations.add( destination);
                        }
                    }
                    mCorrectedRouteRequest.removeAllDestinations();
                    mCorrectedRouteRequest.addDestinations( correctedDestinations);

                    // When every destination was dropped, the solver is not called. The corrected
                    // request has already been emptied and an error is posted.
                    if (correctedDestinations.size() > 0) {
                        vgIRouteRequestParameters.setMDestinations( destinations);
                        vgIRouteRequestParameters.setMDestinationsOrder(
                                VMERoutingUtils.getRouteDestinationOrder(mRouteRequest.getRouteDestinationOrder()));
                        vgIRouteRequestParameters.setMRequestType(
                                VMERoutingUtils.getRouteRequestType(mRouteRequest.getRequestType()));

                        // Accessible requests add the exclusions from the app parameters. These
                        // come on top of the component-level exclusions, and both apply to the
                        // same request.
                        if (mRouteRequest.isAccessible()) {
                            for (String excludedAttribute
                                    : mAppParams.mRoutingParams.mAccessibleRouteAttributes) {
                                vgIRouteRequestParameters.getMExcludedAttributes().insert( excludedAttribute);
                            }
                            for (String disabledModality
                                    : mAppParams.mRoutingParams.mAccessibleRouteModalities) {
                                vgIRouteRequestParameters.getMExcludedModalities().insert( disabledModality);
                            }
                        }

                        // The exclusion lists are read here, when the request runs on the
                        // rendering thread. A change made after queuing but before running still
                        // affects the request.
                        synchronized (mExcludedAttributes) {
                            for (String excludedAttribute : mExcludedAttributes) {
                                vgIRouteRequestParameters.getMExcludedAttributes().insert( excludedAttribute);
                            }
                        }

                        synchronized (mExcludedModalities) {
                            for (String disabledModality : mExcludedModalities) {
                                vgIRouteRequestParameters.getMExcludedModalities().insert( disabledModality);
                            }
                        }

                        VgIRouteRefPtr vgRouteResult = mRoutingSolver.computeRouteDirect( vgIRouteRequestParameters);

                        // Clears the node references held by the request parameters once the
                        // solver has returned.
                        vgIRouteRequestParameters.getMOrigin().set( null);
                        for (int i = 0; i < vgIRouteRequestParameters.getMDestinations().size(); i++)
                            vgIRouteRequestParameters.getMDestinations().get( i).set( null);

                        notifyRouteComputed( vgRouteResult);
                        return;
                    } else {
                        errorMsg = "Route failed: No valid destinations";
                    }
                } else {
                    // The origin's string form is embedded in the message.
                    errorMsg = "Route failed: Origin not valid \"" + mRouteRequest.getOrigin() + "\"";
                }
            } else {
                errorMsg = "Route failed: Routing module not available.";
            }

            postComputeRouteFinishWithError( errorMsg);
        }

        /**
         * Runs the route request on the rendering thread.
         */
        @Override
        public void run() {
            requestRoute();
        }
    }
}
