package com.renlevex.visiomoveessential.internal.views.utils

/**
 * dpToPixel adds 0.5 before truncating, so it rounds to nearest: 3 dp at density 1.5 gives 5 px.
 */
object VMEDisplayUtils {
    /**
     * Converts a density-independent pixels (dips) measurement to pixels
     *
     * @param dpValue the value in dips
     * @param context reference to application context, required to obtain device density
     * @return   pixels, as an int
     */
    @JvmStatic
    fun dpToPixel(dpValue: Float, context: android.content.Context): Int =
        (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()
}
