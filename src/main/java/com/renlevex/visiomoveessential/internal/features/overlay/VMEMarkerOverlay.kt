package com.renlevex.visiomoveessential.internal.features.overlay

import android.os.Handler
import android.os.Looper

import com.renlevex.visiomoveessential.R
import com.renlevex.visiomoveessential.internal.core.VMENotificationCenter
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapDataLoadedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiDataLoadedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiDataLoadedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiInfoReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiInfoSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEStateReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEStateSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEThemeUpdatedReceiver
import com.renlevex.visiomoveessential.internal.datasource.poi.VMEPoiInternalDao
import com.renlevex.visiomoveessential.internal.features.resources.VMEResourceManager
import com.renlevex.visiomoveessential.internal.features.theme.VMEThemeLoader
import com.renlevex.visiomoveessential.internal.models.VMEPoiInternal
import com.renlevex.visiomoveessential.internal.models.VMEState
import com.renlevex.visiomoveessential.internal.utils.VMEAndroidLogger
import com.renlevex.visiomoveessential.internal.utils.VMELogger
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineAltitudeMode
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineAnchorMode
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineObjectType
import com.renlevex.visiomoveessential.internal.vg3dengine.interfaces.Vg3DEngineStopAnimationCallback
import com.renlevex.visiomoveessential.internal.vg3dengine.managers.Vg3DEngineAnimationManager
import com.renlevex.visiomoveessential.internal.vg3dengine.managers.Vg3DEnginePointManager
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEngineAnimation
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePoint
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePosition

import java.util.UUID

import org.json.JSONArray
import org.json.JSONObject

/**
 * VMEMarkerOverlay manages overlays that appear on the map at Points of Interest.
 * This overlay is used to implement the "Pin" overlay that appears at the POI position.
 *
 * @property markerResId to define the resource id required to display the pin
 * @property markerName to define the name of the pin. This should be the same as the drawable name
 * @property mPoiId to store the current POI ID.
 * @property mPreviousPoiId to store the POI ID the pin was last positioned for, so the pin is not
 * added or moved again for the same POI
 * @property mPin contains a reference to the [Vg3DEnginePoint] marker added to the map.
 * @property dataLoaded contains a boolean value to verify map data is loaded
 * @property mPoiDao contains a reference to the [VMEPoiInternalDao] the endpoint for data
 * @property mPinBase64 contains the base64 encoded pin icon
 * @property lBounceAnimationCallback contains objects and methods for the bounce animation
 * @property lDropAnimationCallback contains objects and methods for the drop animation
 *
 * Constructor dependencies and attributes
 * @property resourceManager provides the colored base64 image of the pin
 * @property themeLoader provides the accent colors used for the pin
 * @property vgPointManager used to create "Points" at predefined locations.
 */
