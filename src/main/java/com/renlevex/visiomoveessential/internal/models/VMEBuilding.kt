package com.renlevex.visiomoveessential.internal.models

import com.renlevex.visiomoveessential.models.VMESceneContext

internal data class VMEBuilding(
    val id: String,
    val name: String,
    val shortName: String,
    val description: String = "",
    val defaultFloorId: String = "",
    var groundFloorId: String = "",
    val displayIndex: Int = 0,
    val exploreTo: Boolean = true,
    val exploreFrom: Boolean = true,
    val floors: Map<String, VMEFloor> = LinkedHashMap(),
    var visible: Boolean = true
) {
    companion object {
        const val SHORTNAME_KEY: String = "shortName"
        const val NAME_KEY: String = "name"
        const val DESCRIPTION_KEY: String = "description"
        const val DEFAULT_FLOOR_KEY: String = "defaultFloor"
        const val DISPLAY_INDEX_KEY: String = "displayIndex"
        const val EXPLORE_TO_KEY: String = "exploreTo"
        const val EXPLORE_FROM_KEY: String = "exploreFrom"
        const val FLOORS_KEY: String = "floors"
    }

    /**
     * Stack heights are set once, when the building is built. Later changes to groundFloorId do
     * not recompute them.
     */
    init {
        this.computeStackHeights()
    }

    /**
     * getFloorFromLevelIndex
     * @param levelIndex levelIndex
     * @return the VMEFloor according to the provided levelIndex
     */
    fun getFloorFromLevelIndex(levelIndex: Int): VMEFloor? {
        // Returns the first match in map order if several floors share a levelIndex.
        return this.floors.values.firstOrNull { floor -> floor.levelIndex == levelIndex }
    }

    /**
     * get floor with id
     * @param floorId level id
     * @return VMEFloor
     */
    fun getFloorWithId(floorId: String?): VMEFloor? {
        return this.floors.values.firstOrNull { floor -> floor.id == floorId }
    }

    /**
     * get floor with layer
     * @param layerName layer id
     * @return VMEFloor
     */
    fun getFloorWithLayerId(layerName: String): VMEFloor? {
        return this.floors.values.firstOrNull { floor -> floor.layerId == layerName }
    }

    /**
     * computeStackHeights
     * Compute heights level for each floors
     */
    private fun computeStackHeights() {
        // Ground heightStack is 0
        var globalStackheight = 0.0
        var isFirst = true
        // If no floor matches groundFloorId, the offset stays 0 and heights are left unshifted.
        var groundHeightStack = 0.0
        // Example: level 0 (max 3, gap 1) gets 0, then level 1 (min 0.5) gets 4 - 0.5 = 3.5. If
        // level 1 is ground, the final heights are -3.5 and 0.
        floors.values.sortedBy { floor ->
            floor.levelIndex
        }.forEach { floor ->
            // Every floor after the first is shifted down by its min height
            if (! isFirst) {
                globalStackheight -= floor.minHeight
            }
            floor.stackHeight = globalStackheight
            if (floor.id == groundFloorId) {
                groundHeightStack = globalStackheight
            }
            globalStackheight += floor.maxHeight + floor.stackGap
            isFirst = false
        }
        // Now compute new GroundStack height should be 0
        floors.values.sortedByDescending { floor ->
            floor.levelIndex
        }.forEach { floor ->
            floor.stackHeight = floor.stackHeight.minus(groundHeightStack)
        }
    }

    fun getDefaultScene(): VMESceneContext {
        return VMESceneContext(
            this.id,
            this.defaultFloorId.ifEmpty {
                // Falls back to the level 0 floor, then to an empty floor id.
                this.getFloorFromLevelIndex(0)?.id ?: ""
            }
        )
    }
}
