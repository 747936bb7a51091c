package com.renlevex.visiomoveessential.internal.models

import com.renlevex.visiomoveessential.models.VMEBuildingInfo
import com.renlevex.visiomoveessential.models.VMEFloorInfo
import com.renlevex.visiomoveessential.models.VMESceneContext
import com.renlevex.visiomoveessential.models.VMEVenueInfo
import java.util.Collections

/**
 * This class represents, in immutable form, a viable and valid layout description file for
 * VisioMove venues. It provides an useful abstraction of such files.
 * It also provides services to navigate a layout object.
 */
internal data class VMEVenueLayout(
        /**
         * Actual name of the venue.
         */
        val name: String,
        /**
         * Global layer name.
         * If the empty String is provided then the global view is not available.
         */
        val globalLayerName: String,
        /**
         * The list of building in this venue.
         * This map is sorted on the display index.
         */
        var buildings: Map<String, VMEBuilding> = mapOf(),
        /**
         * Short name of the venue.
         */
        val shortName: String,
        /**
         * Identifier of the building which must be the first to be displayed.
         * This building must be part of the building collection.
         */
        private val defaultBuilding: String) {

    init {
        // Rebuilds the map in ascending displayIndex order. toMap keeps insertion order, so every
        // later walk over buildings runs in display order. sortedBy is stable, so equal indexes
        // keep their input order.
        buildings =
                buildings
                        .toList()
                        .sortedBy { it.second.displayIndex }
                        .toMap()
    }


    /** @return the matching building for this layout. */
    fun getBuildingByFloorId(floorId: String?) : VMEBuilding? = buildings
        .filter { it.value.floors.containsKey(floorId) }
        .values
        .firstOrNull()


    /** @return the matching building for this layout . */
    fun getBuildingById(id: String): VMEBuilding? = buildings[id]


    /**
     * @return the scene context that must be used by default to display the venue.
     */
    fun getDefaultSceneContext(): VMESceneContext? {
        // Stays null when the layout has neither buildings nor a global layer.
        var defaultSceneContext: VMESceneContext? = null
        if (isFloorModeAvailable()) {
            // floorMode takes priority over globalMode
            val defaultBuildingId = if (defaultBuilding.isEmpty()) {
                // Fall back to the building with display index 0
                buildings.values.firstOrNull { it.displayIndex == 0 }?.id
            } else {
                defaultBuilding
            }
            if (defaultBuildingId != null) {
                // An id that is not a key of buildings yields null here, not an exception.
                defaultSceneContext = buildings[defaultBuildingId]?.getDefaultScene()
            }
        } else if (isGlobalModeAvailable()) {
            defaultSceneContext = VMESceneContext()
        }
        return defaultSceneContext
    }

    /**
     * Retrieve the display name for a layer.
     *
     * @param  pLayerName               The layerName.
     * @return the display name for this layerName, the name of the floor for floor layer or the
     * global layer name for the global view.
     */
    fun getDisplayNameByLayerName(pLayerName: String): String? {
        // Throws NullPointerException when the name matches neither the global layer nor any floor
        // layer id.
        getSceneByLayerName(pLayerName)!!.run {
            return if (isOutside()) {
                globalLayerName
            } else {
                // The lookup goes by floor id alone and takes the first building in display order
                // that holds it, not the context's own building id.
                val building = getBuildingByFloorId(floorID)
                val floor = building!!.floors[floorID]
                floor!!.name
            }
        }
    }

    /**
     * getFocusedAndConnectedBuilding
     *
     * @param  pCurrentBuilding     The current Building.
     * @param  pCurrentFloor        The current Floor.
     * @return An unmodifiable list of VMEBuilding with current building first
     * followed by connected buildings.
     */
    fun getFocusedAndConnectedBuilding(
        pCurrentBuilding: VMEBuilding?,
        pCurrentFloor: VMEFloor?
    ) : List<VMEBuilding> {
        // No duplicates are removed. A connected floor in the current building adds that building
        // again. Connected ids that match no building are skipped. With no current building, the
        // list starts with the connected buildings.
        val tmpCurrentBuildingAndConnecteds = ArrayList<VMEBuilding>()
        if (pCurrentBuilding != null) {
            tmpCurrentBuildingAndConnecteds.add(pCurrentBuilding)
        }
        if (pCurrentFloor != null) {
            pCurrentFloor.connectedFloors.forEach { floorId ->
                getBuildingByFloorId(floorId)?.let {
                    tmpCurrentBuildingAndConnecteds.add(it)
                }
            }
        }

        return Collections.unmodifiableList(tmpCurrentBuildingAndConnecteds)
    }

    /**
     * getFocusedAndConnectedFloors
     *
     * @param  pCurrentFloor        The current Floor.
     * @return An unmodifiable list of VMEFloor with current floor first
     * followed by connected floors.
     */
    fun getFocusedAndConnectedFloors(pCurrentFloor: VMEFloor?): List<VMEFloor> {
        val tmpCurrentBuildingAndConnecteds = ArrayList<VMEFloor>()
        if (pCurrentFloor != null) {
            tmpCurrentBuildingAndConnecteds.add(pCurrentFloor)
            // The current floor stays first. Connected ids that resolve to no floor are dropped
            // silently.
            pCurrentFloor.connectedFloors.forEach { floorId ->
                getBuildingByFloorId(floorId)?.let {
                    it.getFloorWithId(floorId)?.let { floor ->
                        tmpCurrentBuildingAndConnecteds.add(floor)
                    }
                }
            }
        }
        return Collections.unmodifiableList(tmpCurrentBuildingAndConnecteds)
    }

    /**
     * getLayerNameForSceneContext
     *
     * @param  pSceneContext The sceneContext.
     * @return string the layerName for a SceneContext.
     */
    fun getLayerNameForSceneContext(pSceneContext: VMESceneContext): String? {
        // Null when an outside context has no global layer, or when the building or floor id does
        // not resolve.
        var retStr: String? = null
        if (pSceneContext.isOutside()) {
            if (isGlobalModeAvailable()) {
                retStr = globalLayerName
            }
        } else {
            val currentBuilding = buildings[pSceneContext.buildingID]
            val currentFloor = currentBuilding?.floors?.get(pSceneContext.floorID)
            if (currentFloor != null) {
                retStr = currentFloor.layerId
            }
        }
        return retStr
    }


    /**
     * Retrieve the sceneContext for a floor using the layer name.
     *
     * @param  layerName               The layerName.
     * @return A sceneContext object for a layerName.
     */
    fun getSceneByLayerName(layerName: String): VMESceneContext? {
        // In global mode the sceneContext is the map context
        if (isGlobalModeAvailable() && globalLayerName.contentEquals(layerName)) {
            // The global name is tested first, so a floor whose layerId equals the global layer
            // name is never returned here.
            return VMESceneContext()
        }

        // in floor mode the layerName is the layer id
        buildings.forEach { (_, building) ->
            building.floors.forEach { (_, floor) ->
                if (floor.layerId == layerName) {
                    // The first match in building display order wins if a layer id is repeated.
                    return VMESceneContext(building.id, floor.id)
                }
            }
        }
        return null
    }


    /**
     * Indicates if this layout has at least one available floor.
     */
    fun isFloorModeAvailable(): Boolean = buildings.isNotEmpty()

    /**
     * Indicates if this layout has a global view layer.
     */
    fun isGlobalModeAvailable(): Boolean = !globalLayerName.isEmpty()

    /**
     * Retrieves and populate two given arrays with  the matching building and floor description
     * objects for the given building and floor identifiers (optional).
     * The provided building and floor arrays are used as a container for the results.
     *
     * @param buildingId              that needs to retrieve a  name and description for.
     * @param floorId                 that needs to retrieve a  name and description for.
     * @param buildingsToPopulate     Array to populate with the retrieved building object.
     * @param floorsToPopulate        Array to populate with the retrieved floor object.
     * @return true if the search has been successful. False otherwise.
     */
    fun retrieveBuildingAndFloor(
        buildingId: String?,
        floorId: String?,
        buildingsToPopulate: ArrayList<VMEBuilding>,
        floorsToPopulate: ArrayList<VMEFloor>
    ) : Boolean {
        // Without identifiers, the global view is the valid target
        if ((buildingId.isNullOrEmpty() && floorId.isNullOrEmpty()) && isGlobalModeAvailable()) {
            // This succeeds without adding anything to either array, so true can come with both
            // lists empty. Without a global layer, empty ids fall through to false.
            return true
        }

        var building: VMEBuilding? = null
        var floor: VMEFloor? = null
        // When both ids are given, the building id wins and the floor must belong to that
        // building. The floor id alone is used only when the building id is empty.
        if (!buildingId.isNullOrEmpty()) {
            building = buildings[buildingId]
            if (building != null) {
                // The building is added before the floor is checked, so on a false result
                // buildingsToPopulate may already hold one entry.
                buildingsToPopulate.add(building)
                if (!floorId.isNullOrEmpty()) {
                    floor = building.getFloorWithId(floorId = floorId)
                    if (floor != null) {
                        floorsToPopulate.add(floor!!)
                        return true
                    } else {
                        return false
                    }
                } else {
                    if (building.defaultFloorId.isNotEmpty()) {
                        floor = building.getFloorWithId(building.defaultFloorId)
                        if (floor != null) {
                            floorsToPopulate.add(floor!!)
                            return true
                        }
                        // Reached only when the default floor id is set but names no floor of this
                        // building. An empty default floor id skips both fallbacks and returns
                        // false.
                        floor = building!!.getFloorFromLevelIndex(0);
                        if (floor!=null) {
                            floorsToPopulate.add(floor!!)
                            return true
                        }
                    }
                    return false
                }
            } else {
                return false
            }
        } else if (!floorId.isNullOrEmpty()) {
            building = getBuildingByFloorId(floorId = floorId)
            if (building != null) {
                buildingsToPopulate.add(building)
                floor = building.getFloorWithId(floorId)
                if (floor != null) {
                    floorsToPopulate.add(floor!!)
                    return true
                } else {
                    return false
                }
            } else {
                return false
            }
        }
        return false
    }

    /**
     * Buildings come out in display order because of the sort in init. defaultBuilding is passed
     * as stored and may be empty.
     */
    fun toVenueInfo(): VMEVenueInfo = VMEVenueInfo(
        mapName = this.name,
        mapShortName = this.shortName,
        defaultBuildingId = this.defaultBuilding,
        globalLayerName = this.globalLayerName,
        buildings = this.buildings.map { (buildingId, building) ->
            VMEBuildingInfo(
                id = buildingId,
                name = building.name,
                shortName = building.shortName,
                description = building.description,
                displayIndex = building.displayIndex,
                defaultFloorId = building.defaultFloorId,
                groundFloorId = building.groundFloorId,
                floors = building.floors.map { (floorId, floor) ->
                    VMEFloorInfo(
                        id = floorId,
                        name = floor.name,
                        shortName = floor.shortName,
                        description = floor.description,
                        levelIndex = floor.levelIndex,
                        connectedFloorsId = floor.connectedFloors
                    )
                }
            )
        }
    )

    companion object {

        const val NAME_KEY = "name"
        const val SHORTNAME_KEY = "shortName"
        const val LAYER_KEY = "layer"
        const val BUILDINGS_KEY = "buildings"
        const val DEFAULT_BUILDING_KEY = "defaultBuilding"
    }
}
