/*
 * Creates, updates and removes navigation objects in the 3D engine. createNavigation first
 * rewrites the algorithm, route and type entries of the caller's JSON into engine form, then
 * builds the navigation from the data the engine reports back. removeNavigation deletes each
 * instruction's lines and maneuver decorator points, then the navigation, all in one remove
 * transaction. The layer manager is handed to every navigation it creates.
 */
package com.renlevex.visiomoveessential.internal.vg3dengine.managers

import com.renlevex.visiomoveessential.internal.vg3dengine.Vg3DEngineController
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineEnumType
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineObjectType
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEngineNavigation
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePosition
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEngineRoute
import org.json.JSONException
import org.json.JSONObject
import java.util.UUID

/**
 * Handles VERY low API calls with the 3D controller.
 */
internal class Vg3DEngineNavigationManager(val mVg3DEngineController: Vg3DEngineController,
                                           private val mLayerManager: Vg3DEngineLayerManager,
                                           private val mPointManager: Vg3DEnginePointManager) {

    /**
     * Creates the Navigation.
     *
     * @param data JSON Object.
     * @return an object of type Vg3DEngineNavigation.
     */
    @Throws(JSONException::class)
    fun createNavigation(data: JSONObject): Vg3DEngineNavigation {
        // Convert algorithm value to a 3D Engine control value.
        val algoValue = data.optString("algorithm")
        // A missing or empty algorithm gets the automatic algorithm string.
        if (algoValue.isNotEmpty()) {
            data.put("algorithm",
                    mVg3DEngineController.convertEnumValueToControllerString(
                            Vg3DEngineEnumType.NAVIGATION_ALGORITHM,
                            algoValue))
        } else {
            data.put("algorithm", "eNavigationAlgorithmAuto")
        }

        // Convert the route to JSON.
        val route = data["route"] as? Vg3DEngineRoute
        // data["route"] uses JSONObject.get, which throws JSONException when there is no route
        // key. A route that is not a Vg3DEngineRoute is left unchanged.
        route?.let { data.put("route", it.toJSON()) }

        data.put("type", mVg3DEngineController.convertEnumValueToControllerString(Vg3DEngineEnumType.OBJECT_TYPE, "NAVIGATION"))
        // The random UUID is the key for the engine calls below and for later removal or state
        // updates.
        val id = UUID.randomUUID()

        // AFAIK, there is no layer.
        mVg3DEngineController.createNavigation(id, "", Vg3DEngineObjectType.NAVIGATION, data)

        // Convert data to string.
        val rawData = mVg3DEngineController.getNavigationData(id).toString()
        // The returned object is built from the engine's stored data read back, not from the input
        // JSON.
        return Vg3DEngineNavigation(id, rawData, mLayerManager)
    }

    /**
     * Removes a Vg3DEngineNavigation object, including all its instructions (line, decorator).
     *
     * @param pNavigation The Vg3DEngineNavigation to be removed.
     */
    fun removeNavigation(pNavigation: Vg3DEngineNavigation)
    {
        // Every removal up to commitRemoveTransaction is grouped into one engine transaction.
        mVg3DEngineController.beginRemoveTransaction()
        for (instructionObject in pNavigation.mInstructions)
        {
            for (engineLine in instructionObject.mLines)
            {
                mVg3DEngineController.remove(engineLine.id, Vg3DEngineObjectType.LINE)
            }
            for (point in instructionObject.mManeuverDecorators)
            {
                // Decorators go through the point manager, while lines are removed directly
                // through the controller.
                mPointManager.removePoint(point.id)
            }
        }
        mVg3DEngineController.remove(pNavigation.id, Vg3DEngineObjectType.NAVIGATION)
        mVg3DEngineController.commitRemoveTransaction()
    }

    /**
     * Requires a "position" JSON array, because getJSONArray throws otherwise. Stores the engine's
     * reply in the navigation state and returns true only when that reply has at least one entry.
     */
    @Throws(JSONException::class)
    fun updateNavigationState(navigation: Vg3DEngineNavigation, data: JSONObject): Boolean {
        val position =
                Vg3DEnginePosition(data.getJSONArray("position"))
        data.put("position", position.toJSON())
        val ret = mVg3DEngineController.updateNavigationState(navigation.id, data)
        navigation.mState.update(ret)
        return ret.length() > 0
    }

    /**
     * Marker strings for waypoint, start and end maneuvers.
     */
    companion object {
        const val eVgManeuverTypeWaypoint = "marker_instruction_waypoint"
        const val eVgManeuverTypeStart = "marker_instruction_start"
        const val eVgManeuverTypeEnd = "marker_instruction_end"
    }
}
