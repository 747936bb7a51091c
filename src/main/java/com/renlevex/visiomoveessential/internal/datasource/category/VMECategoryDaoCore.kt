/*
 * Keeps categories in an in-memory map keyed by category ID, so adding a category whose ID is
 * already stored replaces the earlier one.
 */
package com.renlevex.visiomoveessential.internal.datasource.category

import com.renlevex.visiomoveessential.models.VMECategory

internal class VMECategoryDaoCore : VMECategoryDao {
    private val mCategoryDao = mutableMapOf<String, VMECategory>()

    override fun add(pCategory: VMECategory) {
        mCategoryDao[pCategory.id] = pCategory
    }

    override fun get(id: String?): VMECategory? {
        // A null or unknown ID yields null.
        return mCategoryDao[id]
    }

    override fun getAllIDs(): List<String> {
        return mCategoryDao.keys.toList()
    }
}
