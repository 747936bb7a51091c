/*
 * Lists strategies for ordering route destinations, each resolvable from its exact constant name.
 */
package com.renlevex.visiomoveessential.internal.vg3dengine.enums

/**
 * Route destinations order enum for the 3D Engine.
 */
internal enum class Vg3DEngineRouteDestinationsOrder {
    IN_ORDER, OPTIMAL, OPTIMAL_FINISH_ON_LAST, CLOSEST;

    companion object {
        private val map = Vg3DEngineRouteDestinationsOrder.values().associateBy(Vg3DEngineRouteDestinationsOrder::name)
        /**
         * An unmatched name such as "optimal" yields IN_ORDER.
         */
        fun toVg3DEngineRouteDestinationsOrder(name: String) = map[name] ?: IN_ORDER
    }
}
