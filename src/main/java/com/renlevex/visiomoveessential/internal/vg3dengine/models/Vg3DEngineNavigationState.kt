/*
 * Holds the live navigation state: current position, closest point on the route, distance from the
 * route and current instruction index. It is built from a JSONObject and refreshed in place by
 * update. The constructor and update read positions the same way, accepting either a stored
 * Vg3DEnginePosition or a JSON array, and toJSON writes the fields that equals and hashCode use.
 */
package com.renlevex.visiomoveessential.internal.vg3dengine.models

import org.json.JSONObject

internal class Vg3DEngineNavigationState(data: JSONObject) {
    var mCurrentPosition: Vg3DEnginePosition =
        when (val currentPosition = data.opt("currentPosition")) {
            is Vg3DEnginePosition -> currentPosition
            else -> {
                when (val currentPositionAsJSONArray = data.optJSONArray("currentPosition")) {
                    null -> Vg3DEnginePosition()
                    else -> Vg3DEnginePosition(currentPositionAsJSONArray)
                }
            }
        }
    var mCurrentInstructionIndex: Int = data.optInt("currentInstructionIndex")
    var mClosestPositionOnRoute: Vg3DEnginePosition =
        when (val closestPositionOnRoute = data.opt("closestPositionOnRoute")) {
            is Vg3DEnginePosition -> closestPositionOnRoute
            else -> {
                when (val closestPositionOnRouteAsJSONArray =
                    data.optJSONArray("closestPositionOnRoute")) {
                    null -> Vg3DEnginePosition()
                    else -> Vg3DEnginePosition(closestPositionOnRouteAsJSONArray)
                }
            }
        }
    /**
     * A missing distance gives NaN. Because equals compares it with !=, two states that both lack
     * it are not equal unless they are the same instance.
     */
    var mDistanceFromRoute: Double = data.optDouble("distanceFromRoute")

    var mCurrentInstructionClosestPositionNextSubIndex: Int =
        data.optInt("currentInstructionClosestPositionNextSubIndex", 0)

    /**
     * Both fields start null, and nothing in this class sets them. They are also left out of
     * toJSON, equals and hashCode.
     */
    var mPosition: Vg3DEnginePosition? = null
    var mInstructionGeofenceDistance: Double? = null

    /**
     * Compares the same five fields that hashCode mixes, so equal states hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other !is Vg3DEngineNavigationState) return false

        if (mCurrentPosition != other.mCurrentPosition) return false
        if (mClosestPositionOnRoute != other.mClosestPositionOnRoute) return false
        if (mCurrentInstructionIndex != other.mCurrentInstructionIndex) return false
        if (mDistanceFromRoute != other.mDistanceFromRoute) return false
        if (mCurrentInstructionClosestPositionNextSubIndex != other.mCurrentInstructionClosestPositionNextSubIndex) return false

        return true
    }

    override fun hashCode(): Int {
        var result = mCurrentPosition.hashCode()
        result = 31 * result + mCurrentInstructionIndex
        result = 31 * result + mClosestPositionOnRoute.hashCode()
        result = 31 * result + mDistanceFromRoute.hashCode()
        result = 31 * result + mCurrentInstructionClosestPositionNextSubIndex
        return result
    }

    /**
     * Writes the same keys the constructor reads, but leaves out mPosition and
     * mInstructionGeofenceDistance. org.json's put rejects a NaN double, so distanceFromRoute is
     * written only when it is not NaN.
     */
    fun toJSON(): JSONObject {
        return JSONObject().apply {
            put("currentPosition", mCurrentPosition.toJSON())
            put("currentInstructionIndex", mCurrentInstructionIndex)
            put("closestPositionOnRoute", mClosestPositionOnRoute.toJSON())
            if (!mDistanceFromRoute.isNaN()) put("distanceFromRoute", mDistanceFromRoute)
            put(
                "currentInstructionClosestPositionNextSubIndex",
                mCurrentInstructionClosestPositionNextSubIndex
            )
        }
    }

    /**
     * Positions are always replaced, and a missing key resets a position to the default rather
     * than keeping the old one. The index, distance and sub-index instead fall back to their
     * current values, so a partial update leaves them unchanged. For example, an update holding
     * only currentInstructionIndex = 3 sets the index to 3, keeps the distance and sub-index, and
     * resets both positions.
     */
    fun update(data: JSONObject) {
        mCurrentPosition = when (val currentPosition = data.opt("currentPosition")) {
            is Vg3DEnginePosition -> currentPosition
            else -> {
                when (val currentPositionAsJSONArray = data.optJSONArray("currentPosition")) {
                    null -> Vg3DEnginePosition()
                    else -> Vg3DEnginePosition(currentPositionAsJSONArray)
                }
            }
        }
        mClosestPositionOnRoute = when (val closestPositionOnRoute = data.opt("closestPositionOnRoute")) {
            is Vg3DEnginePosition -> closestPositionOnRoute
            else -> {
                when (val closestPositionOnRouteAsJSONArray =
                    data.optJSONArray("closestPositionOnRoute")) {
                    null -> Vg3DEnginePosition()
                    else -> Vg3DEnginePosition(closestPositionOnRouteAsJSONArray)
                }
            }
        }
        mCurrentInstructionIndex =
            data.optInt("currentInstructionIndex", mCurrentInstructionIndex)
        mDistanceFromRoute = data.optDouble("distanceFromRoute", mDistanceFromRoute)
        mCurrentInstructionClosestPositionNextSubIndex = data.optInt(
            "currentInstructionClosestPositionNextSubIndex",
            mCurrentInstructionClosestPositionNextSubIndex
        )
    }
}
