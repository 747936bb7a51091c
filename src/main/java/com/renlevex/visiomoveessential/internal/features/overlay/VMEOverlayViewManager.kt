/*
 * Keeps Android views pinned over points of the 3D map, anchored either to a position in a scene
 * or to a POI's center. The notification center feeds in the venue layout, POI DAO, overlay
 * container and the focused floor through the receive methods. After a frame is drawn, or when an
 * overlay changes, postDraw projects every anchor to screen space and hides views whose layer is
 * not in focus or whose projection is not finite. It then orders the rest by depth. A main-thread
 * step re-adds them to the container in that order and sets their margins. The parameters signal
 * must arrive before anchors by position or explore signals are used, and POI data before anchors
 * by POI ID.
 */
package com.renlevex.visiomoveessential.internal.features.overlay

import android.content.Context
import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import com.renlevex.visiomoveessential.enums.VMEAnchorMode
import com.renlevex.visiomoveessential.enums.VMEViewMode
import com.renlevex.visiomoveessential.internal.core.VMENotificationCenter
import com.renlevex.visiomoveessential.internal.core.signals.VMEExploreReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEExploreSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapViewLoadedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapViewLoadedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEParametersLoadedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEParametersLoadedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiDataLoadedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiDataLoadedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEPositionUtilsReadyReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEPositionUtilsReadySignal
import com.renlevex.visiomoveessential.internal.datasource.poi.VMEPoiInternalDao
import com.renlevex.visiomoveessential.internal.models.VMEVenueLayout
import com.renlevex.visiomoveessential.internal.utils.VMELocale
import com.renlevex.visiomoveessential.internal.utils.VMEPositionUtils
import com.renlevex.visiomoveessential.internal.vg3dengine.interfaces.Vg3DEnginePostDrawCallback
import com.renlevex.visiomoveessential.internal.vg3dengine.managers.Vg3DEngineCameraManager
import com.renlevex.visiomoveessential.internal.vg3dengine.managers.Vg3DEngineLayerManager
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePosition
import com.renlevex.visiomoveessential.internal.views.subviews.VMEMapViewHolder
import com.renlevex.visiomoveessential.models.VMEPosition
import org.json.JSONArray
import java.util.TreeMap
import java.util.concurrent.ConcurrentHashMap

