/*
 * Collects a route request from a JSON object whose values may already be typed objects: origin,
 * destinations, destination order, request type, excluded modalities and attributes, and a
 * distance threshold. The init block turns engine enums, public VME enums or strings into engine
 * enums and defaults to IN_ORDER and SHORTEST. toJSON rebuilds a JSON object in which
 * Vg3DEnginePosition origins and destinations become coordinate arrays and other values pass
 * through unchanged.
 */
package com.renlevex.visiomoveessential.internal.vg3dengine.models

import com.renlevex.visiomoveessential.enums.VMERouteDestinationsOrder
import com.renlevex.visiomoveessential.enums.VMERouteRequestType
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineRouteDestinationsOrder
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineRouteRequestType
import org.json.JSONArray
import org.json.JSONObject

class Vg3DEngineRouteRequest(data: JSONObject) {

    /**
     * opt gives null for a missing key, so the origin falls back to an empty string, and toJSON
     * writes that string back.
     */
    private val mOrigin: Any = data.opt("origin")
            ?: ""

    private var mDestinations: ArrayList<Any> = ArrayList()
    /**
     * Uses -1.0 when the key is absent; toJSON always writes the threshold, so a request without
     * it comes out with distanceThreshold -1.0.
     */
    private val distanceThreshold: Double = data.optDouble(DISTANCE_THRESHOLD_KEY, DISTANCE_THRESHOLD_DEFAULT)
    private var mExcludedAttributes: ArrayList<String> = ArrayList()
    private var mExcludedModalities: ArrayList<String> = ArrayList()
    private var mDestinationsOrder: Vg3DEngineRouteDestinationsOrder
    private var mRequestType: Vg3DEngineRouteRequestType

    /**
     * Destinations are taken only when the value is a Kotlin ArrayList; any other value under that
     * key fails the cast and leaves the list empty.
     */
    init {
        (data.opt("destinations") as? ArrayList<Any>)?.let { mDestinations.addAll(it) }

        // Checks the engine enum first, then a string converted by the engine enum's lookup, then
        // the public enum; any other value, null included, gives IN_ORDER.
        mDestinationsOrder = when (val destinationsOrder = data.opt("destinationsOrder")) {
            is Vg3DEngineRouteDestinationsOrder -> destinationsOrder
            is String -> Vg3DEngineRouteDestinationsOrder.toVg3DEngineRouteDestinationsOrder(destinationsOrder)
            is VMERouteDestinationsOrder -> vgRouteDestinationOrderFromVmeRouteDestinationOrder(destinationsOrder)
            else -> Vg3DEngineRouteDestinationsOrder.IN_ORDER
        }

        // Follows the same pattern but checks the public enum before a string; any other value
        // gives SHORTEST.
        mRequestType = when (val requestType = data.opt("requestType")) {
            is Vg3DEngineRouteRequestType -> requestType
            is VMERouteRequestType -> vgRouteRequestTypeFromVmeRouteRequestType(requestType)
            is String -> Vg3DEngineRouteRequestType.toVg3DEngineRouteRequestType(requestType)
            else -> Vg3DEngineRouteRequestType.SHORTEST
        }

        (data.opt("excludedModalities") as? JSONArray)?.let {
            val excludedModalities = it as JSONArray?
            for (i in 0 until excludedModalities!!.length()) {
                val element: Any? = excludedModalities.get(i)
                // Non-string entries are skipped, so ["stairs", 3] keeps only "stairs".
                if (element is String) {
                    mExcludedModalities.add(element)
                }
            }
        }
        (data.opt("excludedAttributes") as? JSONArray)?.let {
            val excludedAttributes = it as JSONArray?
            for (i in 0 until excludedAttributes!!.length()) {
                val element: Any = excludedAttributes.get(i)
                if (element is String) {
                    mExcludedAttributes.add(element)
                }
            }
        }
    }

    /**
     * Maps each public order value to the engine value of the same name; this when has no else
     * branch, so adding a constant to VMERouteDestinationsOrder stops it compiling until a branch
     * is added.
     */
    private fun vgRouteDestinationOrderFromVmeRouteDestinationOrder(order: VMERouteDestinationsOrder): Vg3DEngineRouteDestinationsOrder = when (order) {
        VMERouteDestinationsOrder.IN_ORDER -> Vg3DEngineRouteDestinationsOrder.IN_ORDER
        VMERouteDestinationsOrder.CLOSEST -> Vg3DEngineRouteDestinationsOrder.CLOSEST
        VMERouteDestinationsOrder.OPTIMAL -> Vg3DEngineRouteDestinationsOrder.OPTIMAL
        VMERouteDestinationsOrder.OPTIMAL_FINISH_ON_LAST -> Vg3DEngineRouteDestinationsOrder.OPTIMAL_FINISH_ON_LAST
    }

    /**
     * Maps request types the same way, also without an else branch.
     */
    private fun vgRouteRequestTypeFromVmeRouteRequestType(type: VMERouteRequestType): Vg3DEngineRouteRequestType = when (type) {
        VMERouteRequestType.FASTEST -> Vg3DEngineRouteRequestType.FASTEST
        VMERouteRequestType.SHORTEST -> Vg3DEngineRouteRequestType.SHORTEST
    }

    fun toJSON(): JSONObject {
        val result = JSONObject()
        when (mOrigin) {
            is Vg3DEnginePosition -> {
                result.put("origin", (mOrigin as Vg3DEnginePosition).toJSON())
            }
            else -> {
                result.put("origin", mOrigin)
            }
        }
        val destinations = JSONArray()
        // Positions become coordinate arrays; strings and other values are put into the array
        // unchanged.
        for (destination in mDestinations) {
            when (destination) {
                is Vg3DEnginePosition -> {
                    destinations.put(destination.toJSON())
                }
                else -> {
                    destinations.put(destination)
                }
            }

        }
        result.put("destinations", destinations)
        result.put("destinationsOrder", mDestinationsOrder)
        result.put("requestType", mRequestType)
        val excludedAttributes = JSONArray()
        for (attribute in mExcludedAttributes) {
            excludedAttributes.put(attribute)
        }
        val excludedModalities = JSONArray()
        for (modality in mExcludedModalities) {
            excludedModalities.put(modality)
        }
        result.put("excludedAttributes", excludedAttributes)
        result.put("excludedModalities", excludedModalities)
        result.put(DISTANCE_THRESHOLD_KEY, distanceThreshold)
        return result
    }

    companion object {

        private const val DISTANCE_THRESHOLD_DEFAULT = -1.0
        private const val DISTANCE_THRESHOLD_KEY = "distanceThreshold"
    }

}
