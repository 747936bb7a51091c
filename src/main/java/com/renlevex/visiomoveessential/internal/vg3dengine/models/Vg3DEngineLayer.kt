/*
 * Builds a layer model from a JSON map, copying name, factors, visibility flags and altitude
 * bounds with defaults and fixing the object type to LAYER. Semantic tag and distance policy start
 * at FLOOR and E_WORLD_AXIS_Z. Each may then be replaced from the map, either by an enum object or
 * by a string parsed with the matching helper.
 */
package com.renlevex.visiomoveessential.internal.vg3dengine.models

import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineDistancePolicy
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineLayerSemanticTag
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineLayerType
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineObjectType

import org.json.JSONObject

internal class Vg3DEngineLayer(data: JSONObject) {

    private var animation : Vg3DEngineAnimation? = null

    var mPosition : Vg3DEnginePosition

    val name : String
    private var loadFactor : Double
    val LODFactor : Double
    var mVisible: Boolean
    private var semanticTag : Vg3DEngineLayerSemanticTag
    private var distancePolicy : Vg3DEngineDistancePolicy
    private var archivePath : String
    var mHostedVisible: Boolean
    private var layerType : Vg3DEngineLayerType

    val mType: Vg3DEngineObjectType
    var mMinAltitude: Double
    var mMaxAltitude: Double

    init {
        // The position always starts at the origin; no key of data is read for it.
        mPosition = Vg3DEnginePosition(0.0,0.0,0.0)
        name = data.optString("name")
        loadFactor= data.optDouble("loadFactor", 0.0)
        LODFactor= data.optDouble("LODFactor", 0.0 )
        mVisible = data.optBoolean("isVisible",true)
        semanticTag = Vg3DEngineLayerSemanticTag.FLOOR
        distancePolicy = Vg3DEngineDistancePolicy.E_WORLD_AXIS_Z
        archivePath = data.optString("archivePath")
        mHostedVisible = data.optBoolean("hostedVisible", true)
        layerType = Vg3DEngineLayerType.SIMPLE
        mType = Vg3DEngineObjectType.LAYER
        mMinAltitude = data.optDouble("minAltitude", 0.0)
        mMaxAltitude = data.optDouble("maxAltitude",  0.0)

        // data.get throws JSONException when semanticTag or distancePolicy is absent, so both keys
        // must be present. An enum value is used directly, a non-empty string is parsed, and any
        // other value keeps the default.
        if ( data.get( "semanticTag" ) as? Vg3DEngineLayerSemanticTag != null ) {
            semanticTag = data.get( "semanticTag" ) as Vg3DEngineLayerSemanticTag
        } else if ( (data.get( "semanticTag" ) as? String)?.length ?: 0 > 0 ) {
            semanticTag = layerSemanticTagFromString( data.get( "semanticTag" ) as String)
        }
        if ( data.get( "distancePolicy" ) as? Vg3DEngineDistancePolicy != null ) {
            distancePolicy = data.get( "distancePolicy" ) as Vg3DEngineDistancePolicy
        } else if ( (data.get( "distancePolicy" ) as? String)?.length ?: 0 > 0 ) {
            distancePolicy = distancePolicyFromString((data.get( "distancePolicy" ) as String))
        }
    }

    /**
     * Every input maps to E_WORLD_AXIS_Z; a string not containing eWorldAxisZ is printed to
     * standard output first.
     */
    private fun distancePolicyFromString(_distancePolicy: String) : Vg3DEngineDistancePolicy {
        return if (_distancePolicy.contains("eWorldAxisZ")) {
            Vg3DEngineDistancePolicy.E_WORLD_AXIS_Z
        } else {
            print(_distancePolicy)
            Vg3DEngineDistancePolicy.E_WORLD_AXIS_Z
        }
    }

    /**
     * Every input maps to FLOOR; a string not containing floor, such as ceiling, is printed first
     * and still yields FLOOR.
     */
    private fun layerSemanticTagFromString(_layerSemanticTag: String) : Vg3DEngineLayerSemanticTag {
        return if (_layerSemanticTag.contains("floor")) {
            Vg3DEngineLayerSemanticTag.FLOOR
        } else {
            print(_layerSemanticTag)
            Vg3DEngineLayerSemanticTag.FLOOR
        }
    }

    private fun layerTypeFromString(_layerType: String) : Vg3DEngineLayerType {
        return if (_layerType.contains("Simple")) {
            Vg3DEngineLayerType.SIMPLE
        } else {
            print(_layerType)
            Vg3DEngineLayerType.SIMPLE
        }
    }

    fun setVisible(visible: Boolean) {
        this.mVisible = visible
    }

    /**
     * Only the animation is stored; passing null clears it.
     */
    fun setAnimation(id : String, animation : Vg3DEngineAnimation?) {
        this.animation = animation
    }

}
