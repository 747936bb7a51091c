/*
 * Once the map view has loaded and is attached, computes how much of each map view edge lies under
 * the system window insets and posts those four values as a VMESafeAreaSignal. Each refresh runs
 * the same steps in order: read the map view's screen position, read the root window insets,
 * derive the per-edge overlap, then post it. After the first load, inset and layout listeners on
 * the map view rerun that sequence. The position and inset fields carry values between steps, and
 * when no map view is available the fetch and compute steps keep their previous values.
 */
package com.renlevex.visiomoveessential.internal.core

import android.content.Context
import android.graphics.Point
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager

import com.renlevex.visiomoveessential.internal.core.signals.VMEMapViewLoadedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapViewLoadedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMESafeAreaSignal
import com.renlevex.visiomoveessential.internal.utils.VMEAndroidLogger
import com.renlevex.visiomoveessential.internal.utils.VMELogger
import com.renlevex.visiomoveessential.internal.views.subviews.VMEMapViewHolder
import kotlin.math.max

internal class VMESafeAreaDispatcher(
    context: Context,
    private val notificationCenter: VMENotificationCenter,
    private val mapViewHolder: VMEMapViewHolder,
    private val logger: VMELogger = VMEAndroidLogger()
) :
    VMEMapViewLoadedReceiver {

    companion object {
        private val TAG = VMESafeAreaDispatcher::class.java.simpleName
    }

    /**
     * Used only to read the real display size, which includes system bars and is the frame the
     * window insets are measured against.
     */
    private val windowManager: WindowManager =
        context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    /**
     * Top-left corner of the map view in screen pixels, reused across refreshes; it stays at (0,0)
     * until a map view is found.
     */
    private val mapViewLocationOnScreen = Point()

    // Margins for rootView and MapView
    private var topWindowInset: Int = 0
    private var bottomWindowInset: Int = 0
    private var leftWindowInset: Int = 0
    private var rightWindowInset: Int = 0

    private var topSafeInsetMapView: Int = 0
    private var bottomSafeInsetMapView: Int = 0
    private var leftSafeInsetMapView: Int = 0
    private var rightSafeInsetMapView: Int = 0

    /**
     * Registering here means map-loaded signals reach this dispatcher from construction onward.
     */
    init {
        notificationCenter.addObserver(this)
    }

    override fun receiveMapViewLoadedSignal(signal: VMEMapViewLoadedSignal) {
        // The first safe area is posted before the listeners are installed, so subscribers get a
        // value without waiting for an inset or layout event.
        if (mapViewHolder.isAttached()) {
            updateSafeAreaAndSendSignal()
            setMapViewSafeArea()
        }
    }

    private fun fetchMapViewLocationOnScreen() {
        mapViewHolder.getMapView()?.let { mapView ->
            val mapViewLoc = IntArray(2)
            mapView.getLocationOnScreen(mapViewLoc)
            mapViewLocationOnScreen.x = mapViewLoc[0]
            mapViewLocationOnScreen.y = mapViewLoc[1]
            logger.i(
                TAG,
                "Mapview location on screen x:${mapViewLocationOnScreen.x} " +
                        "y:${mapViewLocationOnScreen.y} h:${mapView.height} w:${mapView.width}"
            )
        }
    }

    /**
     * rootWindowInsets is null while the view is detached; the earlier values, zero at first, are
     * then kept and still logged.
     */
    private fun fetchWindowInsets() {
        mapViewHolder.getMapView()?.let { mapView ->
            mapView.rootWindowInsets?.let { windowInsets ->
                topWindowInset = windowInsets.systemWindowInsetTop
                bottomWindowInset = windowInsets.systemWindowInsetBottom
                leftWindowInset = windowInsets.systemWindowInsetLeft
                rightWindowInset = windowInsets.systemWindowInsetRight
            }
        }
        logger.i(
            TAG,
            "Window display insets t:$topWindowInset " +
                    "b:$bottomWindowInset l:$leftWindowInset r:$rightWindowInset"
        )
    }

    private fun sendSafeAreaSignal() {
        val signal = VMESafeAreaSignal(
            topSafeInsetMapView,
            bottomSafeInsetMapView,
            leftSafeInsetMapView,
            rightSafeInsetMapView
        )
        notificationCenter.postAsyncNotification(signal)
    }

    /**
     * Recalculates the MapView safe area whenever insets are applied
     * or the MapView layout bounds change
     */
    private fun setMapViewSafeArea() {
        // The inset listener returns the insets unchanged, so it only observes them and leaves
        // them as they were.
        mapViewHolder.getMapView()?.let { mapView ->
            mapView.setOnApplyWindowInsetsListener { _, insets ->
                logger.i(TAG, "onApplyWindowInsets")
                updateSafeAreaAndSendSignal()
                insets
            }

            mapView.addOnLayoutChangeListener { _, left, top, right, bottom, oldleft, oldTop,
                                                oldRight, oldBottom ->
                if (left != oldleft || top != oldTop || right != oldRight || bottom != oldBottom) {
                    updateSafeAreaAndSendSignal()
                }
            }
        }
    }

    private fun updateMapViewSafeMargin() {
        mapViewHolder.getMapView()?.let { mapView ->
            val displayMetrics = DisplayMetrics()
            // getRealMetrics gives the full physical display size, not the app area with
            // decorations removed.
            windowManager.defaultDisplay.getRealMetrics(displayMetrics)

            // Calculate safe margins
            topSafeInsetMapView = topWindowInset
            // Top overlap is the inset minus the map's screen y, e.g. inset 60 with the map at
            // y=20 gives 40, while a map at y=80 gives 0.
            if (mapViewLocationOnScreen.y < topWindowInset) {
                topSafeInsetMapView = (topWindowInset - mapViewLocationOnScreen.y)
            } else {
                topSafeInsetMapView = 0
            }

            bottomSafeInsetMapView = bottomWindowInset
            // Example: display height 2000, bottom inset 100, map at y=0 with height 1950 ends 50
            // px above the screen edge, so the margin is max(100-50, 0)=50; a map reaching the
            // edge skips this branch and keeps the full 100.
            if ((mapViewLocationOnScreen.y + mapView.height) < displayMetrics.heightPixels) {
                val diff = displayMetrics.heightPixels -
                        (mapViewLocationOnScreen.y + mapView.height)
                bottomSafeInsetMapView = max(bottomSafeInsetMapView - diff, 0)
            }

            leftSafeInsetMapView = leftWindowInset
            // Left edge follows the same rule as the top, using x and the left inset.
            if (mapViewLocationOnScreen.x < leftWindowInset) {
                leftSafeInsetMapView = (leftWindowInset - mapViewLocationOnScreen.x)
            } else {
                leftSafeInsetMapView = 0
            }

            rightSafeInsetMapView = rightWindowInset
            // Right edge mirrors the bottom rule with widths, e.g. width 1080, right inset 40, map
            // ending at 1060 gives max(40-20, 0)=20.
            if ((mapViewLocationOnScreen.x + mapView.width) < displayMetrics.widthPixels) {
                val diff = displayMetrics.widthPixels -
                        (mapViewLocationOnScreen.x + mapView.width)
                rightSafeInsetMapView = max(rightSafeInsetMapView - diff, 0)
            }
            logger.i(
                TAG,
                "Adjusted Mapview safe margin t:$topSafeInsetMapView " +
                        "b:$bottomSafeInsetMapView l:$leftSafeInsetMapView r:$rightSafeInsetMapView"
            )
        }
    }

    /**
     * The order matters: the margins read the position and insets fetched just before, and the
     * signal carries the margins just computed.
     */
    private fun updateSafeAreaAndSendSignal() {
        fetchMapViewLocationOnScreen()
        fetchWindowInsets()
        updateMapViewSafeMargin()
        sendSafeAreaSignal()
    }
}
