package com.renlevex.visiomoveessential.internal.features.location

/**
 * Holds one setting, whether the compass heading marker is displayed.
 */
internal interface VMELocationOverlayInterface {
    /**
     * Set to true to display the compass heading marker.
     */
    var compassHeadingMarkerVisible: Boolean
}
