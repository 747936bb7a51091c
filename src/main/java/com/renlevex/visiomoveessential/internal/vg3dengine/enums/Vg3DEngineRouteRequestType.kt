package com.renlevex.visiomoveessential.internal.vg3dengine.enums

/**
 * Route request type enum for the 3D Engine.
 */
internal enum class Vg3DEngineRouteRequestType {
    SHORTEST, FASTEST;

    companion object {
        private val map = Vg3DEngineRouteRequestType.values().associateBy(Vg3DEngineRouteRequestType::name)
        /**
         * Unknown or differently cased names default to FASTEST, not the first constant.
         */
        fun toVg3DEngineRouteRequestType(name: String) = map[name] ?: FASTEST
    }
}
