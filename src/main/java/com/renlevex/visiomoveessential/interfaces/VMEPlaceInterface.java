package com.renlevex.visiomoveessential.interfaces;

import android.net.Uri;

import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.model.VMECategory;
import com.renlevex.visiomoveessential.model.VMEPlace;
import com.renlevex.visiomoveessential.model.VMEPosition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * A place is an icon displayed in the Map View. This interface allows various methods to query and edit Places
 */
public interface VMEPlaceInterface {

    public enum VMEPlaceAltitudeMode {
        /**
         * Altitude is defined relative to the target altitude
         */
        RELATIVE,
        /**
         * Altitude is defined relative to sea level
         */
        ABSOLUTE
    }

    /**
     * Selects which point of the icon is pinned to the place position.
     */
    public enum VMEPlaceAnchorMode {
        TOP_LEFT,
        TOP_CENTER,
        TOP_RIGHT,
        CENTER_LEFT,
        CENTER,
        CENTER_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_CENTER,
        BOTTOM_RIGHT
    }

    public enum VMEPlaceDisplayMode {
        /**
         * Place is flat on the ground and hidden by foreground building
         */
        INLAY,
        /**
         * Place is floating on the ground and always displayed on top
         */
        OVERLAY
    }

    /**
     * The orientation kind is encoded by the subclass, so callers tell them apart with instanceof.
     * Only the fixed kind carries a heading.
     */
    public static class VMEPlaceOrientation {
        /**
         * Creates an orientation fixed on the specified heading
         *
         * @param heading Heading from the north in degrees
         * @return A fixed orientation
         */
        public static VMEPlaceOrientation newPlaceOrientationFixed(float heading) {
            // The heading is stored as given; nothing here wraps it into 0 to 360.
            return new VMEPlaceOrientationFixed(heading);
        }

        /**
         * Creates an orientation flat on the ground
         *
         * @return An orientation flat
         */
        public static VMEPlaceOrientation newPlaceOrientationFlat() {
            return new VMEPlaceOrientationFlat();
        }

        /**
         * Creates an orientation always facing the user
         *
         * @return A facing orientation
         */
        public static VMEPlaceOrientation newPlaceOrientationFacing() {
            return new VMEPlaceOrientationFacing();
        }

        /**
         * Package-private constructors, so outside this package instances come only from the three
         * factory methods and no other orientation kind can be created.
         */
        VMEPlaceOrientation() {

        }

        public static class VMEPlaceOrientationFlat extends VMEPlaceOrientation {
            VMEPlaceOrientationFlat() {
            }
        }

        public static class VMEPlaceOrientationFacing extends VMEPlaceOrientation {
            VMEPlaceOrientationFacing() {
            }
        }

        public static class VMEPlaceOrientationFixed extends VMEPlaceOrientation {
            /**
             * Public and mutable, so changing it after handing over the orientation changes it for
             * every holder of the same object.
             */
            public float mHeading;

            VMEPlaceOrientationFixed(float aHeading) {
                mHeading = aHeading;
            }
        }
    }

    /**
     * Size of a place icon: a scale factor and a constant size distance
     *
     * @see VMEPlaceInterface#setPlaceSize(String, VMEPlaceSize, boolean)
     */
    public static class VMEPlaceSize {
        /**
         * Public mutable fields with no range checks: a zero or negative scale is accepted here.
         */
        public float mScale;
        public float mConstantSizeDistance;

        public VMEPlaceSize(float scale) {
            mScale = scale;
            // The single-argument form fixes the constant size distance at 0.
            mConstantSizeDistance = 0.0f;
        }

        public VMEPlaceSize(float scale, float constantSizeDistance) {
            mScale = scale;
            mConstantSizeDistance = constantSizeDistance;
        }
    }

    /**
     * This class defines the visibility ramp of a place. A visibility ramp is made of 4 distances:
     * start visible, fully visible, start invisible and fully invisible.
     * The default ramp distance is :
     * <ul>
     * <li>distance 1 = 2
     * <li>distance 2 = 5
     * <li>distance 3 = 3000
     * <li>distance 4 = 5000
     * </ul>
     */
    public static class VMEPlaceVisibilityRamp {

        /**
         * Defaults match the class doc and ascend: 2, 5, 3000, 5000. Visibility rises from the
         * first distance to the second and falls from the third to the fourth.
         */
        private double mStartVisible = 2.0;
        private double mFullyVisible = 5.0;
        private double mStartInvisible = 3000.0;
        private double mFullyInvisible = 5000.0;

        /**
         * Default ramp
         */
        public VMEPlaceVisibilityRamp() {
        }

        /**
         * Build the visibility ramp from its 4 distances
         */
        VMEPlaceVisibilityRamp(double aStartVisible, double aFullyVisible,
                               double aStartInvisible, double aFullyInvisible) {
            // Package-private, so outside this package a ramp is built from the default
            // constructor and the setters. Nothing checks that the four distances stay ascending.
            mStartVisible = aStartVisible;
            mFullyVisible = aFullyVisible;
            mStartInvisible = aStartInvisible;
            mFullyInvisible = aFullyInvisible;
        }

