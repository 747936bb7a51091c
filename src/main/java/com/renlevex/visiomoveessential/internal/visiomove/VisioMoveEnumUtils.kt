/*
 * Translates between string names and Vg3DEngine enum constants, with one lookup map per
 * Vg3DEngineEnumType. getVg3DEngineEnumValueFromVisioMove picks the map for the given type and
 * looks the string up by key. getVisioMoveEnumTypeFromVg3DEngineEnumValue goes the other way: it
 * parses the string into an engine constant with that type's own converter, then scans the same
 * map for the key whose value matches. Both directions share the maps, so adding a pair to a map
 * makes it available to each lookup at once. The object is a singleton and keeps no other state.
 */
package com.renlevex.visiomoveessential.internal.visiomove

import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineAltitudeMode
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineAnchorMode
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineDistancePolicy
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineEnumType
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineLayerType
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineLineType
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineManeuverType
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineNavigationAlgorithm
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineObjectType
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineOrientation
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEnginePoiType
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineRouteDestinationsOrder
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineRouteRequestType
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineRoutingNodeOption
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineSizePolicy

internal object VisioMoveEnumUtils {
    /**
     * Each map pairs an exact, case-sensitive string with one constant, and within every map here
     * the constants are distinct, so a reverse scan can match at most one key.
     */
    private val sizePolicy = hashMapOf(
        "eSizePolicyConstantScale" to Vg3DEngineSizePolicy.CONSTANT_SCALE,
        "eSizePolicyFitRectangle" to Vg3DEngineSizePolicy.FIT_RECTANGLE,
        "eSizePolicyRectangleMultiline" to Vg3DEngineSizePolicy.RECTANGLE_MULTILINE,
        "eSizePolicyFixedRectangleMultiline" to Vg3DEngineSizePolicy.FIXED_RECTANGLE_MULTILINE
    )
    /**
     * Unlike most maps here, these keys carry no leading e prefix and are plain lowercase or
     * camelCase words, as also in layerType and poiType; a caller passing eLayer, for instance,
     * gets null.
     */
    private val objectType = hashMapOf(
        "layer" to Vg3DEngineObjectType.LAYER,
        "line" to Vg3DEngineObjectType.LINE,
        "navigation" to Vg3DEngineObjectType.NAVIGATION,
        "navigationState" to Vg3DEngineObjectType.NAVIGATION_STATE,
        "pof" to Vg3DEngineObjectType.POF,
        "poi" to Vg3DEngineObjectType.POI,
        "point" to Vg3DEngineObjectType.POINT,
        "pointImageFeature" to Vg3DEngineObjectType.POINT_IMAGE_FEATURE,
        "pointLabelFeature" to Vg3DEngineObjectType.POINT_LABEL_FEATURE,
        "polygon" to Vg3DEngineObjectType.POLYGON,
        "unknown" to Vg3DEngineObjectType.UNKNOWN,
        "viewpoint" to Vg3DEngineObjectType.VIEWPOINT
    )
    private val destinationOrder = hashMapOf(
        "eInOrder" to Vg3DEngineRouteDestinationsOrder.IN_ORDER,
        "eOptimal" to Vg3DEngineRouteDestinationsOrder.OPTIMAL,
        "eOptimalFinishOnLast" to Vg3DEngineRouteDestinationsOrder.OPTIMAL_FINISH_ON_LAST,
        "eClosest" to Vg3DEngineRouteDestinationsOrder.CLOSEST
    )
    private val routeRequestType = hashMapOf(
        "eShortest" to Vg3DEngineRouteRequestType.SHORTEST,
        "eFastest" to Vg3DEngineRouteRequestType.FASTEST
    )
    private val routingNodeOption = hashMapOf(
        "eRoutingNodeOptionsAnyNode" to Vg3DEngineRoutingNodeOption.ANY_NODE,
        "eRoutingNodeOptionsOnEdge" to Vg3DEngineRoutingNodeOption.ON_EDGE,
        "eRoutingNodeOptionsAccessOnly" to Vg3DEngineRoutingNodeOption.ACCESS_ONLY
    )
    /**
     * Left public, unlike the other maps, so code outside this object can read altitude and anchor
     * names directly without going through the lookup functions.
     */
    val altitudeMode = hashMapOf(
        "eAbsolute" to Vg3DEngineAltitudeMode.ABSOLUTE,
        "eRelative" to Vg3DEngineAltitudeMode.RELATIVE
    )
    /**
     * Key names do not always follow constant names: eTopCenter maps to TOP and eBottomCenter to
     * BOTTOM, so a name cannot be derived by reformatting the constant and must be listed here.
     */
    val anchorMode = hashMapOf(
        "eTopLeft" to Vg3DEngineAnchorMode.TOP_LEFT,
        "eTopCenter" to Vg3DEngineAnchorMode.TOP,
        "eTopRight" to Vg3DEngineAnchorMode.TOP_RIGHT,
        "eCenterLeft" to Vg3DEngineAnchorMode.CENTER_LEFT,
        "eCenter" to Vg3DEngineAnchorMode.CENTER,
        "eCenterRight" to Vg3DEngineAnchorMode.CENTER_RIGHT,
        "eBottomLeft" to Vg3DEngineAnchorMode.BOTTOM_LEFT,
        "eBottomCenter" to Vg3DEngineAnchorMode.BOTTOM,
        "eBottomRight" to Vg3DEngineAnchorMode.BOTTOM_RIGHT
    )
    /**
     * Seventeen maneuver names, the largest map, so it also has the longest linear scan in the
     * reverse lookup.
     */
    private val maneuverType = hashMapOf(
        "eVgManeuverTypeUnknown" to Vg3DEngineManeuverType.UNKNOWN,
        "eVgManeuverTypeGoStraight" to Vg3DEngineManeuverType.GO_STRAIGHT,
        "eVgManeuverTypeTurnGentleRight" to Vg3DEngineManeuverType.TURN_GENTLE_RIGHT,
        "eVgManeuverTypeTurnGentleLeft" to Vg3DEngineManeuverType.TURN_GENTLE_LEFT,
        "eVgManeuverTypeTurnRight" to Vg3DEngineManeuverType.TURN_RIGHT,
        "eVgManeuverTypeTurnLeft" to Vg3DEngineManeuverType.TURN_LEFT,
        "eVgManeuverTypeTurnSharpRight" to Vg3DEngineManeuverType.TURN_SHARP_RIGHT,
        "eVgManeuverTypeTurnSharpLeft" to Vg3DEngineManeuverType.TURN_SHARP_LEFT,
        "eVgManeuverTypeUTurnRight" to Vg3DEngineManeuverType.U_TURN_RIGHT,
        "eVgManeuverTypeUTurnLeft" to Vg3DEngineManeuverType.U_TURN_LEFT,
        "eVgManeuverTypeStart" to Vg3DEngineManeuverType.START,
        "eVgManeuverTypeEnd" to Vg3DEngineManeuverType.END,
        "eVgManeuverTypeGoUp" to Vg3DEngineManeuverType.GO_UP,
        "eVgManeuverTypeGoDown" to Vg3DEngineManeuverType.GO_DOWN,
        "eVgManeuverTypeChangeModality" to Vg3DEngineManeuverType.CHANGE_MODALITY,
        "eVgManeuverTypeChangeLayer" to Vg3DEngineManeuverType.CHANGE_LAYER,
        "eVgManeuverTypeWaypoint" to Vg3DEngineManeuverType.WAYPOINT
    )
    private val lineType = hashMapOf(
        "ePixelConstantSize" to Vg3DEngineLineType.PIXEL_CONSTANT_SIZE,
        "eGeometryConstantSize" to Vg3DEngineLineType.GEOMETRY_CONSTANT_SIZE
    )
    private val orientationType = hashMapOf(
        "eOrientationFixed" to Vg3DEngineOrientation.FIXED,
        "eOrientationFixedModulo180degrees" to Vg3DEngineOrientation.FIXED_MODULO_180_DEGREES,
        "eOrientationCameraFacing" to Vg3DEngineOrientation.CAMERA_FACING
    )
    /**
     * A single entry: a forward lookup of any string other than eWorldAxisZ returns null, and the
     * reverse lookup succeeds only when the parsed value is E_WORLD_AXIS_Z; layerType below
     * behaves the same way with simple.
     */
    private val distancePolicy = hashMapOf(
        "eWorldAxisZ" to Vg3DEngineDistancePolicy.E_WORLD_AXIS_Z
    )
    private val layerType = hashMapOf(
        "simple" to Vg3DEngineLayerType.SIMPLE
    )
    private val poiType = hashMapOf(
        "place" to Vg3DEnginePoiType.PLACE,
        "venue" to Vg3DEnginePoiType.VENUE,
        "category" to Vg3DEnginePoiType.CATEGORY
    )
    private val navigationAlgorithm = hashMapOf(
        "eNavigationAlgorithmAuto" to Vg3DEngineNavigationAlgorithm.AUTO,
        "eNavigationAlgorithmOriginal" to Vg3DEngineNavigationAlgorithm.ORIGINAL,
        "eNavigationAlgorithmIntersection" to Vg3DEngineNavigationAlgorithm.INTERSECTION
    )

