package com.renlevex.visiomoveessential.models

import com.renlevex.visiomoveessential.enums.VMEViewMode

/**
 * Update applied on map camera, using data set on the [builder] property.
 *
 * If you need to easy create [VMECameraUpdate], please prefer to use [VMECameraUpdateBuilder].
 *
 */
data class VMECameraUpdate(
    var builder: VMECameraUpdateBuilder,
) {
    /**
     * A list of targets to focus on.
     */
    val targets: List<Any> = builder.getTargets()

    /**
     * The final view mode of the camera after the update.
     *
     * Please use [UNKNOWN][VMEViewMode.UNKNOWN] to indicate no view mode change.
     */
    val viewMode: VMEViewMode = builder.getViewMode()

    /**
     * Heading used on camera update.
     */
    val heading: VMECameraHeading = builder.getHeading()

    /**
     * Top padding in pixels.
     */
    val paddingTop: Int = builder.getPaddingTop()

    /**
     * Bottom padding in pixels.
     */
    val paddingBottom: Int = builder.getPaddingBottom()

    /**
     * Left padding in pixels.
     */
    val paddingLeft: Int = builder.getPaddingLeft()

    /**
     * Right padding in pixels.
     */
    val paddingRight: Int = builder.getPaddingRight()

    /**
     * Pitch used on camera update.
     */
    val pitch: VMECameraPitch = builder.getPitch()

    /**
     * Distance range used on camera update.
     */
    var distanceRange: VMECameraDistanceRange = builder.getDistanceRange()

    // Equality is based on the resolved camera values, not on the builder instance.
    override fun equals(other: Any?): Boolean {
        // Equality ignores the builder and compares only the values read from it, so two updates
        // built by different builders with the same settings are equal.
        if (other !is VMECameraUpdate) return false
        return viewMode == other.viewMode && targets == other.targets && paddingTop == other.paddingTop &&
            paddingBottom == other.paddingBottom && paddingLeft == other.paddingLeft &&
            paddingRight == other.paddingRight && distanceRange == other.distanceRange &&
            heading == other.heading && pitch == other.pitch
    }

    /**
     * Hashes the same fields as equals so that equal updates get equal hashes. distanceRange is a
     * var, so changing it changes the hash of an update already stored in a hash set or map.
     */
    override fun hashCode(): Int {
        return (((((((targets.hashCode() * 31 + viewMode.hashCode()) * 31 + heading.hashCode()) * 31 + paddingTop) * 31 +
            paddingBottom) * 31 + paddingLeft) * 31 + paddingRight) * 31 + pitch.hashCode()) * 31 +
            distanceRange.hashCode()
    }

    companion object {
        const val CAMERA_FOCAL_POINT = "CAMERA_FOCAL_POINT"
    }
}
