/*
 * Reads layer settings from JSON on top of spatial config, defaulting lodFactor to 0.0 and
 * hostedVisible to false.
 */
package com.renlevex.visiomoveessential.internal.models

import org.json.JSONObject

internal class VMELayerConfig(data: JSONObject) : VMESpatialConfig(data) {
    private var mLodFactor = data.optDouble("lodFactor", 0.0)
    var mHostedVisible = data.optBoolean("hostedVisible", false)
}
