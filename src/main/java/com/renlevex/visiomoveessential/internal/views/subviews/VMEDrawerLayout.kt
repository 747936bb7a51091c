package com.renlevex.visiomoveessential.internal.views.subviews

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import com.renlevex.visiomoveessential.R

/**
 * Needs handle and content children named by resource id in its XML attributes; the constructors
 * throw if they are missing, and onFinishInflate throws if they are absent from the inflated
 * children.
 */
internal class VMEDrawerLayout : ViewGroup {

    /**
     * Frames of the open/close animation arrive here as MESSAGE_ANIMATE messages; a no-argument
     * Handler binds to the Looper of the thread that constructs the view.
     */
    private val handler = SlidingHandler()
    /**
     * Holds the handle's hit rectangle in this view's coordinates: onInterceptTouchEvent fills it
     * for the touch test, and moveHandle refills it after each drag step to build the dirty
     * region.
     */
    private val rectFrame = Rect()
    /**
     * Scratch rectangle for the region moveHandle invalidates, kept as a field so no Rect is
     * allocated per drag step.
     */
    private val rectInvalidate = Rect()

    /**
     * This threshold and the velocity and acceleration limits below are the companion dp constants
     * converted to pixels in getStyleable.
     */
    private var tapThreshold: Int = 0
    private var maxTapVelocity: Int = 0
    private var maxMinorVelocity: Int = 0
    private var maxMajorVelocity: Int = 0
    private var maxAcceleration: Int = 0
    private var maxAccelerationOpen: Int = 0
    private var velocityUnits: Int = 0
    /**
     * Distance from the handle's leading edge to the finger at ACTION_DOWN, so the handle keeps
     * the same grab offset while dragged instead of jumping its edge under the finger.
     */
    private var mTouchDelta: Int = 0
    /**
     * Holds one of the ANCHOR_* codes read from attributes; most branches switch on it, and a
     * value matching none of them falls to the else branches, which follow the right-anchor math.
     */
    private var anchor: Int = 0
    /**
     * Handle and lid sizes cached at the end of onLayout and used as bounds by moveHandle,
     * doAnimation and prepareTracking; the lid sizes stay 0 when no lid child exists.
     */
    private var mHandleHeight: Int = 0
    private var mHandleWidth: Int = 0
    private var mLidHeight: Int = 0
    private var mLidWidth: Int = 0
    /**
     * Raw screen coordinate of the touch-down along the drag axis; raw values are used so moving
     * the handle under the finger does not change the measured drag distance.
     */
    private var mDownPos: Float = 0.toFloat()


    private var animateOnClick: Boolean = false

    /**
     * Set by prepareTracking and cleared by stopTracking; ACTION_MOVE is only considered for
     * interception while it is true.
     */
    private var mIsTracking: Boolean = false
    /**
     * Changes only inside openDrawer and closeDrawer, which also fire the listeners on each real
     * transition.
     */
    var isOpened: Boolean = false
        private set

    /**
     * Same condition dispatchDraw uses to draw the content next to the moving handle rather than
     * at its laid-out place.
     */
    val isMoving: Boolean
        get() = mIsScrolling || mIsAnimating

    /**
     * Set by lock and cleared by unlock; blocks touch interception, touch handling and click
     * toggling, but not the public open, close or animateClose calls.
     */
    private var mIsLocked: Boolean = false
    /**
     * Null until onFinishInflate resolves it; the many non-null assertions in this class rely on
     * inflation having finished first.
     */
    var handle: View? = null
        private set
    /**
     * Starts GONE after inflation and becomes VISIBLE only through openDrawer.
     */
    var content: View? = null
        private set
    /**
     * Optional; every use is null-checked, and without it the lid sizes and offsets are zero.
     */
    private var viewLid: View? = null
    private var handleId: Int = 0
    private var contentId: Int = 0
    private var lidId: Int = 0
    private var onDrawerOpenListener: OnDrawerOpenListener? = null
    private var onDrawerCloseListener: OnDrawerCloseListener? = null
    /**
     * Acceleration in pixels per second squared used by incrementAnimation; its sign, chosen in
     * performFling, sends the handle toward the open end or the closed end.
     */
    private var mAnimationAcceleration: Float = 0.toFloat()
    /**
     * Current animation velocity; performFling zeroes it when it points against the chosen
     * direction, so the handle never starts by moving backwards.
     */
    private var mAnimationVelocity: Float = 0.toFloat()
    private var mIsAnimating: Boolean = false
    /**
     * Handle position along the drag axis as a float, so small per-frame steps accumulate instead
     * of being lost to integer rounding.
     */
    private var mAnimationPosition: Float = 0.toFloat()
    /**
     * Uptime of the previous animation step; incrementAnimation measures elapsed time from it.
     */
    private var mAnimationLastTime: Long = 0
    /**
     * Uptime at which the next frame message is due; it advances by ANIMATION_FRAME_DURATION from
     * a fixed start, so a late frame does not shift the schedule of the later ones.
     */
    private var mAnimationCurrentTime: Long = 0
    /**
     * Device touch slop in pixels; a drag shorter than this stays a potential click on the handle.
     */
    private var mTouchSlop: Int = 0
    /**
     * Becomes true once the drag exceeds the slop; cleared in stopTracking.
     */
    private var mIsScrolling: Boolean = false
    /**
     * Obtained in prepareTracking, fed by the touch methods, and recycled in stopTracking or by
     * the next prepareTracking.
     */
    private var velocityTracker: VelocityTracker? = null
    private var allowSingleTap: Boolean = false


