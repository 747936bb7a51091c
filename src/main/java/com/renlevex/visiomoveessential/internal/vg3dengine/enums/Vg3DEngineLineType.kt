/*
 * Lists two line sizing types; the lookup matches exact names and falls back to
 * GEOMETRY_CONSTANT_SIZE, so only "PIXEL_CONSTANT_SIZE" yields the other.
 */
package com.renlevex.visiomoveessential.internal.vg3dengine.enums

internal enum class Vg3DEngineLineType {
    PIXEL_CONSTANT_SIZE,
    GEOMETRY_CONSTANT_SIZE;
    companion object {
        private val map = Vg3DEngineLineType.values().associateBy(Vg3DEngineLineType::name)
        fun toVg3DEngineLineType(name: String): Vg3DEngineLineType {
            return map[name] ?: GEOMETRY_CONSTANT_SIZE
        }
    }
}
