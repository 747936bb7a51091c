package com.renlevex.visiomoveessential.internal.datasource.poi

import com.renlevex.visiomoveessential.internal.models.VMEPoiInternal
import com.renlevex.visiomoveessential.internal.models.VMEVenueLayout

/**
 * Falls back to a floor's building POI when an id has no POI of its own.
 */
internal class VMEPoiInternalDaoFloorDecorator(
    private var mInner: VMEPoiInternalDaoCore,
    var mVenueLayout: VMEVenueLayout
) : VMEPoiInternalDao {
    private var mPOIs = mutableMapOf<String, VMEPoiInternal>()

    override fun getPoi(pID: String): VMEPoiInternal? {
        // The inner store is checked first, so a real POI with this id takes priority over the
        // floor fallback.
        var poi: VMEPoiInternal? = mInner.getPoi(pID)
        if (poi == null) {
            poi = mPOIs[pID]
            if (poi == null) {
                // A floor ID without its own POI resolves to its building's POI on the floor's layer
                val building = mVenueLayout.getBuildingByFloorId(pID)
                if (building != null) {
                    val buildingPoi = mInner.getPoi(building.id)
                    if (buildingPoi != null) {
                        val floor = building.getFloorWithId(pID)
                        if (floor != null) {
                            // A copy takes the floor's layer, so the building POI keeps its own.
                            val floorPoi = buildingPoi.copy()
                            floorPoi.layerName = floor.layerId
                            mPOIs[pID] = floorPoi
                            poi = floorPoi
                        }
                    }
                }
            }
        }

        return poi
    }

    override fun remove(pID: String) {
        // Both caches are cleared so a removed id is not served from either one.
        mInner.remove(pID)
        mPOIs.remove(pID)
    }
}
