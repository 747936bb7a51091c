/*
 * Inflates an instruction overlay with an icon, a title and a VMEInstructionOverlayBackgroundView,
 * and keeps their elevation equal to the group's. While the group is attached to a window, the
 * icon slides vertically on an endless animator. Attaching starts the animator through the
 * animationInProgress guard, and detaching cancels it and clears the guard. The icon, title and
 * colour setters forward directly to the child views.
 */
package com.renlevex.visiomoveessential.internal.views.subviews

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.renlevex.visiomoveessential.R
import com.renlevex.visiomoveessential.internal.views.utils.VMEDecelerateAccelerateInterpolator

internal class VMEInstructionOverlayViewGroup : ConstraintLayout {
    private val backgroundView: VMEInstructionOverlayBackgroundView?
    private val icon: ImageView?
    private val title: TextView?
    private var iconContainer: ConstraintLayout?
    private var animateUp = false
    private var animationInProgress = false
    private var iconAnimator: ObjectAnimator? = null

    /**
     * Children are looked up once here and stay null if the layout lacks the id, so every later
     * use goes through ?. calls. Their elevation is copied here so they start level with the
     * group.
     */
    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.vme_instruction_overlay_viewgroup, this)
        icon = findViewById(R.id.icon)
        title = findViewById(R.id.title)
        backgroundView = findViewById(R.id.background)
        iconContainer = findViewById(R.id.iconContainer)

        backgroundView?.setElevation(this.elevation)
        title?.setElevation(this.elevation)
        iconContainer?.setElevation(this.elevation)
        icon?.setElevation(this.elevation)
    }

    /**
     * The icon travels one drawable height on each side of its rest position. With a 24 px
     * drawable and animateUp false, it starts at -24 and moves down to +24 over 2000 ms, then
     * restarts from -24 each cycle. animateUp true reverses the direction.
     */
    private fun animateImage() {
        icon?.run {
            var transY = drawable.intrinsicHeight.toFloat()
            transY = if (animateUp) transY else -transY
            val endY = -1 * transY
            setTranslationY(transY)
            val animator = ObjectAnimator.ofFloat(icon, "translationY", endY)
            animator.duration = animationDurationInMilliSec
            animator.repeatCount = ValueAnimator.INFINITE
            animator.interpolator = VMEDecelerateAccelerateInterpolator()
            iconAnimator = animator
            animator.start()
        }
    }

    private fun startAnimationIfNotInProgress() {
        // The flag is cleared only on detach, so repeated attaches never start a second animator.
        if (!animationInProgress) {
            animationInProgress = true
            animateImage()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startAnimationIfNotInProgress()
    }

    override fun onDetachedFromWindow() {
        iconAnimator?.cancel()
        iconAnimator = null
        animationInProgress = false
        super.onDetachedFromWindow()
    }

    /**
     * Only read when animateImage builds the animator, so a change takes effect at the next attach
     * after a detach.
     */
    fun setAnimateUp(animateUp: Boolean) {
        this.animateUp = animateUp
    }

    /**
     * Also applies the elevation to the child views.
     */
    override fun setElevation(value: Float) {
        super.setElevation(value)

        backgroundView?.setElevation(this.elevation)
        title?.setElevation(this.elevation)
        icon?.setElevation(this.elevation)
        iconContainer?.setElevation(this.elevation)
    }

    fun setIconResource(resId: Int) {
        icon?.setImageResource(resId)
    }

    fun setIconResource(bitmap: Bitmap?) {
        icon?.setImageBitmap(bitmap)
    }

    fun setTitleText(text: CharSequence?) {
        title?.setText(text)
    }

    fun updateBackgroundAndTextColor(bgColor: Int, textColor: Int) {
        backgroundView?.updateBackgroundColor(bgColor)
        title?.run { setTextColor(textColor) }
    }

    companion object {
        const val animationDurationInMilliSec: Long = 2000
    }
}
