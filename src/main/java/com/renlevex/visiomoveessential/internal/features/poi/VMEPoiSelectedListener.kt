/*
 * Routes a POI picked in the 3D engine. IDs unknown to the POI DAO are ignored, and the engine
 * position, if any, is converted using the POI's layer name. The ID goes to the building mediator
 * when the venue layout lists it as a building, and otherwise to the repository as a POI
 * selection.
 */
package com.renlevex.visiomoveessential.internal.features.poi

import com.renlevex.visiomoveessential.internal.datasource.poi.VMEPoiInternalDao
import com.renlevex.visiomoveessential.internal.features.floor.VMEBuildingListenerMediator
import com.renlevex.visiomoveessential.internal.models.VMEVenueLayout
import com.renlevex.visiomoveessential.internal.utils.VMEPositionUtils
import com.renlevex.visiomoveessential.internal.vg3dengine.interfaces.Vg3DEnginePoiListener
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePosition

internal class VMEPoiSelectedListener(
    private val venueLayout: VMEVenueLayout,
    private val poiDao: VMEPoiInternalDao,
    private val positionUtils: VMEPositionUtils,
    private val buildingListenerMediator: VMEBuildingListenerMediator,
    private val poiRepository: VMEPoiRepository
) : Vg3DEnginePoiListener {

    override fun notifyPoiSelected(id: String, position: Vg3DEnginePosition?) {
        poiDao.getPoi(id)?.let {
            // A null engine position stays null, so for a POI the repository falls back to the
            // POI's stored position.
            val vgPoiPosition = position?.let { vgPosition ->
                positionUtils.convertVgPosition(
                    vgPosition,
                    it.layerName
                )
            }
            if (venueLayout.buildings[id] != null) {
                buildingListenerMediator.selectBuilding(id, vgPoiPosition)
            } else {
                poiRepository.onPoiSelected(id, vgPoiPosition)
            }
        }
    }
}
