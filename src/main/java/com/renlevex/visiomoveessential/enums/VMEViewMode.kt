package com.renlevex.visiomoveessential.enums

/**
 * The view mode of the map scene.
 */
enum class VMEViewMode {

    /**
     * The view mode is not known (yet).
     */
    UNKNOWN,

    /**
     * The whole venue is shown, its buildings seen from outside.
     */
    GLOBAL,

    /**
     * A single floor of a building is shown.
     */
    FLOOR

}
