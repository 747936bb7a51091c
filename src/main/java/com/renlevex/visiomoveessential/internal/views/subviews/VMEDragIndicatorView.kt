/*
 * Draws a filled rounded bar over the view's full bounds, with a corner radius of half the height
 * so both ends are semicircles. setTheme colours it from the theme's disabled-button colour, and a
 * null theme keeps the previous colour.
 */
package com.renlevex.visiomoveessential.internal.views.subviews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.renlevex.visiomoveessential.internal.features.theme.VMEThemeLoader

internal class VMEDragIndicatorView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    private var paintFill = Paint()
    private val rectangle = RectF(0f, 0f, 0f, 0f)

    init {
        isFocusable = false
        paintFill.style = Paint.Style.FILL
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // This is integer division, so a height of 9 gives a radius of 4.
        val radius = (height / 2).toFloat()
        rectangle.right = width.toFloat()
        rectangle.bottom = height.toFloat()

        canvas.drawRoundRect(rectangle, radius, radius, paintFill)
    }

    fun setTheme(theme:VMEThemeLoader?){
        theme?.let {
            paintFill.color = it.buttonColorDisabled
        }
    }
}
