/*
 * Lists the engine's orientation modes; the companion looks a mode up by its exact constant name.
 */
package com.renlevex.visiomoveessential.internal.vg3dengine.enums

/**
 * Orientation enum for the 3D Engine.
 */
internal enum class Vg3DEngineOrientation {
    CAMERA_FACING, FIXED, FIXED_MODULO_180_DEGREES;

    companion object {
        private val map = Vg3DEngineOrientation.values().associateBy(Vg3DEngineOrientation::name)
        /**
         * Lookup is case-sensitive, so "fixed" or any unknown name yields CAMERA_FACING.
         */
        fun toVg3DEngineOrientation(name: String) = map[name] ?: CAMERA_FACING
    }
}
