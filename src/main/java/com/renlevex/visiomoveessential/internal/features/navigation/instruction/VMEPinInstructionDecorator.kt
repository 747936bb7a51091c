/*
 * Places one engine point at a maneuver's location and later dresses it with a colored marker
 * image. Construction builds the point's JSON right away (visibility ramp, bottom anchor, on-top
 * drawing, z-index, scale, ground-level position) and registers the created point with the
 * instruction's decorators. updateColors stores a new color dictionary and refreshes the icon: the
 * resource manager renders a bitmap asynchronously, which is turned into base64 and either
 * attached as a new point image or sent as an update to the existing one. dispose clears the
 * point, so later image callbacks skip their work, and can post a callback to the main thread.
 */
package com.renlevex.visiomoveessential.internal.features.navigation.instruction

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import com.renlevex.visiomoveessential.internal.features.overlay.VMELayoutSpecification
import com.renlevex.visiomoveessential.internal.features.resources.VMEResourceManager
import com.renlevex.visiomoveessential.internal.utils.VMENavigationUtils
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineAnchorMode
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineManeuverType
import com.renlevex.visiomoveessential.internal.vg3dengine.managers.Vg3DEnginePointManager
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEngineNavigationInstruction
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePoint
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePosition
import java.util.HashMap
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * Decorator wrapping a POI associated with the
 * maneuver.
 *
 * @property mContext : application context.
 * @property mResourceManager : resource manager to get the bitmap data of the markers.
 * @property mColorDictionary : color to use for the accessory markers.
 * @property mVgInstruction : The navigation instruction the pin belongs to.
 * @property mManeuverType : The Maneuver type.
 * @property vgPointManager The Vg point manager to create native POI.
 *
 */
internal class VMEPinInstructionDecorator(
    private val mContext: Context,
    private val mResourceManager: VMEResourceManager,
    private var mColorDictionary: HashMap<String, Int>,
    private val mVgInstruction: Vg3DEngineNavigationInstruction,
    private val mManeuverType: Vg3DEngineManeuverType,
    private val vgPointManager: Vg3DEnginePointManager,
) :
    VMEInstructionDecorator() {

    private val cVisibilityRampStartVisible = 1.0f
    private val cVisibilityRampFullyVisible = 5.0f
    private val cVisibilityRampStartInvisible = 900.0f
    private val cVisibilityRampFullyInvisible = 1000.0f

    /**
     * Null before creation, when the engine returns no point, and after dispose; the image
     * callback checks it before touching the engine.
     */
    private var mPoint: Vg3DEnginePoint? = null
    /**
     * Set by the first successful image attachment; its presence switches later refreshes from
     * create to update.
     */
    private var mPointImageId: UUID? = null
    private var mMainThreadDisposeCallback: Runnable? = null


    /**
     * The point exists from construction on, before any color or texture refresh.
     */
    init {
        createPin()
    }


    // ==============================
    // region Private
    // ==============================

    /**
     * Create and draw top pin marker.
     */
    private fun createPin() {
        val vgJson = JSONObject()
        vgJson.put(
            "visibilityRamp",
            JSONArray().put(cVisibilityRampStartVisible)
                .put(cVisibilityRampFullyVisible).put(cVisibilityRampStartInvisible)
                .put(cVisibilityRampFullyInvisible)
        )
        vgJson.put("anchorMode", Vg3DEngineAnchorMode.BOTTOM)
        vgJson.put("drawOnTop", true)
        // This entry has no explicit value, so the enum counts up from BUILDING_OVERLAY's -1000,
        // giving -994.
        vgJson.put("zIndex", VMELayoutSpecification.VMEZIndexOrder.ROUTE_START_WAYPOINT_END_OVERLAY.value)
        vgJson.put("scale", 50.5)
        // A START maneuver uses the instruction's own position; every other type uses the last
        // instruction position, and last() throws if that list is empty.
        val pointPosition: Vg3DEnginePosition = if (mManeuverType == Vg3DEngineManeuverType.START) {
            mVgInstruction.getPosition()
        } else {
            mVgInstruction.getInstructionPositions().last()
        }
        // Altitude is forced to zero before serialization so the pin sits at ground level.
        pointPosition.mAltitude = 0.0
        vgJson.put("position", pointPosition.toJSON())
        val featureId = UUID.randomUUID()
        // A fresh random UUID is used as the feature id on every construction.
        mPoint = vgPointManager.createPoint(featureId, mVgInstruction.getLayerName(), vgJson)
        // Only a non-null point is added to the instruction's decorators.
        mPoint?.let {
            mVgInstruction.mManeuverDecorators.add(it)
        }
    }

    /**
     * Update the texture of the icon.
     *
     * @param callback: The callback to call when the update is done.
     * @private
     */
    private fun updateIconTexture(callback: () -> Unit) {
        val markerThemeId = VMENavigationUtils.getMarkerResForManeuverType(mManeuverType)
        val markerAlias = VMENavigationUtils.getMarkerAliasForManeuverType(mManeuverType)
        val colorFg = mColorDictionary["foreground_current"]
        val colorBg = mColorDictionary["background_current"]
        val colorSt = mColorDictionary["stroke_current"]

        // If the marker resource or any of the three colors is missing, the method returns without
        // fetching an image and without invoking the callback.
        if (markerThemeId == null || colorFg == null || colorBg == null || colorSt == null) {
            return
        }

        mResourceManager.getImage(
            markerThemeId, markerAlias,
            colorSt, colorBg, colorFg
        ) { result: Bitmap ->

            mPoint?.let {
                val pinImageStringBase64 =
                    mResourceManager.getBase64ImageFromBitmap(result, markerAlias)
                val pinJSON = JSONObject()
                pinJSON.put("url", pinImageStringBase64)
                pinJSON.put("height", 1.0)
                pinJSON.put("width", 1.0)
                if (mPointImageId != null) {
                    vgPointManager.updatePointFeature(mPointImageId!!, pinJSON)
                    // The colored base64 cache is optimized only after the engine accepted the
                    // image.
                    mResourceManager.optimizeImageColoredBase64Cache(markerAlias)
                } else {
                    val uuid = vgPointManager.createPointImage(it.id, pinJSON)
                    // A null UUID leaves mPointImageId unset, so the next refresh tries to create
                    // the image again.
                    if (uuid != null) {
                        mPointImageId = uuid
                        mResourceManager.optimizeImageColoredBase64Cache(markerAlias)
                    }
                }
            }
            // Runs whether or not the point still existed.
            callback()
        }
    }
    // endregion Private


    // ==============================
    // region Internal
    // ==============================

    /**
     * Dispose the instruction decorator.
     *
     * Post the given callback on the main thread once disposed.
     */
    override fun dispose(mainThreadDisposeCallback: Runnable?) {
        // Stored before dispose() so that the overload below finds it and posts it.
        mMainThreadDisposeCallback = mainThreadDisposeCallback
        dispose()
    }

    override fun updateColors(alpha: Int, colors: HashMap<String, Int>, callback: () -> Unit) {
        mColorDictionary = colors
        updateIconTexture {
            callback()
        }
    }

    override fun update(size: Int) {}
    override fun setVisible(visible: Boolean) {}
    override fun dispose() {
        mPoint = null
        mMainThreadDisposeCallback?.let {
            // Posting through the context's main looper makes the callback run on the main thread
            // whatever thread disposed.
            val mainHandler = Handler(mContext.mainLooper)
            mainHandler.post(it)
        }
    }
    // endregion Internal

}
