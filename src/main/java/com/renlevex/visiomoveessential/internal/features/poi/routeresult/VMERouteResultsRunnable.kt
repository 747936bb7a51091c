/*
 * Keeps only the route results shorter than a POI filter's radius, sorts them by ascending length
 * and reports them to the filter callback. setResults has to store the list before run is called.
 */
package com.renlevex.visiomoveessential.internal.features.poi.routeresult

import com.renlevex.visiomoveessential.callbacks.VMEPoiFilterCallback
import com.renlevex.visiomoveessential.models.VMEPoiFilter
import com.renlevex.visiomoveessential.models.VMERouteResult

import java.util.ArrayList
import java.util.Collections

internal class VMERouteResultsRunnable(
    private val mFilter: VMEPoiFilter,
    private val mCallback: VMEPoiFilterCallback
) : Runnable {
    private var mResults: List<VMERouteResult>? = null

    private fun filterRouteResults(
        resultList: List<VMERouteResult?>?,
        filter: VMEPoiFilter
    ): List<VMERouteResult> {
        val unfilteredResults = ArrayList<VMERouteResult>()

        // A null list, as when run is called before setResults, fails this assertion.
        for (unfilteredRouteResult in resultList!!) {
            // The test is strictly less than: with radius 200, lengths 50, 300 and 200 keep only
            // 50.
            if (unfilteredRouteResult!!.length < filter.radius) {
                unfilteredResults.add(unfilteredRouteResult)
            }
        }

        return unfilteredResults
    }

    private fun sortRouteResults(resultList: List<VMERouteResult>): MutableList<VMERouteResult> {
        // Sorts a copy, so the list passed in keeps its order.
        val copyToSort = ArrayList(resultList)

        // Sorts by ascending length; Collections.sort is stable, so equal lengths keep their
        // relative order.
        Collections.sort(copyToSort) { lhs, rhs ->
            when {
                lhs == null || rhs == null -> 0
                lhs.length > rhs.length -> 1
                lhs.length < rhs.length -> -1
                else -> 0
            }
        }

        return copyToSort
    }

    override fun run() {
        val filteredResults = filterRouteResults(mResults, mFilter)
        val sortedResults = sortRouteResults(filteredResults)
        mCallback.poiFilterDidFinish(mFilter, sortedResults)
    }

    fun setResults(
        resultList: List<VMERouteResult>?
    ) {
        mResults = resultList
    }
}
