package com.renlevex.visiomoveessential.internal.vg3dengine.interfaces

import org.json.JSONObject

/**
 * Engine map events: a single load notice, then stats after each draw.
 */
internal interface Vg3DEngineMapListener {
    /**
     * Called once just after map view creation finished.
     */
    fun mapViewDidLoad()

    /**
     * Notifies listeners that the 3D Engine has been drawn.
     *
     * @param stats Vg3DEngine stats.
     */
    fun postDraw(stats: JSONObject)
}
