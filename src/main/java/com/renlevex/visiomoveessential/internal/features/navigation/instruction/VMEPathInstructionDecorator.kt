/*
 * Builds the 3D-engine lines that draw one navigation instruction's path and keeps their texture,
 * stacking order and animation in step with route progress. On construction, themeUpdated renders
 * the current, future and past marker images through the resource manager, one after another. Only
 * then does createPath filter the instruction's positions, and styleRoute creates a base line and
 * a translucent top line for each of five zoom bands. Each update call asks getCurrentData for the
 * keys that changed since the last call and pushes them to every stored line. updateColors
 * re-renders the three images before updating, and dispose releases the line list and can post a
 * main-thread callback.
 */
package com.renlevex.visiomoveessential.internal.features.navigation.instruction

import android.content.Context
import android.os.Handler
import com.renlevex.visiomoveessential.R
import com.renlevex.visiomoveessential.internal.features.overlay.VMELayoutSpecification
import com.renlevex.visiomoveessential.internal.features.resources.VMEResourceManager
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineLineType
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineObjectType
import com.renlevex.visiomoveessential.internal.vg3dengine.managers.Vg3DEngineLineManager
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEngineLine
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEngineNavigationInstruction
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePosition
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.abs

/**
 * The three base64 constructor arguments are only initial values; themeUpdated replaces all three
 * before any line is created.
 */