    /**
     * Returns the constant stored under value in the map chosen by enumName, or null when the
     * string is not a key; for example, ANCHOR_MODE with eTopCenter yields
     * Vg3DEngineAnchorMode.TOP. The result is typed Any?, so callers must cast it to the engine
     * enum matching enumName. The when has no else branch, so every Vg3DEngineEnumType needs a
     * branch here, and adding a new type stops this from compiling until a branch is added.
     */
    fun getVg3DEngineEnumValueFromVisioMove(enumName: Vg3DEngineEnumType, value: String): Any? =
        when (enumName) {
            Vg3DEngineEnumType.ALTITUDE_MODE -> altitudeMode[value]
            Vg3DEngineEnumType.ANCHOR_MODE -> anchorMode[value]
            Vg3DEngineEnumType.DESTINATION_ORDER -> destinationOrder[value]
            Vg3DEngineEnumType.DISTANCE_POLICY -> distancePolicy[value]
            Vg3DEngineEnumType.LAYER_TYPE -> layerType[value]
            Vg3DEngineEnumType.LINE_TYPE -> lineType[value]
            Vg3DEngineEnumType.MANEUVER_TYPE -> maneuverType[value]
            Vg3DEngineEnumType.NAVIGATION_ALGORITHM -> navigationAlgorithm[value]
            Vg3DEngineEnumType.OBJECT_TYPE -> objectType[value]
            Vg3DEngineEnumType.ORIENTATION_TYPE -> orientationType[value]
            Vg3DEngineEnumType.POI_TYPE -> poiType[value]
            Vg3DEngineEnumType.ROUTE_REQUEST_TYPE -> routeRequestType[value]
            Vg3DEngineEnumType.ROUTING_NODE_OPTION -> routingNodeOption[value]
            Vg3DEngineEnumType.SIZE_POLICY -> sizePolicy[value]
        }