    /**
     * JvmOverloads also generates the (context, attrs) constructor that layout inflation calls,
     * with defStyleAttr 0.
     */
    @JvmOverloads
    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int = 0) : super(context, attributeSet, defStyleAttr) {
        getStyleable(context, attributeSet, defStyleAttr, 0)
    }

    /**
     * Uses the four-argument ViewGroup constructor, which exists only from API 21.
     */
    @TargetApi(21)
    private constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attributeSet, defStyleAttr, defStyleRes) {
        getStyleable(context, attributeSet, defStyleAttr, defStyleRes)
    }

    /**
     * Reads the drawer attributes, checks that handle and content ids are present and different
     * (throwing IllegalArgumentException otherwise), and converts the dp constants to pixels.
     */
    private fun getStyleable(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.VMEDrawerLayout, defStyleAttr, defStyleRes)

        // animateOnClick defaults to true, so a handle click animates unless the attribute turns
        // it off; anchor defaults to ANCHOR_TOP.
        animateOnClick = a.getBoolean(R.styleable.VMEDrawerLayout_animateOnClick, true)
        allowSingleTap = a.getBoolean(R.styleable.VMEDrawerLayout_allowSingleTap, true)
        anchor = a.getInt(R.styleable.VMEDrawerLayout_anchor, ANCHOR_TOP)

        handleId = a.getResourceId(R.styleable.VMEDrawerLayout_handle, 0)
        if (handleId == 0) {
            throw IllegalArgumentException("The handle attribute is required and must refer " + "to a valid child.")
        }

        contentId = a.getResourceId(R.styleable.VMEDrawerLayout_content, 0)
        if (contentId == 0) {
            throw IllegalArgumentException("The content attribute is required and must refer " + "to a valid child.")
        }

        if (handleId == contentId) {
            throw IllegalArgumentException("The content and handle attributes must refer " + "to different children.")
        }

        // A missing lid attribute leaves lidId at the default passed here, and viewLid then comes
        // out null in onFinishInflate.
        lidId = a.getResourceId(R.styleable.VMEDrawerLayout_lid, 0)

        // The TypedArray is returned to its pool here, so every attribute read must come before
        // this line.
        a.recycle()

        val density = this.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, with density 2.0,
        // MAX_ACCELERATION 2000 becomes 4000 and MAX_MAJOR_VELOCITY 200 becomes 400.
        tapThreshold = (TAP_THRESHOLD * density + 0.5f).toInt()
        maxTapVelocity = (MAX_TAP_VELOCITY * density + 0.5f).toInt()
        maxMinorVelocity = (MAX_MINOR_VELOCITY * density + 0.5f).toInt()
        maxMajorVelocity = (MAX_MAJOR_VELOCITY * density + 0.5f).toInt()
        maxAcceleration = (MAX_ACCELERATION * density + 0.5f).toInt()
        maxAccelerationOpen = (MAX_ACCELERATION_OPEN * density + 0.5f).toInt()
        // velocityUnits is the time unit in milliseconds that computeCurrentVelocity reports in,
        // so it scales with density as well; at density 2.0 it is 2000.
        velocityUnits = (VELOCITY_UNITS * density + 0.5f).toInt()

        val configuration = ViewConfiguration.get(context)
        mTouchSlop = configuration.scaledTouchSlop

        // Turns off the ViewGroup setting that draws children from their drawing caches by
        // default; the content cache is drawn explicitly in dispatchDraw instead.
        isAlwaysDrawnWithCacheEnabled = false
    }

    /**
     * Resolves the child views after inflation, so the required ids are checked against real
     * children rather than attributes alone.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        val h = findViewById<View>(handleId)
        handle = h ?: throw java.lang.IllegalArgumentException("The handle attribute is must refer to an " + "existing child.")

        // Handle clicks go to DrawerToggler; a drag makes the handle non-clickable until release,
        // so lifting the finger after a drag does not also toggle.
        h.setOnClickListener(DrawerToggler())

        val c = findViewById<View>(contentId)
        content = c ?: throw java.lang.IllegalArgumentException("The content attribute is must refer to an " + "existing child.")
        if (DEBUG) Log.i(TAG, "    content is GONE")
        // The drawer always starts closed, since isOpened is false, so the content starts hidden.
        c.visibility = View.GONE


        viewLid = findViewById(lidId)
    }

    /**
     * Takes the full size offered by the parent and gives the content an exact size equal to that
     * size minus the handle along the drag axis; for example, 800 px high with a 60 px handle
     * gives a 740 px content for top or bottom anchors.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec)
        val heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec)
        val widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec)
        val heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec)

        // Drawer positions are computed from the container's full size, so an unbounded dimension
        // is rejected.
        if (widthSpecMode == View.MeasureSpec.UNSPECIFIED || heightSpecMode == View.MeasureSpec.UNSPECIFIED) {
            throw RuntimeException("The SlidingDrawer cannot have unspecified dimensions.")
        }

        // The handle and lid are measured with the parent's own specs, so they size themselves
        // freely within the container.
        measureChild(handle, widthMeasureSpec, heightMeasureSpec)

        viewLid?.let {
            measureChild(it, widthMeasureSpec, heightMeasureSpec)
            val lidWidth = it.measuredHeight
            val lidHeight = it.measuredHeight
        }

        // Only the four anchor codes measure the content here; any other anchor value leaves it
        // unmeasured by this method.
        when (anchor) {
            ANCHOR_TOP -> {
                val heightSpecSizeLessHandle = heightSpecSize - handle!!.measuredHeight
                content!!.measure(MeasureSpec.makeMeasureSpec(widthSpecSize, View.MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightSpecSizeLessHandle, View.MeasureSpec.EXACTLY))
            }
            ANCHOR_BOTTOM -> {
                val heightSpecSizeLessHandle = heightSpecSize - handle!!.measuredHeight
                content!!.measure(MeasureSpec.makeMeasureSpec(widthSpecSize, View.MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightSpecSizeLessHandle, View.MeasureSpec.EXACTLY))
            }
            ANCHOR_LEFT -> {
                val widthSpecSizeLessHandle = widthSpecSize - handle!!.measuredWidth
                content!!.measure(MeasureSpec.makeMeasureSpec(widthSpecSizeLessHandle, View.MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightSpecSize, View.MeasureSpec.EXACTLY))
            }
            ANCHOR_RIGHT -> {
                val widthSpecSizeLessHandle = widthSpecSize - handle!!.measuredWidth
                content!!.measure(MeasureSpec.makeMeasureSpec(widthSpecSizeLessHandle, View.MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightSpecSize, View.MeasureSpec.EXACTLY))
            }
        }

        // Reports the spec sizes regardless of the children's measured sizes.
        setMeasuredDimension(widthSpecSize, heightSpecSize)
    }

    /**
     * Draws the children by hand instead of calling super: the handle first, then the content only
     * while moving or open, then the lid last so it paints above both.
     */
    override fun dispatchDraw(canvas: Canvas) {
        val top: Float
        val left: Float
        val cache: Bitmap?
        val drawingTime = drawingTime

        drawChild(canvas, handle, drawingTime)

        // While moving, the content follows the handle: it is drawn live with a translated canvas
        // when no cache exists, or drawn from its cached bitmap.
        if (mIsScrolling || mIsAnimating) {
            cache = content!!.drawingCache
            // The cache is null when the content is hardware accelerated, because prepareContent
            // only builds it otherwise.
            if (cache == null) {
                canvas.save()
                when (anchor) {
                    ANCHOR_TOP -> {
                        // The translation shifts the content from its laid-out place to follow the
                        // handle; for example, open with height 800 and a 60 px handle laid out at
                        // 740, a handle dragged to 500 gives −240, lifting the content so its
                        // bottom meets the handle.
                        top = if (isOpened) {
                            (handle!!.top - (height - handle!!.height)).toFloat()
                        } else {
                            (handle!!.top - mLidHeight).toFloat()
                        }

                        canvas.translate(0f, top)
                    }
                    ANCHOR_BOTTOM -> {
                        // For a bottom anchor, the open case shifts the content down by the
                        // handle's current top.
                        top = if (isOpened) {
                            handle!!.top.toFloat()
                        } else {
                            (handle!!.top - (height - handle!!.height)).toFloat()
                        }

                        canvas.translate(0f, top)
                    }
                    ANCHOR_LEFT -> {
                        // Here the translation is the handle's left edge minus the content width,
                        // for both open and closed states.
                        left = (handle!!.left - content!!.measuredWidth).toFloat()
                        canvas.translate(left, 0f)
                    }
                    // For a right anchor, the canvas shifts right by the handle's right edge.
                    ANCHOR_RIGHT -> canvas.translate(handle!!.right.toFloat(), 0f)
                }
                drawChild(canvas, content, drawingTime)
                canvas.restore()
            } else {
                when (anchor) {
                    ANCHOR_TOP -> {
                        // The bitmap is drawn at absolute coordinates: with a top anchor its
                        // bottom edge sits at the handle's top.
                        top = (handle!!.top - content!!.measuredHeight).toFloat()
                        canvas.drawBitmap(cache, 0f, top, null)
                    }
                    // With a bottom anchor, the bitmap's top edge is drawn at the handle's top.
                    ANCHOR_BOTTOM -> canvas.drawBitmap(cache, 0f, handle!!.top.toFloat(), null)
                    ANCHOR_LEFT -> {
                        // With a left anchor, the bitmap's right edge sits at the handle's left
                        // edge.
                        left = (handle!!.left - content!!.measuredWidth).toFloat()
                        canvas.drawBitmap(cache, left, 0f, null)
                    }
                    // With a right anchor, the bitmap's left edge sits at the handle's right edge.
                    ANCHOR_RIGHT -> canvas.drawBitmap(cache, handle!!.right.toFloat(), 0f, null)
                }
            }
        } else if (isOpened) {
            // At rest and open, the content draws at its laid-out place; at rest and closed, it is
            // not drawn at all.
            drawChild(canvas, content, drawingTime)
        }

        // The lid is drawn in every state whenever it exists.
        viewLid?.let { drawChild(canvas, it, drawingTime) }
    }

    /**
     * Positions the handle, content and lid for the current open or closed state; the local width
     * and height are reused as the lid's left and top once the handle position is derived from
     * them.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var height: Int
        var width: Int
        val fromLeft: Int
        val fromTop: Int

        // Skipped during a drag, because the handle is then placed by offsets from moveHandle and
        // a relayout here would snap it back.
        if (!mIsScrolling) {
            width = r - l
            height = b - t

            val handleWidth = handle!!.measuredWidth
            val handleHeight = handle!!.measuredHeight

            val lidWidth: Int
            val lidHeight: Int

            if (viewLid != null) {
                lidWidth = viewLid!!.measuredWidth
                lidHeight = viewLid!!.measuredHeight
            } else {
                lidWidth = 0
                lidHeight = 0
            }


            // In each branch, fromLeft/fromTop become the handle origin and width/height become
            // the lid origin, centred on the cross axis.
            when (anchor) {
                ANCHOR_BOTTOM -> {
                    // Closed with a bottom anchor: for a height of 800, a 60 px handle and a 40 px
                    // lid, the handle top is 700 and the lid below it starts at 760.
                    fromLeft = (width - handleWidth) / 2
                    fromTop = if (isOpened) {
                        0
                    } else {
                        height - handleHeight - lidHeight
                    }

                    width = (width - lidWidth) / 2
                    height = if (isOpened) {
                        height * 2 - lidHeight * 2 - handleHeight
                    } else {
                        height - lidHeight
                    }

                    // The content's top edge is placed at the handle's bottom edge.
                    content!!.layout(0, fromTop + handleHeight, content!!.measuredWidth, fromTop + handleHeight + content!!.measuredHeight)
                }
                ANCHOR_TOP -> {
                    fromLeft = (width - handleWidth) / 2
                    // Closed with a top anchor, the lid sits at top 0 and the handle directly
                    // below it at lidHeight; open, the handle sits on the bottom edge.
                    fromTop = if (isOpened) {
                        height - handleHeight
                    } else {
                        lidHeight
                    }

                    width = (width - lidWidth) / 2
                    height = if (isOpened) {
                        -height + lidHeight + handleHeight
                    } else {
                        0
                    }

                    // The content's bottom edge is placed at the handle's top edge.
                    content!!.layout(0, fromTop - content!!.measuredHeight, content!!.measuredWidth, fromTop)
                }
                ANCHOR_LEFT -> {
                    // Mirrors the top anchor along the horizontal axis: closed, the handle sits
                    // just right of the lid; open, it sits on the right edge.
                    fromLeft = if (isOpened) {
                        width - handleWidth
                    } else {
                        lidWidth
                    }

                    fromTop = (height - handleHeight) / 2
                    width = if (isOpened) {
                        -width + lidWidth + handleWidth
                    } else {
                        0
                    }
                    height = (height - lidHeight) / 2

                    // The content's right edge is placed at the handle's left edge.
                    content!!.layout(fromLeft - content!!.measuredWidth, 0, fromLeft, content!!.measuredHeight)
                }
                ANCHOR_RIGHT -> {
                    // Mirrors the bottom anchor along the horizontal axis: closed, the handle sits
                    // at width − handleWidth − lidWidth, with the lid beyond it at the right edge.
                    fromLeft = if (isOpened) {
                        0
                    } else {
                        width - handleWidth - lidWidth
                    }
                    fromTop = (height - handleHeight) / 2

                    width = if (isOpened) {
                        width * 2 - lidWidth * 2 - handleWidth
                    } else {
                        width - lidWidth
                    }
                    height = (height - lidHeight) / 2

                    // The content's left edge is placed at the handle's right edge.
                    content!!.layout(fromLeft + handleWidth, 0, fromLeft + handleWidth + content!!.measuredWidth, content!!.measuredHeight)
                }
                else -> {
                    // Anchor codes outside the four known ones are laid out exactly like the right
                    // anchor.
                    fromLeft = if (isOpened) {
                        0
                    } else {
                        width - handleWidth - lidWidth
                    }
                    fromTop = (height - handleHeight) / 2

                    width = if (isOpened) {
                        width * 2 - lidWidth * 2 - handleWidth
                    } else {
                        width - lidWidth
                    }
                    height = (height - lidHeight) / 2

                    content!!.layout(fromLeft + handleWidth, 0, fromLeft + handleWidth + content!!.measuredWidth, content!!.measuredHeight)
                }
            }

            // The handle is laid out only after its origin has been chosen for the anchor and
            // state above.
            handle!!.layout(fromLeft, fromTop, fromLeft + handleWidth, fromTop + handleHeight)

            // The actual laid-out sizes are cached here for moveHandle, doAnimation and
            // prepareTracking, which run between layouts.
            mHandleWidth = handle!!.width
            mHandleHeight = handle!!.height

            viewLid?.let {
                // The lid is placed at the origin stored in the reused width and height variables.
                it.layout(width, height, width + lidWidth, height + lidHeight)

                mLidWidth = it.width
                mLidHeight = it.height
            }
        }
    }

    override fun onInitializeAccessibilityNodeInfo(info: AccessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(info)
        // Reports this class's name to accessibility services instead of the ViewGroup's default
        // class name.
        info.className = VMEDrawerLayout::class.java.name
    }

    override fun onInitializeAccessibilityEvent(event: AccessibilityEvent) {
        super.onInitializeAccessibilityEvent(event)
        event.className = VMEDrawerLayout::class.java.name
    }

    /**
     * Steals the gesture from the children only once a drag on the handle passes the touch slop;
     * returning false on ACTION_DOWN lets the handle still receive the touch, so a plain tap
     * becomes a click.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        val className = VMEDrawerLayout::class.java.simpleName

        if (DEBUG) Log.i(className, "onInterceptTouchEvent")

        if (mIsLocked) {
            if (DEBUG) Log.i(className, "    locked => return false")
            return false
        }

        val action = event.action
        val x = event.x
        val y = event.y

        // The hit rectangle and event.x/event.y are both in this view's coordinates, so they
        // compare directly.
        handle!!.getHitRect(rectFrame)

        when (action) {
            MotionEvent.ACTION_DOWN -> {
                if (DEBUG) Log.i(className, "    ACTION_DOWN")

                if (!rectFrame.contains(x.toInt(), y.toInt())) {
                    if (DEBUG) Log.i(className, "    DOWN not in handle => return false")
                    return false
                }

                // Vertical anchors track rawY and horizontal anchors track rawX, the same choice
                // calculateDistance makes.
                mDownPos = if (anchor == ANCHOR_TOP || anchor == ANCHOR_BOTTOM) event.rawY else event.rawX

                // The content is measured, laid out and cached before tracking starts, so the
                // first drag frame can draw it next to the handle.
                prepareContent()

                if (anchor == ANCHOR_TOP || anchor == ANCHOR_BOTTOM) {
                    val top = handle!!.top
                    // For example, a touch at y 760 on a handle whose top is 740 stores a delta of
                    // 20; a later move to y 600 then places the handle top at 580.
                    mTouchDelta = y.toInt() - top
                    prepareTracking(top)
                } else {
                    val left = handle!!.left
                    mTouchDelta = x.toInt() - left
                    prepareTracking(left)
                }
                // prepareTracking has just obtained a fresh tracker, so the assertion holds here.
                velocityTracker!!.addMovement(event)
            }
            MotionEvent.ACTION_MOVE -> {
                if (DEBUG) Log.i(className, "    ACTION_MOVE")

                // A move without a prior down on the handle is left to the children.
                if (!mIsTracking) {
                    if (DEBUG) Log.i(className, "    not tracking => return false")
                    return false
                }

                // After the slop has been passed once, every further move is intercepted.
                if (mIsScrolling) {
                    if (DEBUG) Log.i(className, "    scrolling => return true")
                    return true
                }

                // The sign is ignored, so dragging either way along the axis starts scrolling.
                val distance = calculateDistance(event)
                if (Math.abs(distance) > mTouchSlop) {
                    if (DEBUG) Log.i(className, "    start scrolling => return true")
                    mIsScrolling = true
                    // Shows the handle pressed and makes it non-clickable, so the release after a
                    // drag does not fire DrawerToggler; onTouchEvent makes it clickable again
                    // after the fling.
                    handle!!.isPressed = true
                    handle!!.isClickable = false
                    return true
                }
            }
        }

        if (DEBUG) Log.i(className, "    default => return false")
        return false
    }

    /**
     * Handles events only while scrolling: moves drag the handle, and up or cancel converts the
     * gesture velocity into a fling; anything else returns false.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (DEBUG) Log.i(TAG, "onTouchEvent")

        if (mIsLocked) {
            if (DEBUG) Log.i(TAG, "    Drawer is locked => return false")
            return false
        }

        if (mIsScrolling) {
            if (DEBUG) Log.i(TAG, "    scrolling => manage")

            // Every event, including the final up, goes to the tracker before the velocity is
            // computed.
            velocityTracker!!.addMovement(event)

            when (event.action) {
                MotionEvent.ACTION_MOVE -> {
                    if (DEBUG) Log.i(TAG, "    ACTION_MOVE")
                    // Subtracting the grab offset keeps the finger at the same spot on the handle;
                    // moveHandle clamps the result to the drawer's range.
                    val position: Int = if (anchor == ANCHOR_TOP || anchor == ANCHOR_BOTTOM)
                        event.y.toInt() - mTouchDelta
                    else
                        event.x.toInt() - mTouchDelta

                    moveHandle(position)
                }
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> {
                    if (DEBUG) Log.i(TAG, "    ACTION_CANCEL | ACTION_UP")

                    val velocityTracker = this.velocityTracker
                    velocityTracker!!.computeCurrentVelocity(velocityUnits)

                    var velocityX = velocityTracker.xVelocity
                    var velocityY = velocityTracker.yVelocity

                    // The sign of the drag-axis velocity decides the direction, while the
                    // cross-axis velocity is made positive and capped at maxMinorVelocity, so a
                    // sideways flick adds only limited speed.
                    val isNegative =
                            when (anchor) {
                                ANCHOR_BOTTOM,
                                ANCHOR_TOP ->
                                {
                                    val negative = velocityY < 0

                                    if (velocityX < 0) {
                                        velocityX = -velocityX
                                    }

                                    // For example, at density 2.0 the cap is 300: vx −500 becomes
                                    // 300, and with vy −300 the combined speed hypot(300, −300) is
                                    // about 424, negated to −424 because vy was negative.
                                    if (velocityX > maxMinorVelocity) {
                                        velocityX = maxMinorVelocity.toFloat()
                                    }
                                   negative
                                }

                                ANCHOR_LEFT,
                                ANCHOR_RIGHT ->
                                {
                                    val negative = velocityX < 0

                                    if (velocityY < 0) {
                                        velocityY = -velocityY
                                    }
                                    if (velocityY > maxMinorVelocity) {
                                        velocityY = maxMinorVelocity.toFloat()
                                    }
                                    negative

                                }

                                else ->
                                {
                                    val negative = velocityX < 0
                                    if (velocityY < 0) {
                                        velocityY = -velocityY
                                    }
                                    if (velocityY > maxMinorVelocity) {
                                        velocityY = maxMinorVelocity.toFloat()
                                    }
                                    negative
                                }
                            }

                    var velocity = Math.hypot(velocityX.toDouble(), velocityY.toDouble()).toFloat()
                    if (isNegative) {
                        velocity = -velocity
                    }

                    // The fling starts from the handle's current leading edge along the drag axis.
                    val position: Int = if (anchor == ANCHOR_TOP || anchor == ANCHOR_BOTTOM)
                        handle!!.top
                    else
                        handle!!.left

                    // always is false, so performFling may settle either open or closed depending
                    // on position and speed; it also calls stopTracking, which clears
                    // mIsScrolling.
                    performFling(position, velocity, false)
                    handle!!.isClickable = true
                }
            }
            if (DEBUG) Log.i(TAG, "    mIsScrolling is true => return true.")
            // The event is consumed whenever scrolling was active at entry, including the final up
            // or cancel.
            return true
        }
        if (DEBUG) Log.i(TAG, "    ! mIsScrolling => return false.")
        return false
    }

    /**
     * Animates toward the open end, using the opening acceleration as the initial velocity; the
     * value is negative for bottom and right anchors, where opening moves the handle toward 0.
     */
    private fun animateOpen(position: Int) {
        prepareTracking(position)
        performFling(
                position,
                (if (anchor == ANCHOR_BOTTOM || anchor == ANCHOR_RIGHT)
                    -maxAccelerationOpen
                else
                    maxAccelerationOpen).toFloat(),
                true)
    }

    /**
     * Animates toward the closed end with the closing acceleration as the initial velocity; the
     * signs are the reverse of animateOpen's.
     */
    private fun animateClose(position: Int) {
        prepareTracking(position)
        performFling(
                position,
                (if (anchor == ANCHOR_BOTTOM || anchor == ANCHOR_RIGHT)
                    maxAcceleration
                else
                    -maxAcceleration).toFloat(),
                true)
    }

    /**
     * Makes the content ready to be drawn during motion: it re-measures and re-lays it out if it
     * requested layout, runs its pre-draw listeners, and builds a drawing cache when not hardware
     * accelerated.
     */
    private fun prepareContent() {
        if (DEBUG) Log.i(TAG, "prepareContent")

        // While an animation runs, the content was already prepared when the animation started.
        if (mIsAnimating) return

        if (content!!.isLayoutRequested) {
            if (anchor == ANCHOR_TOP || anchor == ANCHOR_BOTTOM) {
                // For example, a height of 800 with a 60 px cached handle height gives the content
                // an exact height of 740, placed at top 60.
                val handleHeight = mHandleHeight
                val height = height - handleHeight

                content!!.measure(
                        MeasureSpec.makeMeasureSpec(right - left, View.MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))

                val width = content!!.measuredWidth
                content!!.layout(0, handleHeight, width, handleHeight + content!!.measuredHeight)
            } else {
                val handleWidth = handle!!.width
                val width = right - left - handleWidth
                content!!.measure(MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(bottom - top, View.MeasureSpec.EXACTLY))

                val right = handleWidth + content!!.measuredWidth
                content!!.layout(handleWidth, 0, right, content!!.measuredHeight)
            }
        }

        // Pre-draw listeners run now, so the content's state is current before the cache is
        // captured.
        content!!.viewTreeObserver.dispatchOnPreDraw()

        // dispatchDraw draws this bitmap during motion; hardware-accelerated content has no cache
        // and is drawn live.
        if (!content!!.isHardwareAccelerated) content!!.buildDrawingCache()

        if (DEBUG) Log.i(TAG, "    content is GONE")

    }

    /**
     * A fresh VelocityTracker is obtained on every call, after recycling any previous one, and is
     * released by stopTracking. When
     * open, this cancels any running animation and moves the handle to position. When closed, it
     * ignores position, parks the handle at the collapsed spot and primes the animation state. No
     * frame is posted here; performFling does that.
     */
    private fun prepareTracking(position: Int) {
        if (DEBUG) Log.i(TAG, String.format("prepareTracking(%d)", position))

        mIsTracking = true
        velocityTracker?.recycle()
        velocityTracker = VelocityTracker.obtain()

        if (isOpened) {
            if (mIsAnimating) {
                mIsAnimating = false
                handler.removeMessages(MESSAGE_ANIMATE)
            }
            moveHandle(position)
        } else {
            // Closed case: acceleration and velocity are primed with the default limits.
            mAnimationAcceleration = maxAcceleration.toFloat()
            mAnimationVelocity = maxMajorVelocity.toFloat()

            var position = position
            // The collapsed spot for each anchor: for example, a bottom anchor with height 800, a
            // 60 px handle and a 40 px lid gives 700.
            when (anchor) {
                ANCHOR_TOP ->
                {
                    position = mLidHeight
                }
                ANCHOR_BOTTOM ->
                {
                    position = height - mHandleHeight - mLidHeight
                }
                ANCHOR_LEFT ->
                {
                    position = mLidWidth
                }
                ANCHOR_RIGHT ->
                {
                    position = width - mHandleWidth - mLidWidth
                }
                else ->
                {
                    position = width - mHandleWidth - mLidWidth
                }
            }

            mAnimationPosition = position.toFloat()

            moveHandle(mAnimationPosition.toInt())

            // Any pending frame chain is dropped and the timing restarts from now, so the next
            // fling starts with fresh timestamps.
            mIsAnimating = false
            handler.removeMessages(MESSAGE_ANIMATE)
            mAnimationLastTime = SystemClock.uptimeMillis()
            mAnimationCurrentTime = mAnimationLastTime + ANIMATION_FRAME_DURATION
        }
    }

    /**
     * Advances the motion with constant-acceleration kinematics over the real time since the last
     * step, so slow frames take larger steps; for example, from rest with acceleration 4000 over
     * 0.016 s the handle moves about 0.51 px and the velocity reaches 64.
     */
    private fun incrementAnimation() {
        val now = SystemClock.uptimeMillis()
        // Milliseconds are converted to seconds to match the per-second units of velocity and
        // acceleration.
        val t = (now - mAnimationLastTime) / 1000.0f

        val v = mAnimationVelocity + mAnimationAcceleration * t
        val dx = mAnimationVelocity * t + mAnimationAcceleration * t * t / 2

        mAnimationVelocity = v
        mAnimationPosition = mAnimationPosition + dx
        mAnimationLastTime = now
    }

    /**
     * Ends a drag: it unpresses the handle, clears the tracking and scrolling flags, and releases
     * the velocity tracker.
     */
    private fun stopTracking() {
        if (DEBUG) Log.i(TAG, "stopTracking")

        handle!!.isPressed = false
        mIsTracking = false
        mIsScrolling = false

        velocityTracker?.let {
            it.recycle()
            velocityTracker = null
        }

    }

    /**
     * Runs once per frame message: it steps the motion, snaps to the open or closed state once the
     * position passes an end bound, and otherwise moves the handle and schedules the next frame.
     */
    private fun doAnimation() {
        // Clearing mIsAnimating elsewhere makes any frame message still queued a no-op here.
        if (mIsAnimating) {
            incrementAnimation()
            if (anchor == ANCHOR_TOP) {
                // Top anchor: falling below the lid height means closed, and reaching the bottom
                // edge minus the handle means open.
                if (mAnimationPosition < mLidHeight) {
                    mIsAnimating = false
                    closeDrawer()
                } else if (mAnimationPosition >= height - mHandleHeight) {
                    mIsAnimating = false
                    openDrawer()
                } else {
                    moveHandle(mAnimationPosition.toInt())
                    mAnimationCurrentTime += ANIMATION_FRAME_DURATION.toLong()
                    handler.sendMessageAtTime(handler.obtainMessage(MESSAGE_ANIMATE), mAnimationCurrentTime)
                }
            } else if (anchor == ANCHOR_BOTTOM) {
                // The −1 lets a position within one pixel of the collapsed spot count as closed;
                // for example, with height 800, a 60 px handle and a 40 px lid, 699.0 already
                // closes.
                if (mAnimationPosition >= height - mHandleHeight - mLidHeight - 1) {
                    mIsAnimating = false
                    closeDrawer()
                } else if (mAnimationPosition < 0) {
                    mIsAnimating = false
                    openDrawer()
                } else {
                    moveHandle(mAnimationPosition.toInt())
                    mAnimationCurrentTime += ANIMATION_FRAME_DURATION.toLong()
                    handler.sendMessageAtTime(handler.obtainMessage(MESSAGE_ANIMATE), mAnimationCurrentTime)
                }
            } else if (anchor == ANCHOR_LEFT) {
                // Left anchor mirrors the top anchor along x: below the lid width closes, and
                // reaching the right edge minus the handle opens.
                if (mAnimationPosition < mLidWidth) {
                    mIsAnimating = false
                    closeDrawer()
                } else if (mAnimationPosition >= width - mHandleWidth) {
                    mIsAnimating = false
                    openDrawer()
                } else {
                    moveHandle(mAnimationPosition.toInt())
                    mAnimationCurrentTime += ANIMATION_FRAME_DURATION.toLong()
                    handler.sendMessageAtTime(handler.obtainMessage(MESSAGE_ANIMATE), mAnimationCurrentTime)
                }
            } else if (anchor == ANCHOR_RIGHT) {
                // Right anchor mirrors the bottom anchor along x, with the same one-pixel
                // allowance at the collapsed end.
                if (mAnimationPosition >= width - mHandleWidth - mLidWidth - 1) {
                    mIsAnimating = false
                    closeDrawer()
                } else if (mAnimationPosition < 0) {
                    mIsAnimating = false
                    openDrawer()
                } else {
                    moveHandle(mAnimationPosition.toInt())
                    mAnimationCurrentTime += ANIMATION_FRAME_DURATION.toLong()
                    handler.sendMessageAtTime(handler.obtainMessage(MESSAGE_ANIMATE), mAnimationCurrentTime)
                }
            } else {
                moveHandle(mAnimationPosition.toInt())
                mAnimationCurrentTime += ANIMATION_FRAME_DURATION.toLong()
                handler.sendMessageAtTime(handler.obtainMessage(MESSAGE_ANIMATE), mAnimationCurrentTime)
            }
        }
    }

    /**
     * Chooses the final state from the open flag, the release position and the velocity, sets the
     * acceleration sign toward it, then starts the frame chain and ends tracking; always forces
     * the toggle direction for programmatic animations.
     */
    private fun performFling(position: Int, velocity: Float, always: Boolean) {
        if (DEBUG) {
            Log.i(TAG, String.format("performFling( %d, %f, %b)", position, velocity, always))
        }

        mAnimationVelocity = velocity
        mAnimationPosition = position.toFloat()

        when (anchor) {
            // For top and left anchors, always takes the first branch, whose acceleration points
            // away from the current state.
            ANCHOR_TOP -> {
                if (isOpened) {
                    if (always || velocity < -maxMajorVelocity ||
                            position < height / 2 && velocity < maxMajorVelocity) {
                        mAnimationAcceleration = (-maxAcceleration).toFloat()
                        if (velocity > 0) {
                            mAnimationVelocity = 0f
                        }
                    } else {
                        mAnimationAcceleration = maxAcceleration.toFloat()
                        if (velocity < 0) {
                            mAnimationVelocity = 0f
                        }
                    }
                } else {
                    // Example with a top anchor, closed, height 800 and maxMajorVelocity 400: a
                    // release at 500 with velocity 100 opens; at 300 with velocity 500 it opens;
                    // at 300 with velocity 0 it falls back closed.
                    if (always || velocity > maxMajorVelocity ||
                            position > height / 2 && velocity > -maxMajorVelocity) {
                        mAnimationAcceleration = maxAcceleration.toFloat()
                        if (velocity < 0) {
                            mAnimationVelocity = 0f
                        }
                    } else {
                        mAnimationAcceleration = (-maxAcceleration).toFloat()
                        if (velocity > 0) {
                            mAnimationVelocity = 0f
                        }
                    }
                }
            }
            // For bottom and right anchors, positive acceleration moves the handle toward the
            // collapsed end, so an open drawer dragged below the handle height without a strong
            // upward fling closes.
            ANCHOR_BOTTOM -> {
                if (isOpened) {
                    if (always || velocity > maxMajorVelocity ||
                            position > mHandleHeight && velocity > -maxMajorVelocity) {
                        mAnimationAcceleration = maxAcceleration.toFloat()
                        if (velocity < 0) {
                            mAnimationVelocity = 0f
                        }
                    } else {
                        mAnimationAcceleration = (-maxAcceleration).toFloat()
                        if (velocity > 0) {
                            mAnimationVelocity = 0f
                        }
                    }
                } else {
                    // Here always is negated so it selects the negative acceleration branch, which
                    // for a bottom anchor moves toward 0 and opens the drawer.
                    if (!always && (velocity > maxMajorVelocity ||
                            position > height / 2 && velocity > -maxMajorVelocity)) {
                        mAnimationAcceleration = maxAcceleration.toFloat()
                        if (velocity < 0) {
                            mAnimationVelocity = 0f
                        }
                    } else {
                        mAnimationAcceleration = (-maxAcceleration).toFloat()
                        if (velocity > 0) {
                            mAnimationVelocity = 0f
                        }
                    }
                }
            }
            ANCHOR_LEFT -> {
                if (isOpened) {
                    if (always || velocity < -maxMajorVelocity ||
                            position < width / 2 && velocity < maxMajorVelocity) {
                        mAnimationAcceleration = (-maxAcceleration).toFloat()
                        if (velocity > 0) {
                            mAnimationVelocity = 0f
                        }
                    } else {
                        mAnimationAcceleration = maxAcceleration.toFloat()
                        if (velocity < 0) {
                            mAnimationVelocity = 0f
                        }
                    }
                } else {
                    if (always || velocity > maxMajorVelocity ||
                            position > width / 2 && velocity > -maxMajorVelocity) {
                        mAnimationAcceleration = maxAcceleration.toFloat()
                        if (velocity < 0) {
                            mAnimationVelocity = 0f
                        }
                    } else {
                        mAnimationAcceleration = (-maxAcceleration).toFloat()
                        if (velocity > 0) {
                            mAnimationVelocity = 0f
                        }
                    }
                }
            }
            ANCHOR_RIGHT -> {
                if (isOpened) {
                    if (always || velocity > maxMajorVelocity ||
                            position > mHandleWidth && velocity > -maxMajorVelocity) {
                        mAnimationAcceleration = maxAcceleration.toFloat()
                        if (velocity < 0) {
                            mAnimationVelocity = 0f
                        }
                    } else {
                        mAnimationAcceleration = (-maxAcceleration).toFloat()
                        if (velocity > 0) {
                            mAnimationVelocity = 0f
                        }
                    }
                } else {
                    // As for the bottom anchor, always forces the negative acceleration branch,
                    // which opens the drawer.
                    if (!always && (velocity > maxMajorVelocity ||
                            position > width / 2 && velocity > -maxMajorVelocity)) {
                        mAnimationAcceleration = maxAcceleration.toFloat()
                        if (velocity < 0) {
                            mAnimationVelocity = 0f
                        }
                    } else {
                        mAnimationAcceleration = (-maxAcceleration).toFloat()
                        if (velocity > 0) {
                            mAnimationVelocity = 0f
                        }
                    }
                }
            }
        }
        mAnimationLastTime = SystemClock.uptimeMillis()
        mAnimationCurrentTime = mAnimationLastTime + ANIMATION_FRAME_DURATION
        mIsAnimating = true
        // Any earlier frame chain is cancelled, so only one animation drives the handle.
        handler.removeMessages(MESSAGE_ANIMATE)
        handler.sendMessageAtTime(handler.obtainMessage(MESSAGE_ANIMATE), mAnimationCurrentTime)
        // Tracking ends only after the caller has read the velocity, since this releases the
        // tracker.
        stopTracking()
    }

    /**
     * Moves the handle, and the lid by the opposite amount, to a position along the drag axis
     * clamped to the drawer's range, or snaps both to their end positions for the DRAWER_EXPANDED
     * and DRAWER_COLLAPSED sentinels.
     */
    private fun moveHandle(position: Int) {

        var deltaX: Int
        var deltaY: Int

        when (anchor) {
            ANCHOR_TOP -> {
                when (position) {
                    DRAWER_EXPANDED -> {
                        // Each offset is the target coordinate minus the current one, so the view
                        // lands at an absolute position whatever its current offset is.
                        viewLid?.offsetTopAndBottom(height - mLidHeight - mHandleHeight - viewLid!!.top)
                        handle!!.offsetTopAndBottom(height - mHandleHeight - handle!!.top)
                        invalidate()
                    }
                    DRAWER_COLLAPSED -> {
                        viewLid?.offsetTopAndBottom(0 - viewLid!!.top)
                        handle!!.offsetTopAndBottom(mLidHeight - handle!!.top)
                        invalidate()
                    }
                    else -> {
                        // Clamped to the range from lidHeight to height − handleHeight; for
                        // example, with a 40 px lid, height 800, a 60 px handle and handle top
                        // 100, a position of 20 gives −60 and 900 gives 640.
                        deltaY = position - handle!!.top

                        if (position < mLidHeight) {
                            deltaY = mLidHeight - handle!!.top
                        } else if (deltaY > height - mHandleHeight - handle!!.top) {
                            deltaY = height - mHandleHeight - handle!!.top
                        }

                        viewLid?.offsetTopAndBottom(-deltaY)
                        handle!!.offsetTopAndBottom(deltaY)

                        // prevRectFrame is the same object as rectFrame, so after getHitRect it
                        // holds the new bounds, and subtracting deltaY below recovers the old
                        // ones.
                        val prevRectFrame = rectFrame
                        handle!!.getHitRect(rectFrame)

                        rectInvalidate.set(rectFrame)
                        // The dirty region spans the old and new handle rectangles plus a
                        // full-width band, one content height tall, starting at the old handle
                        // bottom.
                        rectInvalidate.union(
                                prevRectFrame.left,
                                prevRectFrame.top - deltaY,
                                prevRectFrame.right,
                                prevRectFrame.bottom - deltaY
                        )

                        rectInvalidate.union(0, prevRectFrame.bottom - deltaY, width,
                                prevRectFrame.bottom - deltaY + content!!.height)

                        invalidate(rectInvalidate)
                    }
                }
            }

            ANCHOR_BOTTOM -> {
                when (position) {
                    DRAWER_EXPANDED -> {
                        viewLid?.offsetTopAndBottom(height * 2 - mLidHeight * 2 - mHandleHeight - viewLid!!.top)
                        handle!!.offsetTopAndBottom(-handle!!.top)
                        invalidate()
                    }
                    DRAWER_COLLAPSED -> {
                        viewLid?.offsetTopAndBottom(height - mLidHeight - viewLid!!.top)
                        handle!!.offsetTopAndBottom(height - mHandleHeight - mLidHeight - handle!!.top)
                        invalidate()
                    }
                    else -> {
                        // Clamped to the range from 0 up to the collapsed spot height −
                        // handleHeight − lidHeight.
                        deltaY = position - handle!!.top
                        if (position < 0) {
                            deltaY = -handle!!.top
                        } else if (deltaY > height - mHandleHeight - mLidHeight - handle!!.top) {
                            deltaY = height - mHandleHeight - mLidHeight - handle!!.top
                        }

                        // The lid moves against the handle by the same clamped delta.
                        viewLid?.offsetTopAndBottom(-deltaY)
                        handle!!.offsetTopAndBottom(deltaY)

                        val prevRectFrame = rectFrame
                        handle!!.getHitRect(rectFrame)

                        rectInvalidate.set(rectFrame)

                        rectInvalidate.union(prevRectFrame.left, prevRectFrame.top - deltaY, prevRectFrame.right, prevRectFrame.bottom - deltaY)

                        rectInvalidate.union(0, prevRectFrame.bottom - deltaY, width, prevRectFrame.bottom - deltaY + content!!.height)

                        invalidate(rectInvalidate)
                    }
                }
            }
            ANCHOR_LEFT -> {
                when (position) {
                    DRAWER_EXPANDED -> {
                        viewLid?.offsetLeftAndRight(width - mLidWidth - mHandleWidth - viewLid!!.left)
                        handle!!.offsetLeftAndRight(width - mHandleWidth - handle!!.left)
                        invalidate()
                    }
                    DRAWER_COLLAPSED -> {
                        viewLid?.offsetLeftAndRight(0 - viewLid!!.left)
                        handle!!.offsetLeftAndRight(mLidWidth - handle!!.left)
                        invalidate()
                    }
                    else -> {
                        // Clamped to the range from lidWidth to width − handleWidth, as in the top
                        // anchor case along y.
                        deltaX = position - handle!!.left

                        if (position < mLidWidth) {
                            deltaX = mLidWidth - handle!!.left
                        } else if (deltaX > width - mHandleWidth - handle!!.left) {
                            deltaX = width - mHandleWidth - handle!!.left
                        }

                        viewLid?.offsetLeftAndRight(-deltaX)
                        handle!!.offsetLeftAndRight(deltaX)

                        val prevRectFrame = rectFrame
                        handle!!.getHitRect(rectFrame)

                        rectInvalidate.set(rectFrame)

                        // The region covers the old and new handle rectangles plus a full-height
                        // strip, one content width wide, starting at the old handle's right edge.
                        rectInvalidate.union(
                                prevRectFrame.left - deltaX,
                                prevRectFrame.top,
                                prevRectFrame.right - deltaX,
                                prevRectFrame.bottom
                        )

                        rectInvalidate.union(
                                prevRectFrame.right - deltaX,
                                0,
                                prevRectFrame.right - deltaX + content!!.width,
                                height
                        )

                        invalidate(rectInvalidate)
                    }
                }
            }
            ANCHOR_RIGHT -> {
                when (position) {
                    DRAWER_EXPANDED -> {
                        viewLid?.offsetLeftAndRight(width * 2 - mHandleWidth - mLidWidth * 2 - viewLid!!.left)
                        handle!!.offsetLeftAndRight(-handle!!.left)
                        invalidate()
                    }
                    DRAWER_COLLAPSED -> {
                        viewLid?.offsetLeftAndRight(width - mLidWidth - viewLid!!.left)
                        handle!!.offsetLeftAndRight(width - mHandleWidth - mLidWidth - handle!!.left)
                        invalidate()
                    }
                    else -> {
                        // The position itself is compared with the collapsed spot; this matches
                        // clamping the delta, since the delta equals position − handle.left.
                        deltaX = position - handle!!.left
                        if (position < 0) {
                            deltaX = -handle!!.left
                        } else if (position > width - mHandleWidth - mLidWidth) {
                            deltaX = width - mHandleWidth - mLidWidth - handle!!.left
                        }

                        viewLid?.offsetLeftAndRight(-deltaX)
                        handle!!.offsetLeftAndRight(deltaX)

                        val prevRectFrame = rectFrame
                        handle!!.getHitRect(rectFrame)

                        rectInvalidate.set(rectFrame)

                        rectInvalidate.union(
                                prevRectFrame.left - deltaX,
                                prevRectFrame.top,
                                prevRectFrame.right - deltaX,
                                prevRectFrame.bottom
                        )
                        rectInvalidate.union(
                                prevRectFrame.right - deltaX,
                                0,
                                prevRectFrame.right - deltaX + content!!.width,
                                height
                        )

                        invalidate(rectInvalidate)
                    }
                }
            }
        }
    }

    /**
     * Signed distance along the drag axis in raw screen pixels since the touch-down; for example,
     * a rawY of 520 after a down at 500 gives 20.
     */
    private fun calculateDistance(event: MotionEvent): Int {
        return ((if (anchor == ANCHOR_TOP || anchor == ANCHOR_BOTTOM) event.rawY else event.rawX) - mDownPos).toInt()
    }

    /**
     * Switches state at once without animation; stopTracking clears any leftover drag state, and
     * the relayout places the children for the new state.
     */
    private fun toggle() {
        if (isOpened) closeDrawer() else openDrawer()
        stopTracking()
        invalidate()
        requestLayout()
    }

    private fun animateToggle() {
        if (isOpened) animateClose() else animateOpen()
    }

    /**
     * Prepares the content, then animates closed from the handle's current leading edge; it is not
     * blocked by lock.
     */
    fun animateClose() {
        prepareContent()
        animateClose(if (anchor == ANCHOR_TOP || anchor == ANCHOR_BOTTOM) handle!!.top else handle!!.left)
    }

    /**
     * Same snap as closeDrawer, plus a redraw of the whole view.
     */
    fun close() {
        closeDrawer()
        invalidate()
        requestLayout()
    }

    /**
     * Snaps the handle and lid to the collapsed spot, hides the content, and drops its drawing
     * cache; the close listener fires only when the drawer was open, so repeated calls notify
     * once.
     */
    fun closeDrawer() {
        if (DEBUG) Log.i(TAG, "closeDrawer")
        moveHandle(DRAWER_COLLAPSED)
        if (DEBUG) Log.i(TAG, "    content is GONE")
        content!!.visibility = View.GONE
        content!!.destroyDrawingCache()
        if (isOpened) {
            isOpened = false
            onDrawerCloseListener?.onDrawerClose()
        }
        requestLayout()
    }

    fun lock() {
        mIsLocked = true
    }

    /**
     * Snaps open at once and announces the change to accessibility services.
     */
    fun open() {
        openDrawer()
        invalidate()
        requestLayout()
        sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED)
    }

    /**
     * The accessibility event is sent when the animation starts, not when it finishes.
     */
    private fun animateOpen() {
        prepareContent()
        val position = if (anchor == ANCHOR_TOP || anchor == ANCHOR_BOTTOM) handle!!.top else handle!!.left
        animateOpen(position)
        sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED)
    }

    /**
     * Snaps the handle and lid to the expanded spot and shows the content; the open listener fires
     * only on an actual closed-to-open transition.
     */
    fun openDrawer() {
        if (DEBUG) Log.i(TAG, "openDrawer")
        moveHandle(DRAWER_EXPANDED)
        if (DEBUG) Log.i(TAG, "    content is VISIBLE")
        content!!.visibility = View.VISIBLE
        if (!isOpened) {
            isOpened = true
            onDrawerOpenListener?.onDrawerOpen()
        }
        requestLayout()
    }

    /**
     * Passing null removes the listener, since closeDrawer calls it through a null-safe call.
     */
    fun setOnDrawerCloseListener(onDrawerCloseListener: OnDrawerCloseListener?) {
        this.onDrawerCloseListener = onDrawerCloseListener
    }

    fun setOnDrawerOpenListener(onDrawerOpenListener: OnDrawerOpenListener?) {
        this.onDrawerOpenListener = onDrawerOpenListener
    }

    fun unlock() {
        mIsLocked = false
    }

    interface OnDrawerOpenListener {
        fun onDrawerOpen()
    }

    interface OnDrawerCloseListener {
        fun onDrawerClose()
    }

    /**
     * Toggles on a handle click unless locked, animating or switching at once according to
     * animateOnClick.
     */
    private inner class DrawerToggler : OnClickListener {
        override fun onClick(v: View) {
            if (mIsLocked) return

            if (animateOnClick) {
                animateToggle()
            } else {
                toggle()
            }
        }
    }

    /**
     * Routes MESSAGE_ANIMATE to doAnimation and ignores every other message code.
     */
    private inner class SlidingHandler : Handler() {

        override fun handleMessage(m: Message) {
            when (m.what) {
                MESSAGE_ANIMATE -> doAnimation()
            }
        }
    }

    companion object {

        /**
         * When true, the gesture, layout and animation paths write trace lines to the log under
         * TAG.
         */
        private val DEBUG = false

        private val TAG = "VisioMoveEssential"

        private const val MESSAGE_ANIMATE = 1000
        /**
         * These values are in dp, with velocities per second and accelerations per second squared,
         * and getStyleable converts them to pixels by the screen density.
         */
        private const val TAP_THRESHOLD = 6
        private const val MAX_TAP_VELOCITY = 100.0f
        private const val MAX_MINOR_VELOCITY = 150.0f
        private const val MAX_MAJOR_VELOCITY = 200.0f
        private const val MAX_ACCELERATION = 2000.0f
        private const val MAX_ACCELERATION_OPEN = 2500.0f
        /**
         * computeCurrentVelocity with 1000 ms units would give pixels per second; getStyleable
         * scales this value by density before use.
         */
        private const val VELOCITY_UNITS = 1000
        /**
         * Integer division gives 16 ms between animation frames.
         */
        private const val ANIMATION_FRAME_DURATION = 1000 / 60

        /**
         * Compared with the integer read from the anchor attribute; ANCHOR_TOP is also the default
         * when the attribute is absent.
         */
        private const val ANCHOR_LEFT = 1
        private const val ANCHOR_TOP = 0
        private const val ANCHOR_BOTTOM = 2
        private const val ANCHOR_RIGHT = 3

        private const val ORIENTATION_VERTICAL = 1

        // Sentinel positions for moveHandle: snap fully open or fully closed
        private const val DRAWER_EXPANDED = -501
        private const val DRAWER_COLLAPSED = -502
    }
}
