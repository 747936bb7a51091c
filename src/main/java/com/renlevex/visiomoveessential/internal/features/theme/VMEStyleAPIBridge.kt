package com.renlevex.visiomoveessential.internal.features.theme

import com.renlevex.visiomoveessential.internal.vg3dengine.Vg3DEngine
import org.json.JSONException

/**
 * Hands the map style calls of the public API to the 3D engine.
 */
internal class VMEStyleAPIBridge(private val vg3DEngine: Vg3DEngine) : VMEStyleInterface {

    @Throws(JSONException::class)
    override fun setMapFont(filePath: String): Boolean = vg3DEngine.setMapFont(filePath)
}
