/*
 * Defines the contract for computing routes. A caller builds a RouteRequest (an origin plus
 * ordered destinations, each a VMEPosition or a string ID) and passes it to computeRoute with a
 * ComputeRouteCallback. The callback then receives either a failure reason or a RouteResult made
 * of Segments. RouteResult and Segment copy their input collections into their own lists, round
 * duration and length when they are built, and expose only read-only list views. Excluded
 * attributes and modalities adjust later computations.
 */
package com.renlevex.visiomoveessential.interfaces;

import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.math.VMEMath;
import com.renlevex.visiomoveessential.model.VMEPosition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public interface VMEComputeRouteInterface {
    public interface ComputeRouteCallback {
        /**
         * Notifies that route computation ended with failure
         */
        void computeRouteDidFail(VMEMapView mapView, RouteRequest request, String reason);

        /**
         * Notifies that route computation ended with success and provides the
         * result
         */
        boolean computeRouteDidFinish(VMEMapView mapView, RouteRequest request, RouteResult routeResult);
    }

    public enum ManeuverType {
        GO_STRAIGHT,
        TURN_GENTLE_RIGHT,
        TURN_GENTLE_LEFT,
        TURN_RIGHT,
        TURN_LEFT,
        TURN_SHARP_RIGHT,
        TURN_SHARP_LEFT,
        UTURN_RIGHT,
        UTURN_LEFT,
        START,
        END,
        GO_UP,
        GO_DOWN,
        CHANGE_MODALITY,
        CHANGE_LAYER,
        WAYPOINT,
    }

    public enum RouteDestinationsOrder {
        IN_ORDER,
        OPTIMAL,
        OPTIMAL_FINISH_ON_LAST,
        CLOSEST
    }

    public enum RouteRequestType {
        SHORTEST,
        FASTEST
    }

    public class RouteRequest {
        private Object mOrigin;
        private List<Object> mDestinations;
        private boolean mIsAccessible;
        private RouteDestinationsOrder mDestinationOrder;
        private RouteRequestType mRequestType;


        public RouteRequest() {
            // By default a request is FASTEST, visits the destinations IN_ORDER, and is not
            // accessible-only.
            this(RouteRequestType.FASTEST, RouteDestinationsOrder.IN_ORDER);
        }

        public RouteRequest(RouteRequestType requestType,
                            RouteDestinationsOrder destinationOrder) {
            this(requestType, destinationOrder, false);
        }

        public RouteRequest(RouteRequestType requestType, RouteDestinationsOrder destinationOrder, boolean isAccessible) {
            mIsAccessible = isAccessible;
            mDestinationOrder = destinationOrder;
            mRequestType = requestType;
            // Destinations start empty and the origin stays null until setOrigin is called.
            mDestinations = new LinkedList<Object>();
        }

        /**
         * Copy constructor
         */
        public RouteRequest(final RouteRequest copyRequest) {
            // The origin is copied by reference, so a VMEPosition origin is shared with the source
            // request. Each destination, by contrast, is rebuilt below.
            this( copyRequest.getRequestType(), copyRequest.getRouteDestinationOrder(), copyRequest.isAccessible());
            mOrigin = copyRequest.getOrigin();
            for (Object destination : copyRequest.getDestinations()) {
                // VMEPosition destinations get their own copies, so later edits to the copy's
                // positions leave the source request unchanged. Strings are immutable and are
                // shared. Any other destination type, which could have entered only through
                // addDestinations or replaceDestination, is left out of the copy.
                if (destination instanceof VMEPosition) {
                    mDestinations.add(new VMEPosition((VMEPosition) destination));
                } else if (destination instanceof String) {
                    mDestinations.add(destination);
                }
            }
        }

        public void addDestination(VMEPosition dest) {
            mDestinations.add(dest);
        }

        public void addDestination(String dest) {
            mDestinations.add(dest);
        }

        /**
         * No type check is made here, so elements that are neither VMEPosition nor String can
         * enter the list.
         */
        public void addDestinations(Collection<Object> dests) {
            mDestinations.addAll(dests);
        }

        public List<Object> getDestinations() {
            // This is a read-only view of the live list, so it reflects later add, remove and
            // replace calls. Calling add on the view itself throws UnsupportedOperationException.
            return Collections.unmodifiableList(mDestinations);
        }

        public Object getOrigin() {
            return mOrigin;
        }

        public RouteRequestType getRequestType() {
            return mRequestType;
        }

        public RouteDestinationsOrder getRouteDestinationOrder() {
            return mDestinationOrder;
        }

        public boolean isAccessible() {
            return mIsAccessible;
        }

        public void removeAllDestinations() {
            mDestinations.clear();
        }

        public void removeDestinationAtIndex(int index) {
            // This calls remove(int) by index, not remove(Object), and throws
            // IndexOutOfBoundsException when the index is outside 0..size-1.
            mDestinations.remove(index);
        }

        public void replaceDestination(int index, Object dest) {
            // Replaces an existing entry only. An index equal to size throws instead of appending.
            mDestinations.set(index, dest);
        }

        public void setAccessible(boolean accessible) {
            mIsAccessible = accessible;
        }

        public void setOrigin(VMEPosition origin) {
            mOrigin = origin;
        }

        public void setOrigin(String origin) {
            mOrigin = origin;
        }

        public void setRequestType(RouteRequestType requestType) {
            mRequestType = requestType;
        }

        public void setRouteDestinationOrder(RouteDestinationsOrder destinationOrder) {
            mDestinationOrder = destinationOrder;
        }
    }

    public class RouteResult {
        private double mDuration;
        private double mLength;
        private List<Segment> mSegments;
        private List<Object> mDestinations;

        public RouteResult(Collection<Object> destinations, double duration, double length,
                           Collection<Segment> segments) {
            // The destinations are copied element by element, so later changes to the caller's
            // collection do not reach this result. The elements themselves stay shared.
            mDestinations = new ArrayList<>();
            for (Object o: destinations) {
                mDestinations.add(o);
            }
            // Only the values returned by VMEMath.round (precision 0 for duration, 2 for length)
            // are stored, so the getters never return the raw inputs.
            mDuration = VMEMath.round(duration, 0);
            mLength = VMEMath.round(length, 2);
            mSegments = new ArrayList<Segment>();
            for (Segment segment: segments) {
                mSegments.add(segment);
            }
        }

        public RouteResult(Collection<Object> destinations, double duration, double length) {
            // A result built without segments holds an empty list, never null.
            this(destinations, duration, length, Collections.<Segment>emptyList());
        }

        public List<Object> getDestinations() {
            return Collections.unmodifiableList(mDestinations);
        }

        public double getDuration() {
            return mDuration;
        }

        public double getLength() {
            return mLength;
        }

        public List<Segment> getSegments() {
            return Collections.unmodifiableList(mSegments);
        }
    }

    public class Segment {
        private double mDuration;
        private double mLength;
        private ManeuverType mManeuverType;
        private List<VMEPosition> mPath;

        public Segment(ManeuverType maneuverType, double duration, double length,
                       Collection<VMEPosition> path) {
            // The path positions are copied into a private list. Duration and length are rounded
            // the same way as in RouteResult.
            mPath = new ArrayList<VMEPosition>();
            for (VMEPosition position: path) {
                mPath.add(position);
            }
            mDuration = VMEMath.round(duration, 0);
            mLength = VMEMath.round(length, 2);
            mManeuverType = maneuverType;
        }

        public double getDuration() {
            return mDuration;
        }

        public double getLength() {
            return mLength;
        }

        public ManeuverType getManeuverType() {
            return mManeuverType;
        }

        public List<VMEPosition> getPath() {
            return Collections.unmodifiableList(mPath);
        }
    }

    /**
     * Request a computation of route
     */
    void computeRoute(RouteRequest request, ComputeRouteCallback handler);

    /**
     * Provide the attributes use to route through the map
     *
     * @return List of attributes
     */
    List<String> getAttributes();

    /**
     * Provide the modalities use to route through the map
     *
     * @return List of modalities
     */
    List<String> getModalities();

    /**
     * Set the attributes to exclude for route computation
     */
    void setExcludedAttributes(List<String> excludedAttributes);

    /**
     * Set the modalities to exclude for route computation
     */
    void setExcludedModalities(List<String> excludedModalities);
}
