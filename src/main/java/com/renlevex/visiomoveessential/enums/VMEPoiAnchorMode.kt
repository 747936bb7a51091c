package com.renlevex.visiomoveessential.enums

/**
 * The anchor mode of POI content.
 */
enum class VMEPoiAnchorMode {

    /**
     * Display the subview top left to the coordinate.
     */
    TOP_LEFT,

    /**
     * Display the subview top center to the coordinate.
     */
    TOP_CENTER,

    /**
     * Display the subview top right to the coordinate.
     */
    TOP_RIGHT,

    /**
     * Display the subview center left to the coordinate.
     */
    CENTER_LEFT,

    /**
     * Display the subview center center to the coordinate.
     */
    CENTER,

    /**
     * Display the subview center right to the coordinate.
     */

    CENTER_RIGHT,
    /**
     * Display the subview bottom left to the coordinate.
     */
    BOTTOM_LEFT,
    /**
     * Display the subview bottom center
     *  to the coordinate.
     */

    BOTTOM_CENTER,
    /**
     * Display the subview bottom right to the coordinate.
     */

    BOTTOM_RIGHT

}
