/*
 * Lists engine query kinds with their query strings, and looks a kind up by its constant name.
 */
package com.renlevex.visiomoveessential.internal.vg3dengine.enums

/**
 * Query Type enum for the 3D Engine.
 */
internal enum class Vg3DEngineQueryType constructor(val query: String) {
    COMPUTE_ROUTE("computeRoute"),
    GET_VIEWPOINT_FROM_POSITION("getViewPointFromPosition");

    companion object {
        private val map = Vg3DEngineQueryType.values().associateBy(Vg3DEngineQueryType::name)
        /**
         * Keyed by constant name, so "computeRoute" or any unknown name returns
         * GET_VIEWPOINT_FROM_POSITION.
         */
        fun toVg3DEngineQueryType(name: String) = map[name] ?: GET_VIEWPOINT_FROM_POSITION
    }
}
