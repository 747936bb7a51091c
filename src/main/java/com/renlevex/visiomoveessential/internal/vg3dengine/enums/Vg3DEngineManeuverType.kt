/*
 * Lists route maneuver kinds, from going straight and turning to level, modality and layer
 * changes. The lookup matches exact, case-sensitive names, so "turn_left" gives UNKNOWN.
 */
package com.renlevex.visiomoveessential.internal.vg3dengine.enums

internal enum class Vg3DEngineManeuverType {
    UNKNOWN,
    GO_STRAIGHT,
    TURN_GENTLE_RIGHT,
    TURN_GENTLE_LEFT,
    TURN_RIGHT,
    TURN_LEFT,
    TURN_SHARP_RIGHT,
    TURN_SHARP_LEFT,
    U_TURN_RIGHT,
    U_TURN_LEFT,
    START,
    END,
    GO_UP,
    GO_DOWN,
    CHANGE_MODALITY,
    CHANGE_LAYER,
    WAYPOINT;
    companion object {
        private val map = Vg3DEngineManeuverType.values().associateBy(Vg3DEngineManeuverType::name)
        fun toVg3DEngineManeuverType(name: String): Vg3DEngineManeuverType {
            return map[name] ?: UNKNOWN
        }
    }
}
