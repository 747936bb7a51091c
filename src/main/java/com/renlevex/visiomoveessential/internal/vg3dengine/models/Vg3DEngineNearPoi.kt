/*
 * Holds one nearby place read from JSON (its id, distance and angle), which equals compares field
 * by field and hashCode hashes from the same fields.
 */
package com.renlevex.visiomoveessential.internal.vg3dengine.models

import org.json.JSONObject

internal class Vg3DEngineNearPoi(data: JSONObject) {
    var mId: String = data.optString("id")
    var mDistance: Double = data.optDouble("distance")
    var mAngle: Double = data.optDouble("angle")

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other == null) {
            return false
        }

        if (other !is Vg3DEngineNearPoi) {
            return false
        }

        if (!this.mId.contentEquals(other.mId)) {
            return false
        }

        // A missing distance or angle reads as NaN, and != on NaN is true, so such a place equals
        // only itself.
        if (this.mDistance != other.mDistance) {
            return false
        }

        if (this.mAngle != other.mAngle) {
            return false
        }

        return true
    }

    override fun hashCode(): Int {
        var result = mId.hashCode()
        result = 31 * result + mDistance.hashCode()
        result = 31 * result + mAngle.hashCode()
        return result
    }
}
