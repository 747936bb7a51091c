/*
 * Turns route and routability questions into JSON queries for the 3D engine controller and reads
 * back its answers. computeRouteDirect serializes a route request, swaps enum objects for the
 * controller's own strings and wraps the compute result in a route model. Both isRoutable
 * overloads send an isRoutable query through the venue-scoped compute call and read a single
 * result flag.
 */
package com.renlevex.visiomoveessential.internal.vg3dengine.managers

import com.renlevex.visiomoveessential.internal.vg3dengine.Vg3DEngineController
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineEnumType
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineQueryType
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineRouteDestinationsOrder
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineRouteRequestType
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePosition
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEngineRoute
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEngineRouteRequest

import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

internal class Vg3DEngineRouteManager internal constructor(val mVg3DEngineController: Vg3DEngineController){
    var mAllModalities: ArrayList<String> = arrayListOf()
    var mAllAttributes: ArrayList<String> = arrayListOf()

    /**
     * Both destinationsOrder and requestType keys must be present in the request JSON, because
     * JSONObject.get throws JSONException for an absent key.
     */
    @Throws(JSONException::class)
    fun computeRouteDirect(request: Vg3DEngineRouteRequest): Vg3DEngineRoute {
        val json: JSONObject = request.toJSON()
        json.put("query", Vg3DEngineQueryType.COMPUTE_ROUTE.query)

        // toJSON may leave enum objects in the JSON; the controller takes its own string, so the
        // enum's name is translated by convertEnumValueToControllerString and overwrites the same
        // key.
        if (json.get( "destinationsOrder" ) is Vg3DEngineRouteDestinationsOrder ) {
            json.put( "destinationsOrder",
                mVg3DEngineController.convertEnumValueToControllerString( Vg3DEngineEnumType.DESTINATION_ORDER,  (json.get( "destinationsOrder" ) as Vg3DEngineRouteDestinationsOrder).name )
            )
        }

        if (json.get( "requestType" ) is Vg3DEngineRouteRequestType ) {
            json.put( "requestType",
                mVg3DEngineController.convertEnumValueToControllerString( Vg3DEngineEnumType.ROUTE_REQUEST_TYPE,  (json.get( "requestType" ) as Vg3DEngineRouteRequestType).name )
            )
        }
        // The returned object's text is parsed by the route model.
        val jsonResult  = mVg3DEngineController.compute(json).toString()

        return Vg3DEngineRoute(jsonResult)
    }

    /**
     *  Checks whether a POI is routable.
     *
     *  @param poiID The id of POI to check.
     *
     *  @returns true if the POI is routable, else false.
     */
    fun isRoutable(poiID: String): Boolean {
        val json = JSONObject().put("query","isRoutable").put("poiId",poiID)
        val result = mVg3DEngineController.computeWithVenueHandle(json)

        // optString gives an empty string when result is missing, so no answer reads as false; a
        // boolean true also matches, since optString stringifies it.
        return result.optString("result") == "true"
    }

    /**
     *  Checks whether a position is routable.
     *
     *  @param position:The position to check.
     *  @param distanceThreshold The distance threshold.
     *
     *  @returns true if the position is routable, else false.
     */
    fun isRoutable(position: Vg3DEnginePosition, distanceThreshold: Double): Boolean {
        val json = JSONObject().put("query","isRoutable")
            .put("position",position.toJSON())
            .put("distanceThreshold",distanceThreshold)
        val result = mVg3DEngineController.computeWithVenueHandle(json)

        return result.optString("result") == "true"
    }
}
