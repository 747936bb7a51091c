package com.renlevex.visiomoveessential.internal.vg3dengine.models

import org.json.JSONObject
import java.util.UUID

/**
 * Base for features attached to a POI; it writes only its id.
 */
internal open class Vg3DEnginePoiFeature(val id: UUID) {

    open fun toJSON(): JSONObject {
        val result = JSONObject()
        result.put("id", this.id)
        return result
    }
}