internal class VMEMarkerOverlay(
    notificationCenter: VMENotificationCenter,
    private val resourceManager: VMEResourceManager,
    private val themeLoader: VMEThemeLoader,
    private val vgPointManager: Vg3DEnginePointManager,
    private val vgAnimationManager: Vg3DEngineAnimationManager,
    private val logger: VMELogger = VMEAndroidLogger()
) :
    VMEMapDataLoadedReceiver, VMEPoiDataLoadedReceiver, VMEPoiInfoReceiver, VMEStateReceiver, VMEThemeUpdatedReceiver {

    private var dataLoaded: Boolean = false
    internal var mPin: Vg3DEnginePoint? = null
    private var mPoiDao: VMEPoiInternalDao? = null
    internal var mPinBase64: String = ""
    private var mPoiId: String = ""
    private val markerResId: Int
    internal val markerName: String = "vme_marker_poi_focused"
    var mPreviousPoiId: String = ""

    init {
        markerResId = R.drawable.vme_marker_poi_focused
        notificationCenter.addObserver(this)
    }

    /**
     * Clearing mPreviousPoiId when the bounce ends lets the next state signal for the same POI
     * pass the guard again and reposition and re-animate the pin.
     */
    val lBounceAnimationCallback = object : Vg3DEngineStopAnimationCallback {
        override fun didStopAnimation(animationName: String) {
            mPreviousPoiId = ""
        }
    }

    /**
     * Runs when the drop animation ends and chains the bounce. With a sinusoidal channel, a phase
     * of 0 to 180 runs the sine from 0 up to 1 and back to 0. The pin rises by up to 1.5 on the
     * second axis and returns to its base within 0.5 s.
     */
    private val lDropAnimationCallback = object : Vg3DEngineStopAnimationCallback {
        override fun didStopAnimation(animationName: String) {
            val jsonAnimation = JSONObject()
                .put("duration", 0.5)
                .put("offset", JSONArray().put(0.0).put(1.5).put(0.0))
                .put("channels", JSONObject().put("position", "sinusoidal"))
                .put("base", JSONObject().put("type", "vec").put("values", JSONArray().put(0).put(0).put(0)))
                .put("phase", JSONObject().put("start", 0.0).put("end", 180.0))
                .put("callback", lBounceAnimationCallback)
            val lBounceAnimation: Vg3DEngineAnimation = Vg3DEngineAnimation(jsonAnimation)
            val pin = mPin ?: run {
                mPreviousPoiId = ""
                return
            }
            vgAnimationManager.start(pin.id, Vg3DEngineObjectType.POINT, lBounceAnimation)
        }
    }

    private fun animatePin() {
        // With phase 90 to 0, the sine falls from 1 to 0. The pin starts 5.0 above its base on the
        // second axis and settles onto it over 1.0 s, then lBounceAnimationCallback runs.
        val jsonAnimation = JSONObject()
            .put("duration", 1.0)
            .put("offset", JSONArray().put(0.0).put(5.0).put(0.0))
            .put("channels", JSONObject().put("position", "sinusoidal"))
            .put("base", JSONObject().put("type", "vec").put("values", JSONArray().put(0).put(0).put(0)))
            .put("phase", JSONObject().put("start", 90.0).put("end", 0.0))
            .apply {
                put("callback", lDropAnimationCallback)
            }
        val lDropAnimation = Vg3DEngineAnimation(jsonAnimation)
        vgAnimationManager.start(mPin!!.id, Vg3DEngineObjectType.POINT, lDropAnimation)
    }

    /**
     * Get the pin image colored with the theme's accent colors and store it as the pin image.
     */
    private fun loadTheme() {
        resourceManager.getImageBase64(markerResId, markerName, themeLoader.colorAccentDark, themeLoader.colorAccentInverse, themeLoader.colorAccent) {
            // A null image is stored as an empty string, so the next pin creation calls loadTheme
            // again.
            mPinBase64 = it ?: ""
        }
    }

    /**
     * Attaches the current mPinBase64 image at 1.0 by 1.0 to the point, then places it at the
     * current POI.
     */
    private fun updatePinMarker(id: UUID) {
        val markerJSO = JSONObject()
        markerJSO.put("url", mPinBase64)
        markerJSO.put("height", 1.0)
        markerJSO.put("width", 1.0)
        vgPointManager.createPointImage(id, markerJSO)
        updatePinPosition()
    }

    private fun updatePinPosition() {
        val point: VMEPoiInternal? = mPoiDao?.getPoi(this.mPoiId)
        // The POI ID is recorded before any check, so a later state signal for the same POI is
        // skipped by the guard in receiveStateSignal, even when the POI was not found or the pin
        // could not be placed.
        this.mPreviousPoiId = this.mPoiId
        if (mPin != null && dataLoaded && point != null) {
            val delayedHandler = Handler(Looper.getMainLooper())
            // The position update is posted to the main looper with a 1 ms delay, so it runs only
            // after the current call returns; animatePin below therefore starts before the pin
            // receives its new position and layer.
            delayedHandler.postDelayed(
                object : Runnable {
                    override fun run() {
                        val pin = mPin ?: return
                        val jsonMarkerData = JSONObject()
                        jsonMarkerData.put("position", point.center.toJSON())
                        jsonMarkerData.put("layerName", point.layerName)
                        vgPointManager.updatePoint(pin.id, jsonMarkerData)
                        // mPinBase64 populated with color attribute
                        mPinBase64 = resourceManager.optimizeImageColoredBase64Cache(markerName)
                    }
                },
                1
            )
            animatePin()
        }
    }

    /**
     * Clearing dataLoaded prevents a new pin from being created until the map data loaded signal
     * arrives again. mPreviousPoiId is kept.
     */
    fun dispose() {
        mPin?.let { pin ->
            vgPointManager.removePoint(pin.id)
            mPin = null
        }
        dataLoaded = false
    }

    override fun receiveMapDataLoadedSignal() {
        dataLoaded = true
    }

    /**
     * The DAO and the POI ID below are only stored. The pin reacts only when a state signal
     * arrives.
     */
    override fun receivePoiDataLoadedSignal(signal: VMEPoiDataLoadedSignal) {
        mPoiDao = signal.mPoiInternalDao
    }

    override fun receivePoiInfoSignal(signal: VMEPoiInfoSignal) {
        mPoiId = signal.mPoiID
    }

    override fun receiveStateSignal(signal: VMEStateSignal) {
        // Check to ensure we do not add more marker points
        if (!mPoiId.contentEquals(mPreviousPoiId)) {
            if (dataLoaded && signal.newState == VMEState.POI_INFO) {
                // Check null to see whether pin has been added or not
                if (mPin == null) {
                    val jsonData = JSONObject()
                    jsonData.put("altitudeMode", Vg3DEngineAltitudeMode.ABSOLUTE)
                    jsonData.put("anchorMode", Vg3DEngineAnchorMode.BOTTOM)
                    jsonData.put("geometryConstantSizeDistance", 200.0)
                    jsonData.put("visibilityRamp", JSONArray().put(0.0).put(0.0).put(2000.0).put(2000.0))
                    jsonData.put("scale", 30.0)
                    jsonData.put("zIndex", VMELayoutSpecification.VMEZIndexOrder.MARKER_OVERLAY.value)
                    jsonData.put("drawOnTop", true)
                    // The default position is only a starting value; updatePinPosition moves the
                    // point to the POI centre once the POI is found.
                    jsonData.put("position", Vg3DEnginePosition().toJSON())
                    logger.d(TAG, "request create point with data : $jsonData")
                    val id = UUID.randomUUID()
                    val point = vgPointManager.createPoint(id, "", jsonData)
                    logger.d(TAG, "response point created : $point")
                    point?.let {
                        mPin = it
                        // An empty mPinBase64 means no themed image has been stored yet, so the
                        // theme is loaded before the image is applied.
                        if (mPinBase64.isNotEmpty()) {
                            mPin?.run {
                                updatePinMarker(mPin!!.id)
                            }
                        } else {
                            loadTheme()
                            mPin?.run {
                                updatePinMarker(mPin!!.id)
                            }
                        }
                    }
                } else {
                    updatePinPosition()
                }
            } else if (mPin != null) {
                vgPointManager.removePoint(mPin!!.id)
                mPin = null
            }
        }
    }

    override fun receiveThemeUpdatedSignal() {
        loadTheme()
    }

    companion object {
        private const val TAG = "VMEMarkerOverlay"
    }
}
