package com.renlevex.visiomoveessential.internal.views.utils

import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max

/**
 * Utility class used to get distance in meters or seconds in a human-readable form
 *
 * @property context Application context required to get string, different depending on locale
 */
internal class VMEUnitFormatter(private val context: android.content.Context) {

    /**
     * Seconds in one hour
     *
     */
    private val secondsPerHour = 3600.0

    /**
     * Seconds in one day
     *
     */
    private val secondsPerDay = 86400.0

    /**
     * Increment used for small distances (under 300 meters)
     *
     */
    private val incrementSmall = 10

    /**
     * Increment used for medium distances (under 1000 meters)
     *
     */
    private val incrementMedium = 50

    /**
     * Increment used for large distances
     *
     */
    private val incrementLarge = 100

    /**
     * Get String representation for length expressed in meters
     *
     * @param meters Length in meters
     * @return String representation, written in a human-readable format
     */
    fun stringFromMeters(meters: Double): String {
        // toInt drops the fraction, so 99.9 becomes 99. Values of 100 or less are shown unrounded.
        var aCeilMeters = meters.toInt()

        if (aCeilMeters > 100) {
            // Round length, based on distance
            aCeilMeters = when {
                // The ranges overlap at 300 and 1000. The first match wins, so 300 uses the 10 m
                // step and 1000 uses the 50 m step.
                100 <= aCeilMeters && aCeilMeters < 301 -> com.renlevex.visiomoveessential
                    .internal.utils.math.VMEMath.roundUp(aCeilMeters, incrementSmall)

                300 <= aCeilMeters && aCeilMeters < 1001 -> com.renlevex.visiomoveessential
                    .internal.utils.math.VMEMath.roundUp(aCeilMeters, incrementMedium)

                else -> com.renlevex.visiomoveessential.internal.utils.math.VMEMath
                    .roundUp(aCeilMeters, incrementLarge)
            }
        }
        return when {
            aCeilMeters < 1000 ->
                "$aCeilMeters ${context.resources
                    .getString(
                        com.renlevex.visiomoveessential.R.string.Unit_Meters)}"
            else -> {
                // Whole kilometers drop the decimal: 2000 gives "2" and 1500 gives "1.5". The
                // decimal separator follows the default locale.
                val kilometers = aCeilMeters / 1_000f
                if (kotlin.math.ceil(kilometers.toDouble()) == kilometers.toDouble()) {
                    String.format(java.util.Locale.getDefault(),
                                  "%.0f %s",
                                  kilometers,
                                  context.resources.getString(com.renlevex.visiomoveessential
                                                                  .R
                                                                  .string.Unit_Kilometers))
                } else {
                    String.format(java.util.Locale.getDefault(),
                                  "%.1f %s",
                                  kilometers,
                                  context.resources.getString(com.renlevex.visiomoveessential
                                                                  .R.string
                                                                  .Unit_Kilometers))
                }
            }
        }
    }

    /**
     * Get String representation for duration expressed in seconds
     *
     * @param seconds Duration in seconds
     * @return String representation, written in a human-readable format
     */
    fun stringFromSeconds(seconds: Double): String {
        // Input is clamped to at least 1 second, so zero or negative input still gives 1 minute.
        val maxTime = max(1.0, seconds)
        // Under a day, hours are floored and minutes rounded up: 3661 s gives 1 h 2 min. From one
        // day up, hours are rounded up and minutes dropped: 86401 s gives 25 h.
        val time = if (maxTime < secondsPerDay) floor(maxTime / secondsPerHour).toInt() else
            ceil(maxTime / secondsPerHour).toInt()
        // Rounding up can reach 60: 3599 s gives 0 h and 60 min.
        val remaining: Int =
            if (maxTime < secondsPerDay) ceil((maxTime % secondsPerHour) / 60).toInt() else 0
        var result = ""
        if (time > 0) {
            result = "$time ${context.resources
                .getString(com.renlevex.visiomoveessential.R.string.Unit_Hours)}"
        }
        // The leading space is only needed after hours; the trim below removes it when there are
        // no hours.
        if (remaining > 0) {
            result += " $remaining ${context.resources
                .getString(com.renlevex.visiomoveessential.R.string.Unit_Minutes)}"
        }

        // Trim string to remove extra spaces
        val length = result.length
        var start = 0
        var end = length - 1
        var startDone = false

        // This removes characters at or below ' ' from both ends, the same rule String.trim uses.
        while (start <= end) {
            val index = if (!startDone) start else end
            if (result[index] <= ' ') {
                if (!startDone) {
                    start++
                } else {
                    end--
                }
            } else if (!startDone) {
                startDone = true
            } else {
                break
            }
        }
        return result.subSequence(start, end + 1).toString()
    }
}
