package com.renlevex.visiomoveessential.internal.models

data class VMECompassData(val direction: Float) {
    companion object {
        /**
         * Build compass data from the first component of a vector, normalized to [0, 360].
         * @param vector3 The vector to take the heading from.
         * @return The compass data.
         */
        fun fromVector(vector3: DoubleArray): VMECompassData {
            // Only the first vector component is used as the heading.
            var heading = vector3[0].toFloat()
            // Wraps the heading into [0, 360]; e.g. -90 becomes 270, 725 becomes 5, and 360 stays
            // 360.
            while (heading < 0f) {
                heading += 360f
            }
            while (heading > 360f) {
                heading -= 360f
            }
            return VMECompassData(heading)
        }
    }
}
