/*
 * Converts colors between Android int form and "#RRGGBB" text. It derives darker or lighter shades
 * by scaling the value component of HSV. hexColorCode masks off alpha, so 0x80FF0000 gives
 * "#FF0000".
 */
package com.renlevex.visiomoveessential.internal.utils

import android.graphics.Color

object VMEColor {
    /**
     * Indices into the three-float HSV array filled by Color.colorToHSV.
     */
    private const val kHue = 0
    private const val kSaturation = 1
    private const val kValue = 2

    @JvmStatic
    fun colorFromHexColorCode(colorCode: String): Int = Color.parseColor(colorCode)

    @JvmStatic
    fun hexColorCode(color: Int): String = String.format("#%06X", 0xFFFFFF and color)

    fun darkerColor(color: Int): Int {
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        hsv[kValue] *= 0.6f
        return Color.HSVToColor(hsv)
    }

    fun lighterColor(color: Int): Int {
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        // The result is capped at 1, so a value of 0.8 becomes 1.0 rather than 1.04.
        hsv[kValue] = kotlin.math.min((hsv[kValue] * 1.3f), 1.0f)
        return Color.HSVToColor(hsv)
    }
}
