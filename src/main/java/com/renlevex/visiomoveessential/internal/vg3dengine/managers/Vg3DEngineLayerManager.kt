package com.renlevex.visiomoveessential.internal.vg3dengine.managers

import com.renlevex.visiomoveessential.internal.vg3dengine.Vg3DEngineController
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineObjectType
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEngineLayer
import org.json.JSONObject

/**
 * Handles VERY low API calls with the 3D controller.
 */

internal class Vg3DEngineLayerManager(  /** 3D Engine controller reference.  */
    private val vg3DEngineController: Vg3DEngineController) {

    /** Reference to the special Outside Layer object. */
    private var outsideLayer: Vg3DEngineLayer? = null

    /** The map of all current Layers where their name is the key.  */
    private var mLayers = HashMap<String, Vg3DEngineLayer>()

    /**
     * Provides the layers list.
     *
     * @return The 3DEngine Layers list.
     */
    val layers: List<Vg3DEngineLayer>
        get() = mLayers.values.toList()

    /**
     * Provides the height range of the layer called name.
     *
     * @param  name Name of the layer for which we want to get the height range.
     * @return Height range of the layer called name, or 0.0 if the layer is unknown.
     */
    fun getHeightRangeForLayer(name: String): Double {
        // Unknown layer names give 0.0, never an error.
        var range = 0.0
        val layer = mLayers[name]
        if (layer != null) {
            range = (layer.mMinAltitude + layer.mMaxAltitude) * 0.5
        }
        return range
    }

    /**
     * Provides the Layer identified with its layerId.
     *
     * @param layerId Name of the layer
     * @return The requested Layer or null if the id was not connected to a Layer object in the engine.
     */
    fun getLayer(layerId: String): Vg3DEngineLayer? {
        // Only layers seen by an earlier queryAllLayers call are found here.
        return mLayers[layerId]
    }

    /**
     * Fetches all current Layers from the 3D engine and stores them by name.
     *
     * @return A map of all known Layers, keyed by their name.
     */
    fun queryAllLayers(): HashMap<String, Vg3DEngineLayer> {
        // Only String keys from the engine reply are kept as layers; others are skipped.
        val queryAll = vg3DEngineController.queryAll(Vg3DEngineObjectType.LAYER)
        for ((key, value) in queryAll) {
            if (key is String) {
                val layer = Vg3DEngineLayer(value)
                // The "outside" layer is also kept apart, so setVisible can fall back to it for
                // unknown names.
                if (key == "outside") {
                    outsideLayer = layer
                }
                mLayers[key] = layer
            }
        }
        // This is the live internal map, not a copy. Layers from earlier queries stay in it
        // because entries are never removed.
        return mLayers
    }

    /**
     * Sets if a Layer is visible or not.
     *
     * @param layerId Name of the layer
     * @param bIsVisible `true` if we want to make it visible, `false` if we want to hide it.
     * @param isHosted `true` if panAndZoomable, `false` otherwise
     */
    fun setVisible(layerId: String, bIsVisible: Boolean, isHosted: Boolean) {
        // Unknown layers fall back to the outside layer.
        val layer = mLayers[layerId] ?: outsideLayer
        val data = JSONObject()
        data.put("isVisible", bIsVisible)
        // For the outside layer shown without hosting, only isVisible is sent. Every other case
        // also sends hostedVisible and forces LOD0 whenever the layer is not hosted.
        if (layerId != "outside" || isHosted) {
            data.put("hostedVisible", isHosted)
            data.put("forceLOD0", !isHosted)
        }
        updateWithViewHandle(layer!!.name, data)
        // The cached flags are set after the engine call, whatever that call returned.
        layer.mVisible = bIsVisible
        layer.mHostedVisible = isHosted
    }

    /**
     * Calls the updateDataWithViewHandle function of the 3D Engine and returns what it tells.
     *
     * @param objectID Identifier of the object.
     * @param data New data of the object.
     * @return `True` if the update was successful, `False` otherwise.
     */
    fun updateWithViewHandle(objectID: String, data: JSONObject): Boolean {
        return vg3DEngineController.updateDataWithViewHandle(objectID, Vg3DEngineObjectType.LAYER, data)
    }
}
