package com.renlevex.visiomoveessential.models

class VMESceneContext {

    /** The building ID that represents the current scene context. Empty string means none. */
    var buildingID: String = ""
        private set

    /** The floor ID that represents the current scene context. Empty string means none. */
    var floorID: String = ""
        private set

    constructor()

    constructor(buildingID: String, floorID: String) {
        this.buildingID = buildingID
        this.floorID = floorID
    }

    override fun equals(other: Any?): Boolean {
        return (other is VMESceneContext) &&
                buildingID == other.buildingID &&
                floorID == other.floorID
    }

    /**
     * Combines the same two fields that equals compares, so equal contexts always share a hash.
     */
    override fun hashCode(): Int {
        var result = buildingID.hashCode()
        result = 31 * result + floorID.hashCode()
        return result
    }

    /**
     * Outside only when both IDs are empty; a context with just one empty ID still counts as
     * inside.
     */
    fun isOutside(): Boolean {
        return buildingID.isEmpty() && floorID.isEmpty()
    }

    override fun toString(): String {
        return this.javaClass.simpleName +
                if (isOutside()) "{Outside}"
                else "{Building ID=$buildingID, Floor ID=$floorID}"
    }
}
