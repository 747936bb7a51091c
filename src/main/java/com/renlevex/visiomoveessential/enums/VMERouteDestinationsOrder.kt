package com.renlevex.visiomoveessential.enums

/**
 * The order in which the destinations of a route are visited.
 */
enum class VMERouteDestinationsOrder {
    IN_ORDER,
    OPTIMAL,
    OPTIMAL_FINISH_ON_LAST,
    CLOSEST
}
