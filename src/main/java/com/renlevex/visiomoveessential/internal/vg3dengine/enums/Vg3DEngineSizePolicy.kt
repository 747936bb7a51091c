/*
 * Lists the engine's size policies, each resolvable from its exact constant name.
 */
package com.renlevex.visiomoveessential.internal.vg3dengine.enums

/**
 * Size Policy enum for the 3D Engine.
 */
internal enum class Vg3DEngineSizePolicy {
    CONSTANT_SCALE, FIT_RECTANGLE, RECTANGLE_MULTILINE, FIXED_RECTANGLE_MULTILINE;

    companion object {
        private val map = Vg3DEngineSizePolicy.values().associateBy(Vg3DEngineSizePolicy::name)
        /**
         * An unmatched name such as "fit_rectangle" yields CONSTANT_SCALE.
         */
        fun toVg3DEngineSizePolicy(name: String) = map[name] ?: CONSTANT_SCALE
    }
}
