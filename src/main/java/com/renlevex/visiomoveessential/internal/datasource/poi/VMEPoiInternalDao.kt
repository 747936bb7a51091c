/*
 * Contract for fetching an internal POI by non-null ID and discarding it by ID.
 */
package com.renlevex.visiomoveessential.internal.datasource.poi

import com.renlevex.visiomoveessential.internal.models.VMEPoiInternal

internal interface VMEPoiInternalDao {
    fun getPoi(id: String): VMEPoiInternal?

    fun remove(id: String)
}
