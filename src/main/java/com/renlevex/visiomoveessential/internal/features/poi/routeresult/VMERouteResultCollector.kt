/*
 * Sends each route request to a route computer and gathers the results, then hands them to a
 * results runnable once every request has finished or failed. start issues one computeRoute per
 * request and raises a pending count for each. Both callbacks lower the count, and the one that
 * brings it to zero passes the collected list to the runnable and runs it. Failed requests add
 * nothing, and an empty request list reports an empty list at once.
 */
package com.renlevex.visiomoveessential.internal.features.poi.routeresult

import com.renlevex.visiomoveessential.callbacks.VMEComputeRouteCallback
import com.renlevex.visiomoveessential.internal.features.route.VMEComputeRouteInterface
import com.renlevex.visiomoveessential.models.VMERouteRequest
import com.renlevex.visiomoveessential.models.VMERouteResult

import java.util.ArrayList

internal class VMERouteResultCollector(
    routeRequestList: List<VMERouteRequest>,
    val runnable: VMERouteResultsRunnable
) : VMEComputeRouteCallback {
    private var routeRequests = routeRequestList
    /**
     * Holds only successful results, in the order their callbacks arrive.
     */
    private var routeResults = ArrayList<VMERouteResult>()
    private var netRouteCount = 0

    private val haveAllRoutesFinished: Boolean
        get() = netRouteCount == 0

    private fun informCallback() {
        runnable.setResults(routeResults)
        runnable.run()
    }

    private fun requestComputeRoute(
        routeRequest: VMERouteRequest,
        computeRouteInterface: VMEComputeRouteInterface
    ) {
        // Counted before the request is sent, so the pending total includes it whenever its
        // callback arrives.
        netRouteCount += 1
        computeRouteInterface.computeRoute(routeRequest, this)
    }

    private fun routeFinishedInformCallbackIfAllRoutesHaveFinished() {
        netRouteCount -= 1
        if (haveAllRoutesFinished) {
            informCallback()
        }
    }

    //
    // VMEComputeRouteCallback
    //
    override fun computeRouteDidFail(
        routeRequest: VMERouteRequest,
        reason: String?
    ) {
        routeFinishedInformCallbackIfAllRoutesHaveFinished()
    }

    override fun computeRouteDidFinish(
        routeRequest: VMERouteRequest,
        routeResult: VMERouteResult
    ): Boolean {
        routeResults.add(routeResult)
        routeFinishedInformCallbackIfAllRoutesHaveFinished()
        return false
    }

    //
    // VMERouteResultCollector
    //
    fun start(computeRouteInterface: VMEComputeRouteInterface) {
        if (routeRequests.isEmpty()) {
            informCallback()
        } else {
            for (routeRequest in routeRequests) {
                requestComputeRoute(routeRequest, computeRouteInterface)
            }
        }
    }
}
