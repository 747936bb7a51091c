/*
 * Turns touches on the map overlay into tap and drag signals and passes every touch on to the 3D
 * engine's view. It registers with the notification center and caches the venue layout, POI dao,
 * position utils and current scene as their signals arrive. The touch listener is installed only
 * when the map-view-loaded signal comes while the holder is attached and the engine view exists. A
 * tap's view ratios are picked into a geographic point. Its layer is the global layer, or the
 * scene's layer when the point lies inside the building's polygon footprints, and the converted
 * position is posted asynchronously.
 */
package com.renlevex.visiomoveessential.internal.core

import android.view.MotionEvent
import android.view.View

import com.renlevex.visiomoveessential.internal.core.signals.VMEExploreReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEExploreSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapDragGestureSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapTapGestureSignal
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
import com.renlevex.visiomoveessential.internal.utils.VMEPositionUtils
import com.renlevex.visiomoveessential.internal.vg3dengine.Vg3DEngine
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePoiFeature
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePolygon
import com.renlevex.visiomoveessential.internal.views.subviews.VMEMapViewHolder
import com.renlevex.visiomoveessential.models.VMESceneContext

import java.util.ArrayList

/**
 * Map interactions dispatcher.
 *
 * This class is responsible for dispatching interactions from the map to all observers, daos, etc.
 */
internal class VMEMapInteractionDispatcher(
    private val notificationCenter: VMENotificationCenter,
    private val vg3DEngine: Vg3DEngine,
    private val mapViewHolder: VMEMapViewHolder
) :
    VMEExploreReceiver,
    VMEMapViewLoadedReceiver,
    VMEParametersLoadedReceiver,
    VMEPoiDataLoadedReceiver,
    VMEPositionUtilsReadyReceiver {

    // Properties
    private var mScene: VMESceneContext? = null
    /**
     * These stay null until their load signals arrive; a tap posts nothing until position utils is
     * set, and a null venue layout yields a null tap position.
     */
    private var mVenueLayout: VMEVenueLayout? = null
    private var mPoiDao: VMEPoiInternalDao? = null
    private var mPositionUtils: VMEPositionUtils? = null

    //#region Init & Deinit -----------------------------

    init {
        this.notificationCenter.addObserver(this)
    }

    //#endregion

    //#region Interactions management -------------------

    private fun notifyMapInteractionOnView(view: View) {
        // If either check fails, no listener is set, so no tap or drag signals are posted from
        // this view.
        if (mapViewHolder.isAttached() && vg3DEngine.getView() != null) {
            view.setOnTouchListener(mOnTouchListener)
        }
    }

    /**
     * Dispatch map tap gestures.
     *
     * @param xRatio The x tap position in ratio of the view width.
     * @param yRatio The y tap position in ratio of the view height.
     */
    private fun notifyMapTapGesture(xRatio: Double, yRatio: Double) {
        mPositionUtils?.let {
            // Picking uses fractions of the view size; for example, a tap at x=540 on a view 1080
            // wide gives xRatio 0.5.
            val pos = it.pickGeographicPoint(xRatio, yRatio)

            // Construct the base position and set the layer
            var layer = if (mVenueLayout?.isGlobalModeAvailable() == true) mVenueLayout!!.globalLayerName else ""

            // Search if we are on a POI
            val poi = if (mPoiDao != null && mScene != null) mPoiDao!!.getPoi(mScene!!.buildingID) else null
            // The building POI is looked up by the scene's buildingID; without a scene or dao, the
            // layer stays global or empty.
            if (poi != null && mVenueLayout != null) {
                // Get the poi features
                val poiFeatures = poi.features
                // Copy polygon features
                val polygonFeatures = ArrayList<Vg3DEnginePolygon>()
                // Only polygon features count as footprints, and other feature types are skipped.
                for (feature in poiFeatures) {
                    if (feature is Vg3DEnginePolygon) {
                        polygonFeatures.add(feature)
                    }
                }
                // Check if the position is inside the footprints
                val resultInside = mPositionUtils?.isInside2D(pos, polygonFeatures)
                // Only true entries change this flag; a later true keeps it true only if it is
                // already true, so the result is whether entry 0 is true. For example, [false,
                // true] gives false and [true, false] gives true.
                var inside: Boolean? = false
                if (resultInside != null && resultInside.length() > 0) {
                    for (i in 0 until resultInside.length()) {
                        // Entries that are not Boolean count as not inside.
                        val tmpInside = resultInside[i] as? Boolean

                        // Use the tmpInside only when it is true
                        if (tmpInside != null && tmpInside) {
                            inside = if (i == 0) {
                                tmpInside
                            } else {
                                inside == true && tmpInside
                            }
                        }
                    }
                }
                // Inside a footprint, the scene's layer replaces the global one, or an empty
                // string if the layout has none for the scene.
                if (inside == true) {
                    layer = mVenueLayout!!.getLayerNameForSceneContext(mScene!!) ?: ""
                }
            }

            // Without a venue layout, the signal carries a null position.
            val vmePos = if (mVenueLayout != null) {
                mPositionUtils!!.convertVgPosition(pos, layer)
            } else {
                null
            }

            // Post the notification
            notificationCenter.postAsyncNotification(VMEMapTapGestureSignal(vmePos))
        }
    }

    //#endregion

    // VMEMapViewLoadedReceiver

    override fun receiveMapViewLoadedSignal(signal: VMEMapViewLoadedSignal) {
        // The listener goes on the overlay container carried by the signal, not on the engine view
        // itself.
        if (mapViewHolder.isAttached()) {
            this.notifyMapInteractionOnView(signal.mOverlayContainer)
        }
    }

    // VMEParametersLoadedReceiver

    override fun receiveParametersLoadedSignal(signal: VMEParametersLoadedSignal) {
        mVenueLayout = signal.mVenueLayout
    }

    // VMEPoiDataLoadedReceiver

    override fun receivePoiDataLoadedSignal(signal: VMEPoiDataLoadedSignal) {
        mPoiDao = signal.mPoiInternalDao
    }

    // VMEPositionUtilsReadyReceiver

    override fun receivePositionUtilsReadySignal(signal: VMEPositionUtilsReadySignal) {
        this.mPositionUtils = signal.mPositionUtils
    }

    // VMEExploreReceiver

    override fun receiveExploreSignal(signal: VMEExploreSignal) {
        // Keeps the scene so the next tap can look up its building.
        mScene = signal.mScene
    }

    //#region Touch management --------------------------

    private val mOnTouchListener = View.OnTouchListener { v, event ->
        when (event.action) {
            // The tap is posted on touch-down, so every gesture, drags included, starts with a tap
            // signal; for example, x=270 on a view 1080 wide gives 0.25.
            MotionEvent.ACTION_DOWN -> {
                // Tap notification
                notifyMapTapGesture(
                    (event.x / (v.right - v.left)).toDouble(),
                    (event.y / (v.bottom - v.top)).toDouble()
                )
            }
            // performClick is called on release, so click handling on the overlay still runs.
            MotionEvent.ACTION_UP -> {
                v.performClick()
            }
            // Every move event posts a drag signal with a null payload, so one drag posts many
            // signals.
            MotionEvent.ACTION_MOVE -> {
                // Drag notification
                notificationCenter.postAsyncNotification(VMEMapDragGestureSignal(null))
            }
        }

        // Forward all touch event to the Vg3DEngine view.
        vg3DEngine.getView()?.dispatchTouchEvent(event)

        // Event has been managed, return true
        true
    }

    //#endregion
}