        public double getFullyInvisible() {
            return mFullyInvisible;
        }

        public double getFullyVisible() {
            return mFullyVisible;
        }

        public double getStartInvisible() {
            return mStartInvisible;
        }

        public double getStartVisible() {
            return mStartVisible;
        }

        /**
         * The setters neither validate nor reorder. For example, setting full invisibility to 1000
         * with the defaults leaves it below the start of invisibility at 3000.
         */
        public void setFullyInvisible(double aFullyInvisible) {
            mFullyInvisible = aFullyInvisible;
        }

        public void setFullyVisible(double aFullyVisible) {
            mFullyVisible = aFullyVisible;
        }

        public void setStartInvisible(double aStartInvisible) {
            mStartInvisible = aStartInvisible;
        }

        public void setStartVisible(double aStartVisible) {
            mStartVisible = aStartVisible;
        }

    }

    /**
     * This class groups Places' filter options for the
     * {@link VMEPlaceInterface#queryPlaces(VMEPlaceFilter, VMEPlaceFilterCallback)} method.
     * <p>
     * A filter is a center around which the filter is applied, either a Position or a Place. The
     * default radius is infinite, default restrictToTargetLayer is true
     * </p>
     */
    public class VMEPlaceFilter {
        /**
         * Either a VMEPosition or a String, set only through the two constructors. It is null only
         * if null is passed in.
         */
        private Object target;
        /**
         * Positive infinity means no distance limit by default.
         */
        private Double radius = Double.POSITIVE_INFINITY;
        /**
         * Boxed types, so setRadius(null) and setRestrictToTargetLayer(null) are accepted and
         * stored as null.
         */
        private Boolean restrictToTargetLayer = true;
        private List<String> restrictToPlaceIDs;

        public VMEPlaceFilter(VMEPosition target) {
            // Starts as an empty list, so the getter returns a list unless a setter later stores
            // null.
            restrictToPlaceIDs = new ArrayList<String>();
            this.target = target;
        }

        public VMEPlaceFilter(String target) {
            restrictToPlaceIDs = new ArrayList<String>();
            this.target = target;
        }

        public Double getRadius() {
            return radius;
        }

        public List<String> getRestrictToPlaceIDs() {
            // Returns the live list, so adding IDs to it changes this filter directly.
            return restrictToPlaceIDs;
        }

        public Boolean getRestrictToTargetLayer() {
            return restrictToTargetLayer;
        }

        public Object getTarget() {
            return target;
        }

        public void setRadius(Double radius) {
            this.radius = radius;
        }

        public void setRestrictToPlaceIDs(List<String> restrictToPlaceIDs) {
            // Stores the caller's list itself, not a copy, so later changes to that list show up
            // in the filter.
            this.restrictToPlaceIDs = restrictToPlaceIDs;
        }

        public void setRestrictToTargetLayer(Boolean restrictToTargetLayer) {
            this.restrictToTargetLayer = restrictToTargetLayer;
        }

    }

    /**
     * Listener for place query callback
     */
    public interface VMEPlaceFilterCallback {
        /**
         * Notifies completion of the place query with a set of routes (distance, duration, etc)
         *
         * @param mapView       Queried MapView
         * @param filter        Filter passed to
         *                      {@link VMEPlaceInterface#queryPlaces(VMEPlaceFilter, VMEPlaceFilterCallback) query
         *                      places}
         * @param computedData Computed places resulting routes, array of {@link VMEComputeRouteInterface.RouteResult}
         */
        public void placeFilterDidFinish(VMEMapView mapView, VMEPlaceFilter filter,
                                         List<VMEComputeRouteInterface.RouteResult> computedData);
    }

    /**
     * Add a place with default size, anchor mode, altitude mode, display mode, orientation mode and
     * visibility ramp.
     *
     * @param placeName Name of the place
     * @param imageUri  Uri of the image displayed by place
     * @param userData  User data associated with the place
     * @param position  Initial position of the place
     * @return <code>true</code> if successfully added, <code>false</code> otherwise
     * @see #addPlace(String, Uri, JSONObject, VMEPosition, VMEPlaceSize, VMEPlaceAnchorMode, VMEPlaceAltitudeMode,
     * VMEPlaceDisplayMode, VMEPlaceOrientation, VMEPlaceVisibilityRamp)
     */
    public boolean addPlace(String placeName, Uri imageUri, JSONObject userData,
                            VMEPosition position);

