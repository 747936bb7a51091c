package com.renlevex.visiomoveessential.internal.core.signals

import com.renlevex.visiomoveessential.internal.datasource.category.VMECategoryDao
import com.renlevex.visiomoveessential.internal.datasource.poi.VMEPoiDao
import com.renlevex.visiomoveessential.internal.datasource.poi.VMEPoiInternalDao

/**
 * POIs data have been loaded.
 *
 * @property mPoiDao the [VMEPoiDao].
 * @property mCategoryDao the [VMECategoryDao].
 * @property mPoiInternalDao the [VMEPoiInternalDao].
 */
internal class VMEPoiDataLoadedSignal(
    var mPoiDao: VMEPoiDao,
    var mCategoryDao: VMECategoryDao,
    var mPoiInternalDao: VMEPoiInternalDao
) : VMESignal() {
    /**
     * Flags POI data loading as a state machine signal; unlike data class signals, instances
     * compare by identity.
     */
    override fun isStateMachineSignal() = true
}
