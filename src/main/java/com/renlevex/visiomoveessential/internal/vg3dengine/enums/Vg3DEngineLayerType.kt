/*
 * Holds the single layer type SIMPLE, and the lookup falls back to it, so every name, matched or
 * not, yields SIMPLE.
 */
package com.renlevex.visiomoveessential.internal.vg3dengine.enums

internal enum class Vg3DEngineLayerType {
    SIMPLE;
    companion object {
        private val map = Vg3DEngineLayerType.values().associateBy(Vg3DEngineLayerType::name)
        fun toVg3DEngineLayerType(name: String): Vg3DEngineLayerType {
            return map[name] ?: SIMPLE
        }
    }
}
