package com.renlevex.visiomoveessential.internal.vg3dengine.managers

import com.renlevex.visiomoveessential.internal.vg3dengine.Vg3DEngineController
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineEnumType
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineObjectType
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEngineLine
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePosition
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.UUID

/**
 * Handles VERY low API calls with the 3D controller.
 */

internal class Vg3DEngineLineManager (val mVg3DEngineController: Vg3DEngineController) {
    /** List of all created lines.  */
    private var mAllLines: HashMap<UUID, Vg3DEngineLine>

    /**
     * Updates an existing line with the user data.
     *
     * @param id  The identifier of the line.
     * @param data The line properties. If a property is a Position, it will be converted to json.
     * If a property is lineType, it will be converted to string.
     */
    fun updateLine(id: UUID, data: JSONObject) {
        // sanitizeLineData edits the caller's JSONObject in place.
        val localData = sanitizeLineData(data)
        mVg3DEngineController.update(id, Vg3DEngineObjectType.LINE, localData)
    }

    /**
     * Updates a list of lines with user data . Supposes that lines exist in engine.
     *
     * @param lines List of lines to update.
     * @param data   Data that will update the lines.
     * @return true if ALL lines are updated, false otherwise.
     */
    fun updateLines(lines: ArrayList<Vg3DEngineLine>, data: JSONObject): Boolean {
        // The same sanitized data is applied to every line in the list.
        val localData = sanitizeLineData(data)
        // The controller gives one result per line. The first failure returns false, and an empty
        // result list counts as success.
        for (bRet in mVg3DEngineController.updateLines(lines, localData)) {
            if (!bRet) {
                return false
            }
        }
        return true
    }

    /**
     * Converts some data to JSON.
     *
     * @param data Json object containing lines attributes.
     * @return Returns a JSON containing line data ready to be used in the 3D Engine.
     */
    private fun sanitizeLineData(data: JSONObject): JSONObject {
        // Convert the positions to JSON objects.
        val positionsObj = data.opt("positions")
        // Only an ArrayList is converted. Elements that are not Vg3DEnginePosition are dropped,
        // and a value already given as a JSONArray is left untouched.
        if (positionsObj != null && positionsObj is ArrayList<*>) {
            val positionJSONArray = JSONArray()
            for (o in positionsObj) {
                if (o is Vg3DEnginePosition) {
                    positionJSONArray.put(o.toJSON())
                }
            }
            // This replaces the caller's list inside the same object.
            data.put("positions", positionJSONArray)
        }
        val lineType =
                data.optString("lineType")
        // A missing lineType reads as an empty string and is skipped.
        if (lineType.isNotEmpty()) {
            val controllerLineType = mVg3DEngineController.convertEnumValueToControllerString(
                    Vg3DEngineEnumType.LINE_TYPE, lineType)
            // If the engine has no matching name, the original lineType string is kept.
            if (controllerLineType != null) {
                data.put("lineType", controllerLineType)
            }
        }
        // The type is always forced to LINE, overriding any value the caller supplied.
        data.put("type", Vg3DEngineObjectType.LINE.type)
        return data
    }

    /* ----------------------------------------------------------------------------------------- */
    /* region Component call functions.                                                          */
    /* ----------------------------------------------------------------------------------------- */
    /**
     * Creates a new line belonging to the given layer.
     *
     * @param layerName Name of the layer the line should belongs to.
     * @param data      Line properties.
     * @return Newly created line.
     */
    @Throws(JSONException::class)
    fun createLine(layerName: String, data: JSONObject): Vg3DEngineLine {
        // Each line gets a fresh random id, which is also its key in mAllLines.
        val id = UUID.randomUUID()
        val localData = sanitizeLineData(data)
        mVg3DEngineController.create(id, layerName, Vg3DEngineObjectType.LINE, localData)
        // The line keeps the caller's data object, which sanitizeLineData has already converted in
        // place.
        val mLine = Vg3DEngineLine(id, layerName, data)
        mAllLines[id] = mLine
        return mLine
    }

    /**
     * Constructor.
     */
    init {
        mAllLines = HashMap()
    }
}