internal class VMEOverlayViewManager(
    notificationCenter: VMENotificationCenter,
    context: Context,
    private val vgCameraManager: Vg3DEngineCameraManager,
    private val vgLayerManager: Vg3DEngineLayerManager,
    private val mapViewHolder: VMEMapViewHolder
) : VMEOverlayViewInterface,
    VMEExploreReceiver,
    VMEMapViewLoadedReceiver,
    VMEParametersLoadedReceiver,
    VMEPoiDataLoadedReceiver,
    VMEPositionUtilsReadyReceiver {

    /**
     * An anchor's world position and the engine layer it belongs to. mPoint stays null until
     * postDraw first projects the position.
     */
    class VMEAnchor(
        var mPosition: Vg3DEnginePosition,
        var mLayerName: String,
        var mAnchorMode: VMEAnchorMode
    ) {
        /**
         * x and y are fractions of the map view's size, with y measured from the bottom, as
         * updateAnchorViewLocationOnScreen shows. z only sets the stacking order.
         */
        var mPoint: VMEPoint? = null
    }

    class VMEAnchoredView(
        var mView: View,
        var mAnchor: VMEAnchor
    )

    class VMEPoint(
        var x: Double,
        var y: Double,
        var z: Double
    )

    /* class private properties */

    private val mHandler: Handler
    /**
     * Keyed by overlay ID. Iterating a ConcurrentHashMap does not throw when add or remove change
     * it at the same time.
     */
    private val mViews: ConcurrentHashMap<String, VMEAnchoredView>

    /**
     * Set by receiveExploreSignal and read by isAnchorViewVisible to decide which layer's anchors
     * are shown.
     */
    private var mFocusedLayer: String? = null
    private var mFocusedUnderground = false
    private var mOverlayContainer: FrameLayout? = null
    private var mPoiDao: VMEPoiInternalDao? = null
    private var mPositionUtils: VMEPositionUtils? = null
    private var mVenueLayout: VMEVenueLayout? = null

    private val mPostDrawCallback = object : Vg3DEnginePostDrawCallback() {
        private fun isAnchorViewOnScreen(anchoredView: VMEAnchoredView): Boolean {
            return isPositionOnScreen(anchoredView.mAnchor.mPoint)
        }

        // Only requires a projected point whose three coordinates are all finite; coordinates
        // outside the view's bounds are not rejected here.
        private fun isPositionOnScreen(point: VMEPoint?): Boolean {
            return point != null &&
                    !point.x.isNaN() && !point.y.isNaN() && !point.z.isNaN() &&
                    !point.x.isInfinite() && !point.y.isInfinite() && !point.z.isInfinite()
        }

        // A coordinates array without exactly three entries leaves the point at (0, 0, 0). Its z
        // of 0 then gives a sort key of 1/0 = Infinity, so that view stacks last.
        private fun updateAnchorViewScreenCoordinates(anchor: VMEAnchor, coordinates: JSONArray) {
            val point = VMEPoint(0.0, 0.0, 0.0)
            if (coordinates.length() == 3) {
                point.x = coordinates.getDouble(0)
                point.y = coordinates.getDouble(1)
                point.z = coordinates.getDouble(2)
            }
            anchor.mPoint = point
        }

        // The layer must exist and be visible. Global-layer anchors then show only while no
        // underground floor is focused, and any other anchor only when its layer is the focused
        // one. For example, focusing a floor with levelIndex -1 hides every global-layer anchor.
        fun isAnchorViewVisible(anchor: VMEAnchor): Boolean {
            val layer = vgLayerManager.getLayer(anchor.mLayerName)
            var visible = layer != null && layer.mVisible

            if (visible) {
                visible = if (anchor.mLayerName == mVenueLayout!!.globalLayerName) {
                    !mFocusedUnderground
                } else {
                    anchor.mLayerName == mFocusedLayer
                }
            }

            return visible
        }

        override fun postDraw() {
            val screenKeyViews: MutableMap<Double, MutableList<String>> = TreeMap()
            val points: ArrayList<Vg3DEnginePosition> = ArrayList()
            // Both loops walk one snapshot of mViews and match views to projected points by index,
            // so later changes to the map cannot give a view another view's screen position.
            val views = mViews.toList()
            for ((_, value) in views) {
                points.add(value.mAnchor.mPosition)
            }
            // The returned JSONArray is read by index, in parallel with points, so both loops must
            // walk the same snapshot in the same order.
            val screenPositions = vgCameraManager.projectOnScreen(points)
            var index = 0
            for ((overlayID, overlayView) in views) {
                // Hidden views still advance index, keeping later views aligned with their
                // projections.
                if (!isAnchorViewVisible(overlayView.mAnchor)) {
                    overlayView.mView.visibility = View.INVISIBLE
                } else if (screenPositions.length() > index) {
                    val coordinates = screenPositions[index] as? JSONArray
                    if (coordinates != null) {
                        updateAnchorViewScreenCoordinates(overlayView.mAnchor, coordinates)
                        if (isAnchorViewOnScreen(overlayView)) {
                            val point = overlayView.mAnchor.mPoint!!
                            // Sort key for stacking. For example z = 0.5 gives 2.0 and z = 0.25
                            // gives 4.0; the TreeMap yields ascending keys, so smaller positive z
                            // is added later and drawn on top. Equal z values share a key and keep
                            // all their IDs in iteration order.
                            val key = 1.0 / point.z
                            screenKeyViews.getOrPut(key) { ArrayList() }.add(overlayID)
                            overlayView.mView.visibility = View.VISIBLE
                        } else {
                            overlayView.mView.visibility = View.INVISIBLE
                        }
                    }
                }
                index++
            }
            // Only views placed in screenKeyViews reach the container; reorderOverlayViews drops
            // hidden ones from it.
            reorderAndUpdateOverlayViewsInScene(screenKeyViews.values.flatten())
        }

        fun reorderAndUpdateOverlayViewsInScene(overlayViews: Collection<String>) {
            // Posted to the main looper because it touches views. Reordering runs first so the
            // views are in the container before updateAnchorOverlayViews, which skips views
            // without a parent.
            mHandler.post {
                reorderOverlayViews(overlayViews)
                updateAnchorOverlayViews()
            }
        }
    }

    /* Initializer */

    init {
        mHandler = Handler(context.mainLooper)
        mViews = ConcurrentHashMap()
        // Registers for the signals that supply the venue layout, POI DAO, container and focus
        // state.
        notificationCenter.addObserver(this)
    }

    /* Class public methods */

    override fun receiveExploreSignal(signal: VMEExploreSignal) {
        // Global view focuses the venue's global layer and clears the underground flag.
        if (signal.mViewMode === VMEViewMode.GLOBAL) {
            mFocusedLayer = mVenueLayout!!.globalLayerName
            mFocusedUnderground = false
        } else {
            // An unknown building or floor leaves the previous focus unchanged.
            val building = mVenueLayout!!.buildings[signal.mScene.buildingID]
            if (building != null) {
                val floor = building.floors[signal.mScene.floorID]
                if (floor != null) {
                    mFocusedUnderground = floor.levelIndex < 0
                    mFocusedLayer = floor.layerId
                }
            }
        }
    }

    override fun receiveMapViewLoadedSignal(signal: VMEMapViewLoadedSignal) {
        mOverlayContainer = signal.mOverlayContainer
    }

    override fun receiveParametersLoadedSignal(signal: VMEParametersLoadedSignal) {
        mVenueLayout = signal.mVenueLayout
    }

    override fun receivePoiDataLoadedSignal(signal: VMEPoiDataLoadedSignal) {
        mPoiDao = signal.mPoiInternalDao
    }

    override fun receivePositionUtilsReadySignal(signal: VMEPositionUtilsReadySignal) {
        mPositionUtils = signal.mPositionUtils
    }

    /**
     * Returns false, and keeps the entry, when the ID is unknown or no container has been
     * delivered yet. On success, postDraw re-runs so the remaining views are restacked.
     */
    override fun removeOverlayView(overlayViewID: String): Boolean {
        var hasRemoved = false
        val overlayView = mViews[overlayViewID]
        if (overlayView != null) {
            val container = mOverlayContainer
            if (container != null) {
                container.removeView(overlayView.mView)
                mViews.remove(overlayViewID)
                mPostDrawCallback.postDraw()
                hasRemoved = true
            }
        }
        return hasRemoved
    }

    /**
     * After removeAllViews, only the listed IDs are added back, so the list order becomes the
     * child order and the last one is drawn on top. The null-parent check skips a view that
     * already belongs to another parent, which addView would refuse.
     */
    fun reorderOverlayViews(overlayViews: Collection<String>) {
        // Re-adds the overlay views to the container in the given order.
        if (mapViewHolder.isAttached()) {
            val container = mOverlayContainer
            if (container != null) {
                container.removeAllViews()

                for (overlayID in overlayViews) {
                    val overlayView = mViews[overlayID]
                    if (overlayView != null && overlayView.mView.parent == null) {
                        container.addView(overlayView.mView)
                    }
                }
            }
        }
    }

    /**
     * Keeps the existing anchor mode. No postDraw is triggered here, so the new anchor is
     * projected on the next postDraw.
     */
    override fun setOverlayAnchor(overlayViewID: String, poiID: String): Boolean {
        var hasSucceeded = false
        val overlayView = mViews[overlayViewID]
        if (overlayView != null) {
            val anchor = createViewAnchor(poiID, overlayView.mAnchor.mAnchorMode)
            if (anchor != null) {
                overlayView.mAnchor = anchor
                hasSucceeded = true
            }
        }

        return hasSucceeded
    }

    /**
     * Positions only views that have a projected point and are currently in the container.
     */
    fun updateAnchorOverlayViews() {
        for ((_, overlayView) in mViews) {
            if (overlayView.mAnchor.mPoint != null && overlayView.mView.parent != null) {
                updateAnchorViewLocationOnScreen(overlayView)
            }
        }
    }

    /**
     * Fails when the position's scene resolves to no layer name.
     */
    override fun addOverlayView(overlayViewID: String, view: View, anchorPosition: VMEPosition, anchorMode: VMEAnchorMode): Boolean {
        val anchor = createViewAnchor(anchorPosition, anchorMode)
        return if (anchor != null) {
            addOverlayView(overlayViewID, view, anchor)
        } else {
            false
        }
    }

    override fun addOverlayView(overlayViewID: String, view: View, poiID: String, anchorMode: VMEAnchorMode): Boolean {
        val anchor = createViewAnchor(poiID, anchorMode)
        return if (anchor != null) {
            addOverlayView(overlayViewID, view, anchor)
        } else {
            false
        }
    }

    /**
     * Uses the default BOTTOM_CENTER mode.
     */
    override fun addOverlayView(overlayViewID: String, view: View, poiID: String): Boolean {
        return addOverlayView(overlayViewID, view, poiID, kAnchorModeDefault)
    }

    /**
     * Keeps the anchor mode and, unlike the POI variant, re-runs postDraw at once.
     */
    override fun setOverlayAnchor(overlayViewID: String, position: VMEPosition): Boolean {
        var hasSucceeded = false
        val overlayView = mViews[overlayViewID]
        if (overlayView != null) {
            val anchor = createViewAnchor(position, overlayView.mAnchor.mAnchorMode)
            if (anchor != null) {
                overlayView.mAnchor = anchor
                mPostDrawCallback.postDraw()
                hasSucceeded = true
            }
        }

        return hasSucceeded
    }

    override fun addOverlayView(overlayViewId: String, view: View, anchorPosition: VMEPosition): Boolean {
        return addOverlayView(overlayViewId, view, anchorPosition, kAnchorModeDefault)
    }

    /* Class private methods */

    private fun createViewAnchor(poiID: String, anchorMode: VMEAnchorMode): VMEAnchor? {
        // Requires the POI data signal to have arrived, or mPoiDao!! throws. An unknown POI ID
        // gives null.
        val poi = mPoiDao!!.getPoi(poiID)
        return if (poi != null) {
            VMEAnchor(poi.center!!, poi.layerName, anchorMode)
        } else {
            null
        }
    }

    private fun createViewAnchor(position: VMEPosition, anchorMode: VMEAnchorMode): VMEAnchor? {
        // A null or empty layer name for the scene rejects the anchor.
        val layerName = mVenueLayout!!.getLayerNameForSceneContext(position.scene)
        return if (layerName.isNullOrEmpty()) {
            null
        } else {
            // The engine position takes longitude, latitude, altitude in that order.
            VMEAnchor(Vg3DEnginePosition(position.longitude, position.latitude, position.altitude), layerName, anchorMode)
        }
    }

    /**
     * Worked example: map 1000 by 800, point x = 0.25, y = 0.75 gives offsetLeft 250 and offsetTop
     * (1 - 0.75) * 800 = 200. In LTR marginStart is 1000 - (1000 - 250) = 250. In RTL it is 1000 -
     * 250 = 750, measured from the right edge. topMargin is 200.
     */
    private fun updateAnchorViewLocationOnScreen(anchoredView: VMEAnchoredView) {
        val layoutParams = anchoredView.mView.layoutParams as? FrameLayout.LayoutParams
        val mapView = mapViewHolder.getMapView()
        if (mapView != null && layoutParams != null) {
            val mapViewCenter = mapView
            val offsetLeft: Double = anchoredView.mAnchor.mPoint!!.x * mapViewCenter.width
            val offsetTop: Double = (1 - anchoredView.mAnchor.mPoint!!.y) * mapViewCenter.height

            layoutParams.marginStart = (mapViewCenter.width - if (!VMELocale.isLayoutRtl()) mapViewCenter.width - offsetLeft else offsetLeft).toInt()
            layoutParams.topMargin = (mapViewCenter.height - (mapViewCenter.height - offsetTop)).toInt()

            // Uses the size measured in addOverlayView with unspecified specs.
            layoutParams.height = anchoredView.mView.measuredHeight
            layoutParams.width = anchoredView.mView.measuredWidth

            // Moves the view so the chosen edge meets the point. In LTR, right modes shift the
            // start by the full width. In RTL, marginStart counts from the right, so left modes
            // need that shift instead. Center modes shift by half the width: with width 120, 250
            // becomes 190.
            when (anchoredView.mAnchor.mAnchorMode) {
                VMEAnchorMode.TOP_RIGHT, VMEAnchorMode.CENTER_RIGHT, VMEAnchorMode.BOTTOM_RIGHT -> {
                    if (!VMELocale.isLayoutRtl()) {
                        layoutParams.marginStart = layoutParams.marginStart - layoutParams.width
                    }
                }
                VMEAnchorMode.TOP_LEFT, VMEAnchorMode.CENTER_LEFT, VMEAnchorMode.BOTTOM_LEFT -> {
                    if (VMELocale.isLayoutRtl()) {
                        layoutParams.marginStart = layoutParams.marginStart - layoutParams.width
                    }
                }
                VMEAnchorMode.TOP_CENTER, VMEAnchorMode.CENTER, VMEAnchorMode.BOTTOM_CENTER -> {
                    layoutParams.marginStart = layoutParams.marginStart - layoutParams.width / 2
                }
                else -> {}
            }
            // Center modes lift the view by half its height, and bottom modes by its full height
            // so its bottom edge sits on the point. Top modes leave the top edge there.
            when (anchoredView.mAnchor.mAnchorMode) {
                VMEAnchorMode.CENTER_RIGHT, VMEAnchorMode.CENTER_LEFT, VMEAnchorMode.CENTER -> layoutParams.topMargin = layoutParams.topMargin - layoutParams.height / 2
                VMEAnchorMode.BOTTOM_RIGHT, VMEAnchorMode.BOTTOM_LEFT, VMEAnchorMode.BOTTOM_CENTER -> layoutParams.topMargin = layoutParams.topMargin - layoutParams.height
                else -> {}
            }
            anchoredView.mView.requestLayout()
        }
    }

    private fun addOverlayView(overlayViewID: String, overlayView: View, anchor: VMEAnchor): Boolean {
        // Measuring with unspecified specs gives the view's own preferred size before it is
        // attached; that size becomes its layout width and height.
        overlayView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val anchoredView = VMEAnchoredView(overlayView, anchor)
        // An existing ID is overwritten with the new view and anchor.
        this.mViews[overlayViewID] = anchoredView

        // The entry is stored even when this returns false because the map view is not attached.
        return if (mapViewHolder.isAttached()) {
            mPostDrawCallback.postDraw()
            true
        } else {
            false
        }
    }

    /**
     * Skips projection entirely while there are no overlays.
     */
    fun onFrameDrawn() {
        if (mViews.isNotEmpty()) {
            mPostDrawCallback.postDraw()
        }
    }

    companion object {
        private const val TAG: String = "VisioMoveEssential"
        private val kAnchorModeDefault = VMEAnchorMode.BOTTOM_CENTER
    }
}
