/*
 * Internal POI store that holds nothing: getPoi returns null and remove does nothing.
 */
package com.renlevex.visiomoveessential.internal.datasource.poi

import com.renlevex.visiomoveessential.internal.models.VMEPoiInternal

internal class VMEPoiInternalDaoNull : VMEPoiInternalDao {
    override fun getPoi(pID: String): VMEPoiInternal? {
        return null
    }

    override fun remove(pID: String) {}
}
