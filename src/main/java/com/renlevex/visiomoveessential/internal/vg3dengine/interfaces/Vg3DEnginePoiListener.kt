package com.renlevex.visiomoveessential.internal.vg3dengine.interfaces

import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePosition

/**
 * Receives the UUID and position of a POI the engine reports as selected.
 */
internal interface Vg3DEnginePoiListener {
    /**
     * Send the poi selected and the exact bbox.
     *
     * @param uuid     UUID.
     * @param position Position.
     */
    fun notifyPoiSelected(uuid: String, position: Vg3DEnginePosition?)
}
