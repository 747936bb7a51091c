/*
 * Turns a venue layout JSON object into VMEVenueLayout, VMEBuilding and VMEFloor models. build
 * reads the venue fields and walks the "buildings" object, calling buildBuilding for each entry,
 * which in turn walks its "floors" object and calls buildFloor for each entry. Missing text fields
 * come back as empty strings, and entries under "buildings" or "floors" that are not JSON objects
 * are skipped without error.
 */
package com.renlevex.visiomoveessential.internal.features.loader

import com.renlevex.visiomoveessential.internal.models.VMEBuilding
import com.renlevex.visiomoveessential.internal.models.VMEFloor
import com.renlevex.visiomoveessential.internal.models.VMEVenueLayout

import org.json.JSONException
import org.json.JSONObject

internal class VMEVenueLayoutBuilder {
    private fun buildBuilding(buildingId: String, json: JSONObject): VMEBuilding {
        val name = json.optString("name", "")
        val shortName = json.optString("shortName", "")
        val description = json.optString("description", "")
        // This is a var because an absent or empty "defaultFloor" is replaced below by the
        // lowest-level floor.
        var defaultFloorId = json.optString("defaultFloor", "")
        val displayIndex = json.optInt("displayIndex")
        val exploreTo = json.optBoolean("exploreTo", true)
        val exploreFrom = json.optBoolean("exploreFrom", true)

        val floors = mutableMapOf<String, VMEFloor>()

        json.optJSONObject("floors")?.let { jsonFloors ->
            for (floorId in jsonFloors.keys()) {
                jsonFloors.optJSONObject(floorId)?.let { jsonFloor ->
                    floors[floorId] = buildFloor(floorId, jsonFloor)
                }
            }
        }

        // Only floors with levelIndex 0 or above compete for the lowest level, and a floor with no
        // "levelIndex" reads as 0 through optInt. Example: floors A at -1, B at 2 and C at 0 leave
        // B and C, so C is chosen. With no qualifying floor the id is "", and on ties minByOrNull
        // keeps the first floor in map insertion order.
        val levels = floors.filterValues { it.levelIndex >= 0 }
        val minimalLevelFloorIdEntry = levels.minByOrNull { (_, floor) -> floor.levelIndex }
        val minimalLevelFloorId = minimalLevelFloorIdEntry?.value?.id ?: ""

        if (defaultFloorId.isEmpty()) {
            defaultFloorId = minimalLevelFloorId
        }

        return VMEBuilding(
            buildingId,
            name,
            shortName,
            description,
            defaultFloorId,
            minimalLevelFloorId,
            displayIndex,
            exploreTo,
            exploreFrom,
            floors
        )
    }

    private fun buildFloor(floorId: String, json: JSONObject): VMEFloor {
        val levelIndex = json.optInt("levelIndex")
        val layer = json.optString("layer")
        val name = json.optString("name", "")
        val shortName = json.optString("shortName", "")
        val description = json.optString("description", "")
        val stackGap = json.optDouble("stackGap", 0.5)
        val stackHeightMin = json.optDouble("stackHeightMin", 0.0)
        val stackHeightMax = json.optDouble("stackHeightMax", 3.0)
        val connectedFloorsArray = arrayListOf<String>()
        // A "connectedFloors" value that is not an array makes getJSONArray throw. The exception
        // is printed and the floor is still built with whatever ids were collected.
        try {
            if (json.has("connectedFloors")) {
                val jsonArray = json.getJSONArray("connectedFloors")
                val length = jsonArray.length()
                for (i in 0 until length) {
                    connectedFloorsArray.add(jsonArray.get(i) as String)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return VMEFloor(
            floorId,
            layer,
            name,
            shortName,
            description,
            levelIndex,
            stackHeightMin,
            stackHeightMax,
            stackGap,
            connectedFloors = connectedFloorsArray
        )
    }

    internal fun build(jsonObject: JSONObject): VMEVenueLayout {
        val name = jsonObject.optString("name")
        val shortName = jsonObject.optString("shortName")
        val layer = jsonObject.optString("layer")
        // Stored as read; it is not checked against the keys of the buildings map.
        val defaultBuilding = jsonObject.optString("defaultBuilding")

        val buildings = mutableMapOf<String, VMEBuilding>()
        jsonObject.optJSONObject("buildings")?.let { jsonBuildings ->
            for (buildingId in jsonBuildings.keys()) {
                jsonBuildings.optJSONObject(buildingId)?.let { jsonBuilding ->
                    buildings[buildingId] = buildBuilding(buildingId, jsonBuilding)
                }
            }
        }

        return VMEVenueLayout(
            name,
            layer,
            buildings,
            shortName,
            defaultBuilding
        )
    }
}
