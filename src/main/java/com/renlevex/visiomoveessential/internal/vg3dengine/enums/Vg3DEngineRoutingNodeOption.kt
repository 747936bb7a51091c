package com.renlevex.visiomoveessential.internal.vg3dengine.enums

/**
 * Routing node option enum for the 3D Engine.
 */
internal enum class Vg3DEngineRoutingNodeOption {
    ON_EDGE, ANY_NODE, ACCESS_ONLY;

    companion object {
        private val map = Vg3DEngineRoutingNodeOption.values().associateBy(Vg3DEngineRoutingNodeOption::name)
        /**
         * Case-sensitive lookup on the constant name; an unrecognised name silently becomes
         * ON_EDGE.
         */
        fun toVg3DEngineRoutingNodeOption(name: String) = map[name] ?: ON_EDGE
    }
}
