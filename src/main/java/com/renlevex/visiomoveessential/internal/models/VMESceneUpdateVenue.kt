/*
 * A scene update aimed at a venue: a view mode plus optional building and floor ids, all mutable
 * after construction.
 */
package com.renlevex.visiomoveessential.internal.models

import com.renlevex.visiomoveessential.enums.VMEViewMode
import com.renlevex.visiomoveessential.models.VMESceneUpdate

internal class VMESceneUpdateVenue(pViewMode: VMEViewMode, var buildingID: String?, var floorID: String?) :
    VMESceneUpdate() {

    var viewMode: VMEViewMode

    init {
        viewMode = pViewMode
    }

}