    /**
     * Add a place with specified size, anchor mode, altitude mode, display mode, orientation mode and
     * visibility ramp.
     *
     * @param placeName      Name of the place
     * @param imageUri       Uri of the image displayed by place
     * @param userData       User data associated with the place
     * @param position       Initial position of the place
     * @param size           Size of the place icon (see {@link VMEPlaceSize})
     * @param anchorMode     Define the anchor point of the place icon (TOP_LEFT, TOP_CENTER, TOP_RIGHT,
     *                       CENTER_LEFT, CENTER, CENTER_RIGHT, BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT)
     * @param altitudeMode   Either ABSOLUTE or RELATIVE see enum
     *                       {@link VMEPlaceAltitudeMode}
     * @param displayMode    Display option: OVERLAY or INLAY see enum
     *                       {@link VMEPlaceInterface.VMEPlaceDisplayMode}
     * @param orientationMode Orientation option: flat, fixed or facing see {@link VMEPlaceOrientation}
     * @param visibilityRamp Visibility ramp of this place (see {@link VMEPlaceVisibilityRamp})
     * @return <code>true</code> if successfully added, <code>false</code> otherwise
     */
    public boolean addPlace(String placeName, Uri imageUri, JSONObject userData,
                            VMEPosition position, VMEPlaceSize size,
                            VMEPlaceAnchorMode anchorMode, VMEPlaceAltitudeMode altitudeMode,
                            VMEPlaceDisplayMode displayMode, VMEPlaceInterface.VMEPlaceOrientation orientationMode,
                            VMEPlaceVisibilityRamp visibilityRamp);

    /**
     * Return the place corresponding to the specified place ID.
     *
     * @param placeId Place ID used to identify the place.
     * @return The place identified by the specified place ID
     */
    public VMEPlace getPlace(String placeId);

    /**
     * Return the category corresponding to the specified category ID.
     *
     * @param categoryId Category ID used to identify the category.
     * @return The category identified by the specified category ID
     */
    public VMECategory getCategory(String categoryId);

    /**
     * Return the position corresponding to the specified place ID.
     *
     * @param placeId Place ID used to identify the place.
     * @return The position corresponding to the specified place ID
     */
    public VMEPosition getPlacePosition(String placeId);

    /**
     * Return the bounding positions of the place corresponding to the specified place ID.
     *
     * @param placeId Place ID used to identify the place.
     * @return The bounding positions of the place
     */
    public List<VMEPosition> getPlaceBoundingPositions(String placeId);

    /**
     * Return a list of place IDs of all places.
     *
     * @return A list of place IDs of all places.
     */
    public List<String> queryAllPlaceIDs();

    /**
     * Return a list of category IDs of all categories.
     *
     * @return A list of category IDs of all categories.
     */
    public List<String> queryAllCategoryIDs();

    /**
     * Query places corresponding to the filter param.
     *
     * @param aFilter    requested place filter
     * @param aCompletion completion handler when query ends
     */
    public void queryPlaces(VMEPlaceFilter aFilter,
                            VMEPlaceFilterCallback aCompletion);

    /**
     * Remove the specified place
     *
     * @param placeId Id of the place to be removed
     * @return <code>true</code> if the place existed (and has been removed), <code>false</code>
     * otherwise
     */
    public boolean removePlace(String placeId);

    /**
     * Reset the place to its original color
     *
     * @param placeId ID of the place
     * @return <code>true</code> if the specified place was found, <code>false</code> otherwise
     */
    public boolean resetPlaceColor(String placeId);

    /**
     * Reset the places to their original color
     *
     * @param placeIds ID of the places
     * @return <code>true</code> if the specified place was found, <code>false</code> otherwise
     */
    public boolean resetPlaceColor(List<String> placeIds);

    /**
     * Set the color of the place to colorARGB
     *
     * @param placeId ID of the place
     * @param colorARGB New color of the place
     * @return <code>true</code> if the place's color was changed, <code>false</code> otherwise
     */
    public boolean setPlaceColor(String placeId, int colorARGB);

    /**
     * Set individual colors to multiple places.
     *
     * @param placeColorARGB  A dictionary specifying one color by place to set (color are defined using
     *                        int like android.graphics.Color.RED)
     * @return <code>true</code> if the place's color was changed, <code>false</code> otherwise
     */
    public boolean setPlaceColor(Map<String, Integer> placeColorARGB);

    /**
     * Add user data associated with the specified place to the current user data's state.
     *
     * @param placeId  ID of the place
     * @param userData The new user data to add
     * @return <code>true</code> if the user data could be successfully added to the specified place, <code>false</code> otherwise
     */
    public boolean setPlaceData(String placeId, JSONObject userData);

    /**
     * Set new position of the place
     *
     * @param placeName Name of the place
     * @param position  New position of the place
     * @param animate   <code>true</code> to add animation while changing places position, <code>false</code>
     *                  otherwise
     * @return <code>true</code> if the change worked, <code>false</code> otherwise
     */
    public boolean setPlacePosition(String placeName, VMEPosition position,
                                    boolean animate);

    /**
     * Set new place scaling
     *
     * @param placeId  Name of the place
     * @param newScale New size of the place
     * @param animate  <code>true</code> to add animation while changing the place size, <code>false</code>
     *                 otherwise
     * @return <code>true</code> if the change worked, <code>false</code> otherwise
     */
    public boolean setPlaceSize(String placeId, VMEPlaceSize newScale, boolean animate);

    /**
     * Change current data of the places.
     *
     * @param userData The new place data.
     */
    public void updatePlaceData(JSONObject userData);
}
