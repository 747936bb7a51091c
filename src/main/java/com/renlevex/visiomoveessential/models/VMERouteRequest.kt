/*
 * Collects the inputs for a route computation: request type, destination order, flags, a distance
 * threshold, an origin and an ordered destination list. The typed overloads store each destination
 * and the origin as a POI id String or a VMEPosition, while addDestinations accepts any collection
 * unchecked. copy builds a new request with the same settings and a new list that holds the same
 * destination elements.
 */
package com.renlevex.visiomoveessential.models

import com.renlevex.visiomoveessential.enums.VMERouteDestinationsOrder
import com.renlevex.visiomoveessential.enums.VMERouteRequestType

class VMERouteRequest(
        var requestType: VMERouteRequestType,
        var routeDestinationOrder: VMERouteDestinationsOrder,
        var isAccessible: Boolean = false,
        var animateAllRoute: Boolean = false,
        val distanceThreshold: Double = -1.0
) {

    /**
     * Outside the SDK it can only be set through the String or VMEPosition overloads.
     */
    var origin: Any? = null
        internal set
    val mDestinations: ArrayList<Any> = ArrayList()

    fun removeDestinationAtIndex(index: Int) {
        // An index at or past the end is ignored, but a negative index still reaches removeAt and
        // throws.
        if (mDestinations.size > index) {
            mDestinations.removeAt(index)
        }
    }

    fun replaceDestination(index: Int, destination: Any) {
        // Unlike removal, an out-of-range index here throws.
        mDestinations[index] = destination
    }

    fun removeAllDestinations() {
        mDestinations.clear()
    }


    fun addDestination(position: VMEPosition) {
        mDestinations.add(position)
    }

    fun addDestination(poiID: String) {
        mDestinations.add(poiID)
    }

    fun addDestinations(destinations: Collection<Any>) {
        mDestinations.addAll(destinations)
    }

    fun setOrigin(origin: String) {
        this.origin = origin
    }

    fun setOrigin(origin: VMEPosition) {
        this.origin = origin
    }

    internal fun copy(): VMERouteRequest {
        val rr = VMERouteRequest(requestType, routeDestinationOrder, isAccessible, animateAllRoute, distanceThreshold)
        rr.addDestinations(mDestinations)
        // An empty String origin is not carried over, so the copy's origin stays null.
        if (origin is String && (origin as String).isNotEmpty()) {
            rr.setOrigin(origin as String)
        } else if (origin is VMEPosition) {
            rr.setOrigin(origin as VMEPosition)
        }
        return rr
    }

}
