/*
 * Stateless helpers for comparing doubles within a tolerance, rounding to decimal places, and
 * rounding an integer up to a multiple.
 */
package com.renlevex.visiomoveessential.internal.utils.math

import kotlin.math.abs
import kotlin.math.pow

object VMEMath {

    @JvmStatic
    fun compare(v1: Double, v2: Double, epsilon: Double): Boolean {
        return abs(v1 - v2) <= epsilon
    }

    @JvmStatic
    fun round(value: Double, places: Int): Double {
        return Math.round(value * 10.0.pow(places)) / 10.0.pow(places)
    }

    // roundUp : round an integer value with the next multiple of power
    @JvmStatic
    fun roundUp(value: Int, power: Int): Int {
        // Guards the modulo below, which throws on a zero divisor.
        if (power == 0) {
            return value
        }
        val rem = value % power
        // E.g. 13 and 5: rem 3, result 15.
        return if (rem != 0) (value + power - rem) else value
    }
}
