/*
 * Tracks POIs at two levels: a map of added POI objects, whose keys are the active IDs, and a
 * growing list of every ID the engine has confirmed through queryPoiIds. Removing a POI drops it
 * from the map but leaves its ID in that list.
 */
package com.renlevex.visiomoveessential.internal.datasource.poi

import com.renlevex.visiomoveessential.internal.vg3dengine.managers.Vg3DEnginePoiManager
import com.renlevex.visiomoveessential.models.VMEPoi

internal class VMEPoiDaoCore(private val mVgPoiManager: Vg3DEnginePoiManager) : VMEPoiDao {
    private val mPois = mutableMapOf<String, VMEPoi>()
    private var mAllPoiIDs = mutableListOf<String>()

    override fun get(pID: String?): VMEPoi? =
        mPois[pID]

    override fun contains(id: String?): Boolean {
        // Checks the confirmed ID list, not the map, so an ID can be contained without its POI
        // being added.
        return getAllIDs().contains(id)
    }

    override fun getActiveIDs(): List<String> {
        return mPois.keys.toList()
    }

    override fun getAllIDs(): List<String> {
        // The live list is returned, so a later queryPoiIds changes what a caller already holds.
        return mAllPoiIDs
    }

    override fun add(pPoi: VMEPoi) {
        mPois[pPoi.id] = pPoi
    }

    override fun remove(pID: String?) {
        mPois.remove(pID)
    }

    fun queryPoiIds(poiIds: List<String>) {
        // Only ask the engine for IDs that are not known yet
        val poiIdsToQuery: MutableList<String> = mutableListOf()
        poiIds.forEach {
            if (!mAllPoiIDs.contains(it)) {
                poiIdsToQuery.add(it)
            }
        }
        // Only IDs the engine returns are recorded; when nothing is unknown, the engine still
        // receives an empty list.
        mVgPoiManager.queryPoiIDs(poiIdsToQuery).forEach {
            mAllPoiIDs.add(it)
        }
    }
}