internal class VMEPathInstructionDecorator(
    val mContext: Context,
    val mResourceManager: VMEResourceManager, routingColors: HashMap<String, Int>,
    mFutureImageBase64: String,
    mCurrentImageBase64: String,
    mPastImageBase64: String,
    private val mRouteWidth: Double,
    private val mVgInstruction: Vg3DEngineNavigationInstruction,
    private val mAlwaysAnimate: Boolean,
    private val vgLineManager: Vg3DEngineLineManager
) : VMEInstructionDecorator() {

    companion object {
        private const val markerNameBase = "marker_track_base_"
         const val sPathAltitude = 1.0
    }

    // Properties
    private var mLines: ArrayList<Vg3DEngineLine>
    /**
     * Each flag is set once its image has been put into line data; update then swaps that image
     * for the resource manager's optimized cached version.
     */
    private var mCurrentImageBase64Sent = false
    private var mFutureImageBase64Sent = false
    private var mPastImageBase64Sent = false
    private var mPreviousImageBase64: String
    /**
     * Starts at a sentinel; getCurrentData overwrites it with every z-index it sends, so an
     * unchanged z-index is not sent again.
     */
    private var mPreviousZIndexTrack: Int
    /**
     * Assigned only here, so getCurrentData compares each animation speed against this fixed
     * value.
     */
    private val mPreviousAnimationSpeed: Double
    /**
     * Stored by dispose(Runnable) and posted to the main looper by dispose().
     */
    private var mMainThreadDisposeCallback: Runnable? = null
    internal var mFutureImageBase64: String
    private var mCurrentImageBase64: String
    internal var mPastImageBase64: String

    // Marker properties
    internal val markerResId = R.drawable.vme_marker_track_base
    /**
     * These names are the cache keys under which the resource manager renders and optimizes each
     * colored variant of markerResId.
     */
    internal val markerNamePast = "${markerNameBase}past"
    private val markerNameCurrent = "${markerNameBase}current"
    private val markerNameFuture = "${markerNameBase}future"

    // Initialisation
    init {
        this.mFutureImageBase64 = mFutureImageBase64
        this.mCurrentImageBase64 = mCurrentImageBase64
        this.mPastImageBase64 = mPastImageBase64

        this.mLines = arrayListOf()
        this.mPreviousImageBase64 = ""
        this.mPreviousZIndexTrack = -999999999
        this.mPreviousAnimationSpeed = -9.999999999E9

        // Line creation waits for the callback, so no line is built until all three images exist.
        themeUpdated(routingColors) {
            createPath()
        }
    }

    // Private methods
    private fun createPath() {
        // Positions are modified in place: each kept position gets the shared path altitude.
        val positions = mVgInstruction.getInstructionPositions()
        val filteredPositions = arrayListOf<Vg3DEnginePosition>()

        // lastPosition advances on every element, kept or not. So each position is compared with
        // its raw predecessor, and a slow drift of steps under 0.000001 is dropped entirely.
        var lastPosition: Vg3DEnginePosition? = null
        for (position in positions) {
            if (lastPosition == null ||
                abs(lastPosition.mLatitude - position.mLatitude) > 0.000001 ||
                abs(lastPosition.mLongitude - position.mLongitude) > 0.000001
            ) {
                position.mAltitude = sPathAltitude
                filteredPositions.add(position)
            }
            lastPosition = position
        }

        // A line needs at least two distinct points; with fewer, no line is created and mLines
        // stays empty.
        if (filteredPositions.size > 1) {
            styleRoute(mRouteWidth, filteredPositions)
        }

        // Hands the created lines to the instruction object as well; this decorator keeps its own
        // list for updates.
        mVgInstruction.mLines.addAll(mLines)

    }

    /**
     * Picks the instruction's state relative to currentIndex and returns only the keys that differ
     * from the previous call. Example: instruction 3 with currentIndex 5 is past, so it gets the
     * past texture, speed 0.0 and zIndex ROUTE_TRACK_OVERLAY - 3 - ROUTE_TRACK_OVERLAY / 2, using
     * integer division.
     */
    private fun getCurrentData(currentIndex: Int): JSONObject {
        val index = mVgInstruction.getIndex()
        var base64Image = mFutureImageBase64
        var zIndex =
            VMELayoutSpecification.VMEZIndexOrder.ROUTE_TRACK_OVERLAY.value + index
        // Only a future instruction with mAlwaysAnimate set keeps this speed; the current one
        // keeps it too, since that branch does not reset it.
        var considerAnimationSpeed = 5.0

        if (index == currentIndex) {
            base64Image = mCurrentImageBase64
            mCurrentImageBase64Sent = true
            zIndex =
                VMELayoutSpecification.VMEZIndexOrder.ROUTE_TRACK_CURRENT_OVERLAY.value
        } else if (index < currentIndex) {
            base64Image = mPastImageBase64
            mPastImageBase64Sent = true
            zIndex =
                VMELayoutSpecification.VMEZIndexOrder.ROUTE_TRACK_OVERLAY.value -
                        index - (VMELayoutSpecification.VMEZIndexOrder.ROUTE_TRACK_OVERLAY.value) / 2
            considerAnimationSpeed = 0.0
        } else {
            mFutureImageBase64Sent = true
            if (!mAlwaysAnimate) {
                considerAnimationSpeed = 0.0
            }
        }

        val jsonObject = JSONObject()

        // Handle base64Image
        if (mPreviousImageBase64 != base64Image) {
            mPreviousImageBase64 = base64Image
            jsonObject.put("textureUrl", base64Image)
        }

        // Handle zIndex
        if (mPreviousZIndexTrack != zIndex) {
            mPreviousZIndexTrack = zIndex
            jsonObject.put("zIndex", zIndex)
        }

        // Handle animationSpeed
        if (abs(mPreviousAnimationSpeed - considerAnimationSpeed) > 1.0) {
            jsonObject.put("textureAnimationSpeed", considerAnimationSpeed)
        }

        return jsonObject
    }

    private fun optimizeCurrentMarker() {
        mCurrentImageBase64 = mResourceManager.optimizeImageColoredBase64Cache(markerNameCurrent)
    }

    private fun optimizeFutureMarker() {
        mFutureImageBase64 = mResourceManager.optimizeImageColoredBase64Cache(markerNameFuture)
    }

    /**
     * Creates ten lines. Band route r runs from zoom ramp 100r to 100r+100, and band 4 runs from
     * 400 to 10000. Example with routeWidth 1.0 and r = 2: width 6.0, textureSize 24.0,
     * maxCornerRadius 6.0, minTesselationDist 0.6, visible from 200 to 300.
     */
    private fun styleRoute(
        routeWidth: Double = 1.0,
        positions: ArrayList<Vg3DEnginePosition>
    ) {

        // Evaluated once, as if instruction 0 were current, so all bands get the same values. This
        // also primes the mPrevious* caches, so later update() calls send only what changed.
        val data = getCurrentData(0)

        for (route in 0.rangeTo(4)) {
            val index = mVgInstruction.getIndex()
            val zIndex =
                VMELayoutSpecification.VMEZIndexOrder.ROUTE_TRACK_OVERLAY.value + index

            val jsonObject = JSONObject()
            val positionsArray = JSONArray()
            for (p in positions) {
                positionsArray.put(p.toJSON())
            }
            jsonObject.put("positions", positionsArray)

            jsonObject.put("drawOnTop", false)

            jsonObject.put("haveCaps", true)
            jsonObject.put("visibilityRampStartVisible", route * 100.0)
            jsonObject.put("visibilityRampFullyVisible", route * 100.0 + 0)

            jsonObject.put("type", Vg3DEngineObjectType.LINE.type)
            jsonObject.put("lineType", Vg3DEngineLineType.GEOMETRY_CONSTANT_SIZE)

            jsonObject.put("textureAnimationSpeed", 0.0)

            if (route < 4) {
                jsonObject.put("visibilityRampStartInvisible",
                    route * 100.0 + 100)
                jsonObject.put("visibilityRampFullyInvisible",
                    route * 100.0 + 100)
            } else {
                jsonObject.put("visibilityRampStartInvisible", 10000)
                jsonObject.put("visibilityRampFullyInvisible", 10000)
            }

            val width = routeWidth + 2.5 * route
            jsonObject.put("textureSize", 4.0 * width)
            jsonObject.put("widths", JSONArray().put(width))
            jsonObject.put("maxCornerRadius", width)
            jsonObject.put("minTesselationDist", width * 0.1)

            // Matches getCurrentData(0), where only instruction 0 counts as current.
            if (mVgInstruction.getIndex() == 0) {
                jsonObject.put("textureUrl", mCurrentImageBase64)
                mCurrentImageBase64Sent = true
            } else {
                jsonObject.put("textureUrl", mFutureImageBase64)
                mFutureImageBase64Sent = true
            }

            jsonObject.put("zIndex", zIndex)

            // Data from getCurrentData(0) overrides the default zIndex and zero speed only when
            // those keys were put.
            if (data.optInt("zIndex", -9999999) != -9999999) {
                jsonObject.put("zIndex", data.getInt("zIndex"))
            }

            if (!data.optDouble("textureAnimationSpeed", Double.NaN).isNaN()) {
                jsonObject.put("textureAnimationSpeed", data.getDouble("textureAnimationSpeed"))
            }

            mLines.add(vgLineManager.createLine(mVgInstruction.getLayerName(), jsonObject))

            // Add another line for the track top
            val jsonObjectTop = JSONObject(jsonObject.toString())
            jsonObjectTop.put("drawOnTop", true)
            // White, with alpha growing per band: 0.1 for band 0 up to 0.5 for band 4.
            val colors = JSONArray()
            .put(1.0)
            .put(1.0)
            .put(1.0)
            .put(0.1 * (route + 1.0))
            jsonObjectTop.put("colors", JSONArray().put(colors))
            // Resets zIndex to the unmodified band value, undoing any override copied from data.
            jsonObjectTop.put("zIndex", zIndex)
            mLines.add(vgLineManager.createLine(mVgInstruction.getLayerName(), jsonObjectTop))
        }
    }


    /**
     * The three renders are chained, each started from the previous one's completion, so callback
     * runs only after all images are stored. A null image throws inside that completion, and the
     * remaining renders and callback do not run.
     */
    private fun themeUpdated(colors: HashMap<String, Int>, callback: () -> Unit) {
        // Missing colors default to opaque black
        val foregroundColorCurrent = colors["foreground_current"] ?: -16777216
        val backgroundColorCurrent = colors["background_current"] ?: -16777216
        val strokeColorCurrent = colors["stroke_current"] ?: -16777216

        val foregroundColorFuture = colors["foreground_future"] ?: -16777216
        val backgroundColorFuture = colors["background_future"] ?: -16777216
        val strokeColorFuture = colors["stroke_future"] ?: -16777216

        val foregroundColorPast = colors["foreground_past"] ?: -16777216
        val backgroundColorPast = colors["background_past"] ?: -16777216
        val strokeColorPast = colors["stroke_past"] ?: -16777216

        mResourceManager.getImageBase64(
            markerResId,
            markerNameCurrent,
            strokeColorCurrent,
            backgroundColorCurrent,
            foregroundColorCurrent
        ) {
            if (it == null) throw Exception("Current Image should not be null")
            mCurrentImageBase64 = it
            mResourceManager.getImageBase64(
                markerResId,
                markerNameFuture,
                strokeColorFuture,
                backgroundColorFuture,
                foregroundColorFuture
            ) {
                if (it == null) throw Exception("Future Image should not be null")
                mFutureImageBase64 = it
                mResourceManager.getImageBase64(
                    markerResId,
                    markerNamePast,
                    strokeColorPast,
                    backgroundColorPast,
                    foregroundColorPast
                ) {
                    if (it == null) throw Exception("Past Image should not be null")
                    mPastImageBase64 = it
                    callback()
                }
            }
        }

    }


    // Overridden methods
    override fun dispose() {
        // Only this decorator's references are dropped; the lines handed to mVgInstruction.mLines
        // and the engine are left as they are.
        mLines.clear()
        if (mMainThreadDisposeCallback != null) {
            val uiHandler = Handler(mContext.mainLooper)
            uiHandler.post(mMainThreadDisposeCallback!!)
        }
    }

    /**
     * First pushes changed keys to every line, base and top alike. Then, for each image already
     * sent, it swaps in the optimized cached version, so later comparisons in getCurrentData see a
     * new string.
     */
    override fun update(currentIndex: Int) {
        val data = getCurrentData(currentIndex)
        // check if data are not empty
        if (data.optString("textureUrl", "").isNotEmpty() ||
            data.optInt("zIndex", -99999999) != -99999999 ||
            !data.optDouble("textureAnimationSpeed", Double.NaN).isNaN()
        ) {
            for (line in mLines) {
                vgLineManager.updateLine(line.id, data)
            }
        }
        // The past image is optimized only once some instruction can be past, that is when
        // currentIndex is above zero.
        if (currentIndex > 0 && mPastImageBase64Sent) {
            mPastImageBase64 = mResourceManager.optimizeImageColoredBase64Cache(markerNamePast)
        }
        if (mCurrentImageBase64Sent) {
            optimizeCurrentMarker()
        }
        if (mFutureImageBase64Sent) {
            optimizeFutureMarker()
        }
    }

    override fun setVisible(visible: Boolean) {
        // Do nothing
    }

    override fun updateColors(
        currentIndex: Int,
        colors: HashMap<String, Int>,
        callback: () -> Unit
    ) {
        // update runs only after the new images are rendered, so the changed textureUrl values
        // reach the lines.
        themeUpdated(
            colors
        ) {
            update(currentIndex)
            callback()
        }
    }

    override fun dispose(mainThreadDisposeCallback: Runnable?) {
        // Stored before dispose() runs, because that call reads it to decide whether to post.
        mMainThreadDisposeCallback = mainThreadDisposeCallback
        dispose()
    }

}
