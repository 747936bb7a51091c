package com.renlevex.visiomoveessential.listeners

/**
 * A class that conforms to Android delegate design pattern implements VMECompassListener to be notified
 * of the compass button state changes.
 */
interface VMECompassListener {
    /**
     * Notifies the listener of the state change of the compass button.
     *
     * When the compass button is visible the user can click on, press and hold or drag to make the map
     * north orientated.
     *
     * @param state A boolean stating the new visibility of the compass button on the map.
     */
    fun compassStateChanged(state: Boolean)
}
