/*
 * Base spatial settings read once from a JSON object, with a default used for each key that is
 * absent.
 */
package com.renlevex.visiomoveessential.internal.models

import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePosition

import org.json.JSONObject

internal open class VMESpatialConfig(data: JSONObject) {

    var mId: String = data.optString("id") ?: ""
    var mVisible: Boolean = data.optBoolean("visible", false)
    /**
     * The position is always constructed. Any absent lon, lat or alt becomes 0.0, so an object
     * with no location keys yields all-zero coordinates rather than null.
     */
    var mPosition: Vg3DEnginePosition? = Vg3DEnginePosition(
        data.optDouble("lon", 0.0),
        data.optDouble("lat", 0.0),
        data.optDouble("alt", 0.0)
    )
    var mAnimated: Boolean = data.optBoolean("animated", false)
}
