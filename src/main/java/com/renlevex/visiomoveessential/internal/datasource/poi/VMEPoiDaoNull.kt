/*
 * POI store that keeps nothing: adds and removes are ignored, contains is false, get returns null
 * and both ID lists are empty.
 */
package com.renlevex.visiomoveessential.internal.datasource.poi

import com.renlevex.visiomoveessential.models.VMEPoi

import java.util.ArrayList
import java.util.Collections

internal class VMEPoiDaoNull : VMEPoiDao {

    override fun add(pPlace: VMEPoi) {}

    override fun contains(id: String?): Boolean = false

    override fun get(id: String?): VMEPoi? = null

    /**
     * Unmodifiable, so callers cannot add to it.
     */
    override fun getActiveIDs(): List<String> = Collections.unmodifiableList(ArrayList())

    override fun getAllIDs(): List<String> = Collections.unmodifiableList(ArrayList())

    override fun remove(id: String?) {}
}
