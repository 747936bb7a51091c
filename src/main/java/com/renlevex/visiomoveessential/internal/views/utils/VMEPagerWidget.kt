package com.renlevex.visiomoveessential.internal.views.utils

import com.renlevex.visiomoveessential.internal.features.theme.VMEThemeLoader

/**
 * Pager widget class for displaying pagination dots
 */
internal class VMEPagerWidget : android.widget.LinearLayout {

    /**
     * Dots for the pager
     */
    private lateinit var dots: ArrayList<android.widget.ImageView>

    /**
     * VisioMove Essential Theme
     */
    private var mTheme: VMEThemeLoader? = null

    /**
     * Constructor with context param
     */
    constructor(_context: android.content.Context) : super(_context)

    /**
     * Constructor with context and attribute sets
     */
    constructor(_context: android.content.Context,
                _attrs: android.util.AttributeSet) : super(_context, _attrs)

    /**
     * Constructor with context, attribute sets and style
     */
    constructor(_context: android.content.Context,
                _attrs: android.util.AttributeSet,
                _defStyle: Int) : super(_context, _attrs, _defStyle)

    /**
     * Constructor with context, attribute sets and style for api demands
     */
    constructor(_context: android.content.Context,
                _attrs: android.util.AttributeSet,
                _defStyle: Int,
                _defStyleRes: Int) : super(_context, _attrs, _defStyle, _defStyleRes)

    /**
     * Retrieves the default dot drawable, colored appropriately
     *
     * @return default dot GradientDrawable
     */
    private val defaultDot: android.graphics.drawable.GradientDrawable?
        get() {
            // A new drawable is loaded on every read. The cast requires the resource to be a
            // GradientDrawable. Without a theme, the resource's own color is kept.
            val unwrappedDrawable = androidx.core.content.ContextCompat
                .getDrawable(context,
                             com.renlevex.visiomoveessential.R.drawable.vme_default_dot)
                    as android.graphics.drawable.GradientDrawable?
            if (null != unwrappedDrawable && null != mTheme) {
                // Unselected dots use colorPrimaryDark and selected dots use colorAccent.
                unwrappedDrawable.setColor(mTheme!!.colorPrimaryDark)
            }
            return unwrappedDrawable
        }

    /**
     * Retrieves the selected dot drawable, colored appropriately
     *
     * @return selected dot GradientDrawable
     */
    private val selectedDot: android.graphics.drawable.GradientDrawable?
        get() {
            val selectedDot = androidx.core.content.ContextCompat
                .getDrawable(context,
                             com.renlevex.visiomoveessential.R.drawable.vme_selected_dot)
                    as android.graphics.drawable.GradientDrawable?
            if (null != selectedDot && null != mTheme) {
                selectedDot.setColor(mTheme!!.colorAccent)
            }
            return selectedDot
        }

    /**
     * Update pager colors based on given theme
     *
     * @param _currentTheme theme loaded from update event
     */
    fun setTheme(_currentTheme: VMEThemeLoader?) {
        mTheme = _currentTheme
    }

    /**
     * Add pager dots to a LinearLayout as per the number of items to display and the index selected
     *
     * @param count    Size of the pager
     * @param selected Index of the selected item in pager
     */
    fun addPagerDots(count: Int, selected: Int) {
        val layoutParams = android.widget.LinearLayout.LayoutParams(
            android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
            android.widget.LinearLayout.LayoutParams.WRAP_CONTENT)
        // These margins are raw pixels, not dp.
        layoutParams.marginEnd = 8
        layoutParams.marginStart = 8
        // With 0 or 1 item no dots are built and dots stays uninitialized. updatePagerDots uses
        // the same greater-than-1 check before reading it.
        if (count > 1) {
            dots = arrayListOf()
            for (i in 0 until count) {
                dots.add(android.widget.ImageView(context))
                // If selected is outside 0..count-1, every dot is drawn as unselected.
                if (i == selected) {
                    dots[i].setImageDrawable(selectedDot)
                } else {
                    dots[i].setImageDrawable(defaultDot)
                }
                // All dots share this one LayoutParams instance.
                dots[i].layoutParams = layoutParams
                dots[i].requestLayout()
                dots[i].adjustViewBounds = true
                addView(dots[i])
            }
        }
    }

    /**
     * Update pager dots when pager item changes
     *
     * @param previous Index of the item to mark as selected
     * @param current  Number of dots in the pager
     */
    fun updatePagerDots(previous: Int, current: Int) {
        // Here current is the dot count and previous is the selected index. current must not
        // exceed the dots built, and previous must be below it.
        if (current > 1) {
            for (i in  0 until current) {
                dots[i].setImageDrawable(defaultDot)
            }
            dots[previous].setImageDrawable(selectedDot)
        }
    }
}
