/*
 * Serializable routing settings in which every field has a default, so keys missing from decoded
 * input fall back to those defaults.
 */
package com.renlevex.visiomoveessential.internal.models

import kotlinx.serialization.Serializable

@Serializable
data class VMERoutingParams(
    val accessibleRouteModalities : List<String> = emptyList<String>(),
    val accessibleRouteAttributes : List<String> = listOf("escalator", "stairway"),
    val routeWidth: Double = 1.0,
    val recomputeWhenLostDistance: Double = 25.0,
    val enabled: Boolean = true,
    val accessibleRouteOptionAvailable: Boolean = false
)
