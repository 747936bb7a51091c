package com.renlevex.visiomoveessential.internal.features.location

import com.renlevex.visiomoveessential.enums.VMELocationTrackingMode

/**
 * Assignments to either property are requests; the stored value may stay as it was.
 */
internal interface VMELocationTrackingModeInterface {
    /**
     * The list of location tracking modes which are accessible with the Location tracking button.
     */
    var locationTrackingButtonToggleModes: ArrayList<VMELocationTrackingMode>

    /**
     * The current location tracking mode of the map.
     */
    var locationTrackingMode: VMELocationTrackingMode
}
