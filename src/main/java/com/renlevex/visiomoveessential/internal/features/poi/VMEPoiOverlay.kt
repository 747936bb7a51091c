/*
 * Keeps POI labels and icons in the 3D engine in step with POI data signals. On a full load it
 * sets the name of each active POI inside one engine update transaction, commits the transaction
 * and then initializes all labels through the point manager. On an update it clears the overlay of
 * each POI whose name and icon are both empty.
 */
package com.renlevex.visiomoveessential.internal.features.poi

import com.renlevex.visiomoveessential.internal.core.VMENotificationCenter
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiDataLoadedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiDataLoadedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiDataUpdatedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiDataUpdatedSignal
import com.renlevex.visiomoveessential.internal.vg3dengine.Vg3DEngineController
import com.renlevex.visiomoveessential.internal.vg3dengine.managers.Vg3DEnginePoiManager
import com.renlevex.visiomoveessential.internal.vg3dengine.managers.Vg3DEnginePointManager
import com.renlevex.visiomoveessential.models.VMEPoi
import org.json.JSONObject

internal class VMEPoiOverlay(
    notificationCenter: VMENotificationCenter,
    private val vg3DEngineController: Vg3DEngineController,
    private val vgPoiManager: Vg3DEnginePoiManager,
    private val vgPointManager: Vg3DEnginePointManager
) : VMEPoiDataLoadedReceiver,
    VMEPoiDataUpdatedReceiver {

    init {
        notificationCenter.addObserver(this)
    }

    private fun setPoiOverlay(poi: VMEPoi) {
        // Empty names are skipped on load, so the engine keeps whatever name it already has for
        // that POI.
        if (poi.name.isNotEmpty()) {
            vgPoiManager.setPoiName(poi.id, poi.name)
        }
    }

    // Clears the poi label and icon in the 3D engine.
    private fun resetPoiOverlay(poi: VMEPoi) {
        // Called only for POIs whose name is empty, so this writes an empty name.
        vgPoiManager.setPoiName(poi.id, poi.name)
        vgPoiManager.setPoiIcon(
            poi.id, JSONObject()
                .put("url", "")
                .put("width", 0)
                .put("height", 0)
        )
    }

    override fun receivePoiDataLoadedSignal(signal: VMEPoiDataLoadedSignal) {

        vg3DEngineController.beginUpdateTransaction()

        val poiDao = signal.mPoiDao
        for (poiId in poiDao.getActiveIDs()) {
            poiDao.get(poiId)?.let {
                setPoiOverlay(it)
            }
        }
        // Labels are initialized only after the batch of name changes is committed.
        vg3DEngineController.commitUpdateTransaction()
        vgPointManager.initAllLabel()
    }

    override fun receivePoiDataUpdatedSignal(signal: VMEPoiDataUpdatedSignal) {
        // A POI with only one of its name or icon empty is left unchanged here.
        signal.pois.forEach { poi ->
            if (poi.name.isEmpty() &&
                poi.icon.isEmpty()
            ) {
                resetPoiOverlay(poi)
            }
        }
    }
}
