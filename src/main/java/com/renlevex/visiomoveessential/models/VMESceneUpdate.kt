/*
 * Companion factory methods build scene updates that change the view mode and optionally target
 * one building or one floor. Each returns a VMESceneUpdateVenue typed as the open, serializable
 * base class, passing null for each ID it leaves unset.
 */
package com.renlevex.visiomoveessential.models

import com.renlevex.visiomoveessential.enums.VMEViewMode
import com.renlevex.visiomoveessential.internal.models.VMESceneUpdateVenue
import java.io.Serializable

/**
 * Object holding informations for the updating of the scene's [VMEViewMode], buildingID and / or floorID.
 */
open class VMESceneUpdate : Serializable {

    companion object {
        fun newViewMode(viewMode: VMEViewMode): VMESceneUpdate {
            return VMESceneUpdateVenue(pViewMode = viewMode, buildingID = null, floorID = null)
        }

        fun newViewModeBuildingID(viewMode: VMEViewMode, buildingID: String): VMESceneUpdate {
            return VMESceneUpdateVenue(pViewMode = viewMode, buildingID = buildingID, floorID = null)
        }

        /**
         * No factory here sets both IDs, so a floor is given without its building.
         */
        fun newViewModeFloorID(viewMode: VMEViewMode, floorID: String): VMESceneUpdate {
            return VMESceneUpdateVenue(pViewMode = viewMode, buildingID = null, floorID = floorID)
        }
    }
}
