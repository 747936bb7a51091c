package com.renlevex.visiomoveessential.internal.views.utils

/**
 * Animation interpolator that combines decelerate and accelerate behavior
 *
 */
class VMEDecelerateAccelerateInterpolator : android.animation.TimeInterpolator {

    /**
     * Default interpolator (custom-built Bezier) to use
     */
    private val interpolator = android.view.animation.PathInterpolator(0f, 0.97f, 1f, 0.03f)

    /**
     * {@InheritedDoc}
     */
    override fun getInterpolation(input: Float): Float = interpolator.getInterpolation(input)
}
