/*
 * Overlays localized names, short names and descriptions onto a venue layout that is already
 * built. The public localize works bottom-up: each floor is localized, then each building with its
 * new floors, then the venue. All three levels look up their entry in the same flat JSON object,
 * keyed by floor id, building id or the venue's globalLayerName. Any field absent from an entry
 * keeps its current value.
 */
package com.renlevex.visiomoveessential.internal.features.loader

import com.renlevex.visiomoveessential.internal.models.VMEBuilding
import com.renlevex.visiomoveessential.internal.models.VMEFloor
import com.renlevex.visiomoveessential.internal.models.VMEVenueLayout
import com.renlevex.visiomoveessential.internal.utils.VMEAndroidLogger
import com.renlevex.visiomoveessential.internal.utils.VMELogger

import org.json.JSONObject

internal class VMEVenueLayoutTranslator
internal constructor(private val logger: VMELogger = VMEAndroidLogger()) {
    companion object {
        const val TAG = "VMEVenueLayoutTranslator"
    }

    internal fun localize(venueLayout: VMEVenueLayout, jsonObject: JSONObject): VMEVenueLayout {
        // Buildings are localized before the venue lookup so that both branches below carry the
        // localized buildings.
        val buildings = venueLayout.buildings.mapValues { (_, building) -> localize(building, jsonObject) }

        val jsonObjectForVenue = jsonObject.optJSONObject(venueLayout.globalLayerName)
        if (jsonObjectForVenue != null) {
            return venueLayout.copy(
                name = jsonObjectForVenue.optString("name", venueLayout.name),
                shortName = jsonObjectForVenue.optString("shortName", venueLayout.shortName),
                buildings = buildings
            )
        }
        else {
            // A venue without an entry still gets its localized buildings; only its own name and
            // shortName stay unchanged.
            logger.w(TAG, "No localization found for Venue ${venueLayout.globalLayerName}")
            return venueLayout.copy(
                buildings = buildings
            )
        }
    }

    private fun localize(building: VMEBuilding, jsonObject: JSONObject): VMEBuilding {
        // Floors are localized first so that a building without its own entry still carries
        // localized floors.
        val floors = building.floors.mapValues { (_, floor) -> localize(floor, jsonObject) }.toMutableMap()

        val jsonObjectForBuilding = jsonObject.optJSONObject(building.id)
        if (jsonObjectForBuilding != null) {
            return building.copy(
                name = jsonObjectForBuilding.optString("name", building.name),
                shortName = jsonObjectForBuilding.optString("shortName", building.shortName),
                description = jsonObjectForBuilding.optString("description", building.description),
                floors = floors
            )
        } else {
            logger.w(TAG, "No localization found for building ${building.id}")
            return building.copy(
                floors = floors
            )
        }
    }

    private fun localize(floor: VMEFloor, jsonObject: JSONObject): VMEFloor {
        val jsonObjectForFloor = jsonObject.optJSONObject(floor.id)
        if (jsonObjectForFloor != null) {
            return floor.copy(
                name = jsonObjectForFloor.optString("name", floor.name),
                shortName = jsonObjectForFloor.optString("shortName", floor.shortName),
                description = jsonObjectForFloor.optString("description", floor.description)
            )
        } else {
            // A warning is logged for every floor without an entry, so a partial localization file
            // produces one line per missing id.
            logger.w(TAG, "No localization found for floor ${floor.id}")
            return floor
        }
    }
}
