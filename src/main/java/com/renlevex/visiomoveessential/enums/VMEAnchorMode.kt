package com.renlevex.visiomoveessential.enums

/**
 * The anchor mode of an overlay view.
 */
enum class VMEAnchorMode {

    /**
     * Display the view top left to the anchor.
     */
    TOP_LEFT,

    /**
     * Display the view top center to the anchor.
     */
    TOP_CENTER,

    /**
     * Display the view top right to the anchor.
     */
    TOP_RIGHT,

    /**
     * Display the view center left to the anchor.
     */
    CENTER_LEFT,

    /**
     * Display the view center center to the anchor.
     */
    CENTER,

    /**
     * Display the view center right to the anchor.
     */
    CENTER_RIGHT,

    /**
     * Display the view bottom left to the anchor.
     */
    BOTTOM_LEFT,

    /**
     * Display the view bottom center to the anchor.
     */
    BOTTOM_CENTER,

    /**
     * Display the view bottom right to the anchor.
     */
    BOTTOM_RIGHT

}
