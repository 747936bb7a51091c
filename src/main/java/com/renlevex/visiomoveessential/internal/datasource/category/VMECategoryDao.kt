/*
 * Contract for a category store: add a category, fetch one by ID, or list stored IDs.
 */
package com.renlevex.visiomoveessential.internal.datasource.category

import com.renlevex.visiomoveessential.models.VMECategory

internal interface VMECategoryDao {
    fun add(category: VMECategory)

    fun get(id: String?): VMECategory?

    fun getAllIDs(): List<String>
}
