package com.renlevex.visiomoveessential.listeners

import com.renlevex.visiomoveessential.enums.VMELocationTrackingMode

/**
 * A class that conforms to Android delegate design pattern implements VMELocationTrackingModeListener to be notified
 * of the location tracking mode changes.
 */
abstract class VMELocationTrackingModeListener {
    /**
     * Notifies the new value of the location tracking mode for the VMEMapFragment.
     *
     * @param mode The new tracking mode.
     */
    open fun mapDidUpdateLocationTrackingMode(mode: VMELocationTrackingMode?) { }
}
