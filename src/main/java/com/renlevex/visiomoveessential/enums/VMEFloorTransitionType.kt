package com.renlevex.visiomoveessential.enums

/**
 * The type of a floor transition along a route.
 */
enum class VMEFloorTransitionType {

    /**
     * No floor transition.
     */
    NONE,

    /**
     * A floor transition of an unknown kind.
     */
    UNKNOWN,

    /**
     * A floor transition by elevator.
     */
    ELEVATOR,

    /**
     * A floor transition by escalator.
     */
    ESCALATOR,

    /**
     * A floor transition by stairway.
     */
    STAIRWAY

}
