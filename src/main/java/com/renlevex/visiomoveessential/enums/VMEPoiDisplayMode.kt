package com.renlevex.visiomoveessential.enums

/**
 * The display mode of POI content.
 */
enum class VMEPoiDisplayMode {

    /**
     * The browser is added in-the-flow to the POI popup view hierarchy.
     */
    INLAY,

    /**
     * The browser is added in overlay to the POI popup view hierarchy.
     */
    OVERLAY

}
