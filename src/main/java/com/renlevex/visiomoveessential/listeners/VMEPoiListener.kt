package com.renlevex.visiomoveessential.listeners

import com.renlevex.visiomoveessential.models.VMEPosition

/**
 * A class that implements VMEPoiListener can be notified
 * when the user click on a POI on the map.
 */
abstract class VMEPoiListener {
    /**
     * Notifies the listener when the user tap on a POI of the map.
     *
     * @param poiID         Identifier of the POI that was tapped.
     * @param position      Position of the tap on the map.
     * @return              Whether this listener consumes the touch event or not.
     */
    open fun mapDidSelectPoi(poiID: String?, position: VMEPosition?): Boolean = false
}
