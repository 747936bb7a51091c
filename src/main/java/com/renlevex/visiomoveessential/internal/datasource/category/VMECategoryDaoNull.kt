/*
 * Category store that keeps nothing: each call logs an error, adds are dropped, and reads return
 * null or an empty list.
 */
package com.renlevex.visiomoveessential.internal.datasource.category

import android.util.Log

import com.renlevex.visiomoveessential.models.VMECategory

internal class VMECategoryDaoNull : VMECategoryDao {

    private fun log() {
        // Logged at error level on each call, so a lookup that comes back empty is visible in the
        // log.
        Log.e(TAG, "Null DAO invoked, wait until sdk fully initialized")
    }

    override fun add(pCategory: VMECategory) {
        log()
    }

    override fun get(id: String?): VMECategory? {
        log()
        return null
    }

    override fun getAllIDs(): List<String> {
        log()
        return emptyList()
    }

    companion object {
        private const val TAG = "VMECategoryDaoNull"
    }
}
