package com.renlevex.visiomoveessential.listeners

import com.renlevex.visiomoveessential.models.VMEPosition

/**
 * A class that implements VMEBuildingListener can be notified
 * when the user click on a building on the map.
 */
abstract class VMEBuildingListener {
    /**
     * Notifies the listener when the user tap on a building of the map.
     *
     * @param buildingID    Identifier of the building that was tapped.
     * @param position      Position of the tap on the map.
     * @return              Whether this listener consumes the touch event or not.
     */
    open fun mapDidSelectBuilding(buildingID: String, position: VMEPosition?): Boolean = false
}
