/*
 * Lazily caches internal POIs: the first getPoi for an ID asks the engine manager and wraps the
 * result, and later calls reuse that object until remove drops it.
 */
package com.renlevex.visiomoveessential.internal.datasource.poi

import com.renlevex.visiomoveessential.internal.models.VMEPoiInternal
import com.renlevex.visiomoveessential.internal.vg3dengine.managers.Vg3DEnginePoiManager

internal class VMEPoiInternalDaoCore(private var mVgPoiManager: Vg3DEnginePoiManager) :
    VMEPoiInternalDao {
    private var mPOIs = mutableMapOf<String, VMEPoiInternal>()

    override fun getPoi(pID: String): VMEPoiInternal? {
        var poi: VMEPoiInternal? = mPOIs[pID]
        if (poi == null) {
            val vgPoi = mVgPoiManager.queryPOI(pID)
            // When the engine has no such POI nothing is cached, so the next call queries again.
            if (vgPoi != null) {
                poi = VMEPoiInternal(vgPoi)
                mPOIs[pID] = poi
            }
        }

        return poi
    }

    override fun remove(pID: String) {
        mPOIs.remove(pID)
    }
}
