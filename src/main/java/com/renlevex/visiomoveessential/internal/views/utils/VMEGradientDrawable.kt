/*
 * Keeps a GradientDrawable's fill in step with a ColorStateList: with a list set it reports
 * stateful, and each state change applies the matching color or the list's default.
 */
package com.renlevex.visiomoveessential.internal.views.utils

class VMEGradientDrawable : android.graphics.drawable.GradientDrawable() {

    /**
     * Color state list for the fill color of the rectangle
     */
    private var mColorStateList: android.content.res.ColorStateList? = null

    override fun isStateful(): Boolean {
        return mColorStateList != null
    }

    public override fun onStateChange(stateSet: IntArray): Boolean {
        if (mColorStateList != null) {
            val newColor = mColorStateList!!.getColorForState(stateSet, mColorStateList!!.defaultColor)
            super.setColor(newColor)
            return true
        }
        return false
    }

    /**
     * Only stores the list, so the fill keeps its old color until the next onStateChange call.
     */
    fun setColorStateList(colorStateList: android.content.res.ColorStateList?) {
        mColorStateList = colorStateList
    }
}
