package com.renlevex.visiomoveessential.enums

/**
 * The location tracking mode of the camera.
 */
enum class VMELocationTrackingMode {

    /**
     * The camera does not follow the user's location.
     */
    NONE,

    /**
     * The camera follows the user's location.
     */
    FOLLOW,

    /**
     * The camera follows the user's location in a mode set up by the application.
     */
    CUSTOM

}
