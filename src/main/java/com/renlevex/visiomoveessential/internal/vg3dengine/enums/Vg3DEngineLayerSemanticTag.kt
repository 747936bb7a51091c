/*
 * Holds the single tag FLOOR; since the lookup also falls back to FLOOR, every name, matched or
 * not, yields FLOOR.
 */
package com.renlevex.visiomoveessential.internal.vg3dengine.enums

internal enum class Vg3DEngineLayerSemanticTag {
    FLOOR;
    companion object {
        private val map = Vg3DEngineLayerSemanticTag.values().associateBy(Vg3DEngineLayerSemanticTag::name)
        fun toVg3DEngineLayerSemanticTag(name: String): Vg3DEngineLayerSemanticTag {
            return map[name] ?: FLOOR
        }
    }
}
