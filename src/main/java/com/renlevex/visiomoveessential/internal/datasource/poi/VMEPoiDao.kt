/*
 * Contract for a POI store: add, remove, look up by ID, and list active or all IDs.
 */
package com.renlevex.visiomoveessential.internal.datasource.poi

import com.renlevex.visiomoveessential.models.VMEPoi

internal interface VMEPoiDao {
    fun add(poi: VMEPoi)

    fun contains(id: String?): Boolean

    /**
     * Declared as an operator, so callers can write dao[id].
     */
    operator fun get(id: String?): VMEPoi?

    fun getActiveIDs(): List<String>

    fun getAllIDs(): List<String>

    fun remove(id: String?)
}
