package com.renlevex.visiomoveessential.models

import com.renlevex.visiomoveessential.enums.VMEFloorTransitionType
import com.renlevex.visiomoveessential.enums.VMEManeuverType

/**
 * An object that stores information about a segment in a route  that describes how to get from the
 * start point of the segment to the end point of the segment.
 */
class VMESegment(
    /** Estimated time of arrival for a segment. */
    val duration: Double,

    /** Distance of the segment (in meters). */
    val length: Double,

    /** [VMEManeuverType] represents type of a single maneuver. */
    val maneuverType: VMEManeuverType,

    /** [VMEFloorTransitionType] represents type of a floor transition. */
    val floorTransitionType: VMEFloorTransitionType,

    /** the ID of the floor change associated with the segment */
    val floorTransitionId: String,

    /** Array of segment waypoint coordinates */
    val mPath: List<VMEPosition>
)
