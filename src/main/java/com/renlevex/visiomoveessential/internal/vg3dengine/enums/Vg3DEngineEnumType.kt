/*
 * Names the kinds of engine enumeration passed as the type argument to
 * convertEnumValueToControllerString; unlike its siblings it has no lookup helper.
 */
package com.renlevex.visiomoveessential.internal.vg3dengine.enums

enum class Vg3DEngineEnumType {
    ALTITUDE_MODE,
    ANCHOR_MODE,
    DESTINATION_ORDER,
    DISTANCE_POLICY,
    LAYER_TYPE,
    LINE_TYPE,
    MANEUVER_TYPE,
    OBJECT_TYPE,
    ORIENTATION_TYPE,
    POI_TYPE,
    ROUTE_REQUEST_TYPE,
    ROUTING_NODE_OPTION,
    SIZE_POLICY,
    NAVIGATION_ALGORITHM
}
