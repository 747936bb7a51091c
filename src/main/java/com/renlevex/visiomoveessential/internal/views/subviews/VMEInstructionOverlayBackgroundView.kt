/*
 * Draws a tooltip-style background: a box with an arrow point on one side and two rounded corners
 * on the other, filled with a settable colour. getPath builds the outline lazily from the stored
 * size and caches it in mPath. Both onDraw and the outline provider that casts the elevation
 * shadow use that cached path. onMeasure asks for a default dp size plus padding. onSizeChanged
 * stores the final size and drops the cached path, so the next draw or outline request rebuilds
 * it.
 */
package com.renlevex.visiomoveessential.internal.views.subviews

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.RectF
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewOutlineProvider
import com.renlevex.visiomoveessential.internal.utils.VMELocale
import com.renlevex.visiomoveessential.internal.views.utils.VMEDisplayUtils

internal class VMEInstructionOverlayBackgroundView :
    View {

  private var paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

  /**
   * Fill colour used by drawBackground. updateBackgroundColor replaces it, and the new value is
   * used on the next onDraw.
   */
  private var mBackgroundColor = Color.parseColor("#0dc7e7")

  private val shadowColor = Color.parseColor("#aaaeb3")

  private var mWidth: Int = 0
  private var mHeight: Int = 0
  /**
   * Cached outline. Null means it must be rebuilt from mWidth and mHeight, and onSizeChanged
   * forces that after every resize.
   */
  private var mPath: Path? = null

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    setupPaint()
  }

  private fun drawBackground(canvas: Canvas) {
    val path = getPath()
    paint.color = mBackgroundColor
    paint.style = Paint.Style.FILL
    canvas.drawPath(path, paint)
  }

  private fun drawBackgroundShadow(canvas: Canvas) {
    paint.color = shadowColor
    paint.style = Paint.Style.STROKE
    canvas.drawPath(getPath(), paint)
  }

  /**
   * Both branches build a convex five-sided shape, which setConvexPath in the outline provider
   * needs. The arrow tip sits at half the height on one edge, and the arrow base spans the full
   * height at arrowWidth from that edge. The two far corners are arcs inside squares whose side is
   * cornersDiameter.
   */
  private fun getPath(): Path {
    if (mPath == null) {
      val bgRadius = 0
      val arrowWidthFloat = sArrowWidthDp.toFloat()
      val arrowWidth = VMEDisplayUtils.dpToPixel(arrowWidthFloat, context)
      val cornersRadius = sRoundedCornerRadiusDp.toFloat()
      val cornersDiameter = VMEDisplayUtils.dpToPixel(cornersRadius, context) * 2
      val mPath_ : Path
      // The RTL path runs from the tip to the bottom of the arrow base, then through the
      // bottom-left arc (90° to 180°), then the top-left arc (180° to 270°), then to the top of
      // the arrow base, and closes back to the tip. arcTo draws a straight line from the previous
      // point to each arc's start.
      if (VMELocale.isLayoutRtl()) {
        // In right-to-left layouts the arrow points to the right side
        val rtlTopRight = Point(mWidth, mHeight / 2)
        val rtlBottomRight = Point(mWidth - arrowWidth, mHeight)
        val rtlBottomLeft = Point(0, mHeight)
        val rtlTopLeft = Point(0, 0)
        val rtlTopLeftFloat = Point(mWidth - arrowWidth, 0)
        val topRight = rtlTopRight
        val topRightArc = rtlBottomRight
        val bottomRightArc = rtlBottomLeft
        val bottomLeftArc = rtlTopLeft
        val bottomLeftFloat = rtlTopLeftFloat

        // build tooltip background path
        mPath_ = Path()
        mPath = mPath_
        mPath!!.moveTo(topRight.x.toFloat(), topRight.y.toFloat())
        mPath!!.lineTo(topRightArc.x.toFloat(), topRightArc.y.toFloat())
        mPath!!.arcTo(
            RectF(
                bottomRightArc.x.toFloat(),
                (bottomRightArc.y - cornersDiameter).toFloat(),
                (bottomRightArc.x + cornersDiameter).toFloat(),
                bottomRightArc.y.toFloat()
            ),
            90f,
            90f
        )
        mPath!!.arcTo(
            RectF(
                bottomLeftArc.x.toFloat(), bottomLeftArc.y.toFloat(),
                (bottomLeftArc.x + cornersDiameter).toFloat(),
                (bottomLeftArc.y + cornersDiameter).toFloat()
            ),
            180f,
            90f
        )
        mPath!!.lineTo(bottomLeftFloat.x.toFloat(), bottomLeftFloat.y.toFloat())
        mPath!!.close()
      } else {
        // Mirror of the RTL path, with the tip at (0, mHeight/2) and the arrow base at x =
        // arrowWidth. For a 200x60 view with a 12 px diameter, the first arc's square is (188, 0,
        // 200, 12), so the arc runs from (194, 0) to (200, 6).
        val topLeft = Point(bgRadius, mHeight / 2)
        val topLeftArc = Point(arrowWidth, bgRadius)
        val topRightArc = Point(mWidth, bgRadius)
        val bottomRightArc = Point(mWidth, mHeight)
        val bottomLeftArc = Point(arrowWidth, mHeight)
          val mPath_ = Path()
          mPath = mPath_
          mPath!!.moveTo(topLeft.x.toFloat(), topLeft.y.toFloat())
          mPath!!.lineTo(topLeftArc.x.toFloat(), topLeftArc.y.toFloat())
          mPath!!.arcTo(
                  RectF(
                          (topRightArc.x - cornersDiameter).toFloat(),
                          (topRightArc.y).toFloat(),
                          (topRightArc.x).toFloat(),
                          (topRightArc.y + cornersDiameter).toFloat()
                  ),
                  270f,
                  90f
          )
          mPath!!.arcTo(
                  RectF(
                          (bottomRightArc.x - cornersDiameter).toFloat(),
                          (bottomRightArc.y - cornersDiameter).toFloat(), bottomRightArc.x.toFloat(),
                          bottomRightArc.y.toFloat()
                  ),
                  0f,
                  90f
          )
          mPath!!.lineTo(bottomLeftArc.x.toFloat(), bottomLeftArc.y.toFloat())
          mPath!!.close()
      }
    }
    return mPath!!
  }

  /**
   * Follows the MeasureSpec contract. With desiredSize 200, EXACTLY 120 gives 120, AT_MOST 150
   * gives 150 and logs the warning, and UNSPECIFIED gives 200.
   */
  private fun measureDimension(desiredSize: Int, measureSpec: Int): Int {
    var result: Int
    val specMode = MeasureSpec.getMode(measureSpec)
    val specSize = MeasureSpec.getSize(measureSpec)

    if (specMode == MeasureSpec.EXACTLY) {
      result = specSize
    } else {
      result = desiredSize
      if (specMode == MeasureSpec.AT_MOST) {
        result = Math.min(result, specSize)
      }
    }

    if (result < desiredSize) {
      Log.i("TAG", "The view is too small, the content might get cut")
    }
    return result
  }

  /**
   * Replaces the paint built in the field initializer. strokeWidth only matters for the STROKE
   * pass in drawBackgroundShadow.
   */
  private fun setupPaint() {
    paint = Paint()
    paint.color = mBackgroundColor
    paint.isAntiAlias = true
    paint.strokeWidth = 1f
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    drawBackground(canvas)
    if (!isElevationSupported()) {
      //if elevation is supported the shadow is defined by the elevation property of this view
      drawBackgroundShadow(canvas)
    }
  }

  /**
   * The desired size is the default dp box plus padding. The result is also stored in mWidth and
   * mHeight, but onSizeChanged overwrites them with the laid-out size.
   */
  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    Log.i("Chart onMeasure w", MeasureSpec.toString(widthMeasureSpec))
    Log.i("Chart onMeasure h", MeasureSpec.toString(heightMeasureSpec))

    val bgWidthFloat = sDefaultWidthDp.toFloat()
    val bgWidth = VMEDisplayUtils.dpToPixel(bgWidthFloat, context)
    val bgHeightFloat = sDefaultHeightDp.toFloat()
    val bgHeight = VMEDisplayUtils.dpToPixel(bgHeightFloat, context)

    //Minimum content size
    val minW = bgWidth + this.paddingLeft + this.paddingRight
    val minH = bgHeight + this.paddingTop + this.paddingBottom
    mWidth = measureDimension(minW, widthMeasureSpec)
    mHeight = measureDimension(minH, heightMeasureSpec)
    setMeasuredDimension(mWidth, mHeight)
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    // The provider calls getPath, so the shadow follows the same cached shape as the fill.
    outlineProvider = BackgroundShadowOutline()

    mWidth = w
    mHeight = h

    // Cleared so that getPath rebuilds the shape for the new w and h.
    mPath = null
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private inner class BackgroundShadowOutline : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
       outline.setConvexPath(getPath())
    }
  }

  fun updateBackgroundColor(color: Int) {
    mBackgroundColor = color
  }

  companion object {
    private const val sDefaultHeightDp = 30
    private const val sDefaultWidthDp = 100
    private const val sArrowWidthDp = 15
    private const val sRoundedCornerRadiusDp = 3
  }

  private fun isElevationSupported(): Boolean {
    return true
  }
}
