package com.renlevex.visiomoveessential.models

import androidx.annotation.Keep

/**
 * Class that define all information needed for location to provide it to the core
 * @param position the position of the location
 * @param bearing the bearing of the location
 * @param accuracy the accuracy of the location
 */
@Keep
class VMELocation @JvmOverloads constructor(
    val position: VMEPosition,
    val bearing: Double,
    val accuracy: Double
) {
    /**
     * Builds a new VMEPosition so the copy shares no position object with the source.
     */
    internal constructor(location: VMELocation) : this(
        VMEPosition(
            location.position.latitude,
            location.position.longitude,
            location.position.altitude,
            location.position.scene
        ),
        location.bearing,
        location.accuracy
    )

    override fun equals(other: Any?): Boolean =
        when {
            this === other -> true
            other is VMELocation -> {
                position == other.position &&
                        accuracy == other.accuracy &&
                        bearing == other.bearing
            }

            else -> false
        }

    /**
     * Uses the same three fields as equals, so equal locations hash alike; e.g. hashes 1, 2, 3
     * give (1*31+2)*31+3 = 1026.
     */
    override fun hashCode(): Int = ((position.hashCode() * 31) + bearing.hashCode()) * 31 + accuracy.hashCode()
}
