/*
 * Lists POI kinds, each carrying a lowercase type string, and resolves a kind from its constant
 * name.
 */
package com.renlevex.visiomoveessential.internal.vg3dengine.enums

/**
 * POI Type enum for the 3D Engine.
 */
internal enum class Vg3DEnginePoiType constructor(val type: String) {
    PLACE("place"),
    CATEGORY("category"),
    VENUE("venue");

    companion object {
        /**
         * Keyed by constant name, not by type, so "venue" resolves to PLACE.
         */
        private val map = Vg3DEnginePoiType.values().associateBy(Vg3DEnginePoiType::name)
        fun toVg3DEnginePoiType(name: String) = map[name] ?: PLACE
    }
}