    /**
     * Converts value to an engine constant with the converter for enumName, then filters the
     * matching map down to the entries holding that constant and returns the first key. Each call
     * builds a filtered map by scanning all entries. If no entry matches, keys.first() throws
     * NoSuchElementException rather than returning null, so only the else branch yields null.
     */
    fun getVisioMoveEnumTypeFromVg3DEngineEnumValue(enumName: Vg3DEngineEnumType, value: String): String? =
        when (enumName) {
            // For example, if toVg3DEngineAltitudeMode parses value to RELATIVE, the filter keeps
            // only the eRelative pair and that key is returned.
            Vg3DEngineEnumType.ALTITUDE_MODE ->
                altitudeMode.filter {
                    it.value == Vg3DEngineAltitudeMode.toVg3DEngineAltitudeMode(value)
                }.keys.first()
            // This is the reverse of the key-name mismatch noted on anchorMode: a value parsed to
            // TOP comes back as eTopCenter.
            Vg3DEngineEnumType.ANCHOR_MODE ->
                anchorMode.filter {
                    it.value == Vg3DEngineAnchorMode.toVg3DEngineAnchorMode(value)
                }.keys.first()
            Vg3DEngineEnumType.DESTINATION_ORDER ->
                destinationOrder.filter {
                    it.value == Vg3DEngineRouteDestinationsOrder.toVg3DEngineRouteDestinationsOrder(value)
                }.keys.first()
            Vg3DEngineEnumType.DISTANCE_POLICY ->
                distancePolicy.filter {
                    it.value == Vg3DEngineDistancePolicy.toVg3DEngineDistancePolicy(value)
                }.keys.first()
            Vg3DEngineEnumType.LAYER_TYPE ->
                layerType.filter {
                    it.value == Vg3DEngineLayerType.toVg3DEngineLayerType(value)
                }.keys.first()
            Vg3DEngineEnumType.LINE_TYPE ->
                lineType.filter {
                    it.value == Vg3DEngineLineType.toVg3DEngineLineType(value)
                }.keys.first()
            // Any maneuver constant the parser returns that has no key in maneuverType leaves the
            // filtered map empty, and first() then throws.
            Vg3DEngineEnumType.MANEUVER_TYPE ->
                maneuverType.filter {
                    it.value == Vg3DEngineManeuverType.toVg3DEngineManeuverType(value)
                }.keys.first()
            Vg3DEngineEnumType.NAVIGATION_ALGORITHM ->
                navigationAlgorithm.filter {
                    it.value == Vg3DEngineNavigationAlgorithm.toVg3DEngineNavigationAlgorithm(value)
                }.keys.first()
            // Returns names in the unprefixed style of objectType, such as poi, not the e-prefixed
            // style of the other types.
            Vg3DEngineEnumType.OBJECT_TYPE ->
                objectType.filter {
                    it.value == Vg3DEngineObjectType.toVg3DEngineObjectType(value)
                }.keys.first()
            Vg3DEngineEnumType.ORIENTATION_TYPE ->
                orientationType.filter {
                    it.value == Vg3DEngineOrientation.toVg3DEngineOrientation(value)
                }.keys.first()
            Vg3DEngineEnumType.POI_TYPE ->
                poiType.filter {
                    it.value == Vg3DEnginePoiType.toVg3DEnginePoiType(value)
                }.keys.first()
            Vg3DEngineEnumType.ROUTE_REQUEST_TYPE ->
                routeRequestType.filter {
                    it.value == Vg3DEngineRouteRequestType.toVg3DEngineRouteRequestType(value)
                }.keys.first()
            Vg3DEngineEnumType.ROUTING_NODE_OPTION ->
                routingNodeOption.filter {
                    it.value == Vg3DEngineRoutingNodeOption.toVg3DEngineRoutingNodeOption(value)
                }.keys.first()
            // This follows the same pattern as every branch above: a parsed constant found among
            // the four size policies returns its e-prefixed key, so FIT_RECTANGLE gives
            // eSizePolicyFitRectangle.
            Vg3DEngineEnumType.SIZE_POLICY ->
                sizePolicy.filter {
                    it.value == Vg3DEngineSizePolicy.toVg3DEngineSizePolicy(value)
                }.keys.first()
            else -> null
        }
}
