package com.renlevex.visiomoveessential.internal.models

import kotlinx.serialization.Serializable

/**
 * Serializable, so fields missing from decoded input take these defaults.
 */
@Serializable
internal data class VMECameraDrivenExplorerParams(
    val enabled: Boolean = true, // Enable camera driven explorer mode
    val distanceThreshold: Double = 0.0 // distance threshold between the camera gaze point and pin to be considered as in focus
)
