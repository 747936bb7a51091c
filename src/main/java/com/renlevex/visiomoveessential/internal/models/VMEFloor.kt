package com.renlevex.visiomoveessential.internal.models

/**
 * Data class for a model holding data related to map floors.
 *
 * @param id The floor's id.
 * @param layerId Associated layer's id.
 * @param name Floor's name.
 * @param shortName Floor's short name.
 * @param description Floor's description.
 * @param levelIndex Floor's level index.
 * @param minHeight Lowest height of floor elevation.
 * @param maxHeight Highest height of floor elevation.
 * @param stackGap Gap height used when stacking floors.
 * @param stackHeight the stack height of the floor.
 * @param connectedFloors Ids of the floors connected to this floor.
 * @hide
 */
data class VMEFloor(
    val id: String,
    val layerId: String,
    val name: String = "",
    val shortName: String = "",
    val description: String = "",
    val levelIndex: Int = 0,
    val minHeight: Double = 0.0,
    val maxHeight: Double = 3.0,
    val stackGap: Double = 0.5,
    var stackHeight: Double = 0.0,
    val connectedFloors: List<String> = arrayListOf()
) {

    /**
     * The three default values here equal the constructor defaults for minHeight, maxHeight and
     * stackGap (0.0, 3.0, 0.5). Keep both sets in step so that a floor read without these keys
     * matches one built with defaults.
     */
    internal companion object {
        const val STACK_HEIGHT_MIN_KEY = "stackHeightMin"
        const val STACK_HEIGHT_MIN_DEFAULT_VALUE = 0.0
        const val STACK_HEIGHT_MAX_KEY = "stackHeightMax"
        const val STACK_HEIGHT_MAX_DEFAULT_VALUE = 3.0
        const val STACK_GAP_KEY = "stackGap"
        const val STACK_GAP_DEFAULT_VALUE = 0.5
        const val NAME_KEY = "name"
        const val SHORTNAME_KEY = "shortName"
        const val DESCRIPTION_KEY = "description"
        const val LEVEL_INDEX_KEY = "levelIndex"
        /**
         * The key name differs from the property layerId, so rename neither on the assumption that
         * they match.
         */
        const val LAYER_KEY = "layer"
        const val CONNECTED_FLOORS_KEY = "connectedFloors"
    }
}
