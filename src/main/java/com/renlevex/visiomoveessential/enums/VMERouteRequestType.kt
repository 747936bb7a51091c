package com.renlevex.visiomoveessential.enums

/**
 * The kind of route to compute.
 */
enum class VMERouteRequestType {
    SHORTEST,
    FASTEST
}
