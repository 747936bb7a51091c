/*
 * Draws the user's location on the 3D venue map as up to three engine points: a pin, an accuracy
 * disc sized from the reported accuracy, and a heading marker turned to the compass direction. The
 * constructor registers the instance with the notification center and the compass data source, and
 * from then on incoming signals drive all behavior. Venue parameters and position utilities must
 * arrive before any location can be placed, a null location removes every marker, and a theme
 * update attaches any missing images. Each point is created lazily through the point manager on
 * the current layer, and loadTheme then attaches a recolored image to it, with the per-point image
 * UUID tracking whether one is present. A location update either moves the points at once or
 * starts a half-second interpolation shared by all of them.
 */
package com.renlevex.visiomoveessential.internal.features.location

import com.renlevex.visiomoveessential.R
import com.renlevex.visiomoveessential.internal.core.VMENotificationCenter
import com.renlevex.visiomoveessential.internal.core.signals.VMELocationDataReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMELocationDataSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEParametersLoadedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEParametersLoadedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEPositionUtilsReadyReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEPositionUtilsReadySignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEThemeUpdatedReceiver
import com.renlevex.visiomoveessential.internal.features.compass.VMECompassDataSource
import com.renlevex.visiomoveessential.internal.features.compass.VMECompassListenerInternal
import com.renlevex.visiomoveessential.internal.features.overlay.VMELayoutSpecification
import com.renlevex.visiomoveessential.internal.features.resources.VMEResourceManager
import com.renlevex.visiomoveessential.internal.features.theme.VMEThemeLoader
import com.renlevex.visiomoveessential.internal.models.VMEAppParams
import com.renlevex.visiomoveessential.internal.models.VMECompassData
import com.renlevex.visiomoveessential.internal.models.VMEVenueLayout
import com.renlevex.visiomoveessential.internal.utils.VMEPositionUtils
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineAltitudeMode
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineAnchorMode
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineObjectType
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineOrientation
import com.renlevex.visiomoveessential.internal.vg3dengine.managers.Vg3DEngineAnimationManager
import com.renlevex.visiomoveessential.internal.vg3dengine.managers.Vg3DEngineLayerManager
import com.renlevex.visiomoveessential.internal.vg3dengine.managers.Vg3DEnginePointManager
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEngineAnimation
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePoint
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePosition
import com.renlevex.visiomoveessential.listeners.VMECompassListener
import com.renlevex.visiomoveessential.models.VMELocation
import java.util.ArrayList
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * The constructor subscribes this object as a notification observer and as both an internal and a
 * public compass listener. Callbacks can therefore arrive as soon as construction finishes.
 */
internal class VMELocationOverlay(
    notificationCenter: VMENotificationCenter,
    compassDataSource: VMECompassDataSource,
    resourceManager: VMEResourceManager,
    themeLoader: VMEThemeLoader,
    vgLayerManager: Vg3DEngineLayerManager,
    vgPointManager: Vg3DEnginePointManager,
    vgAnimationManager: Vg3DEngineAnimationManager
) : VMELocationOverlayInterface, VMELocationDataReceiver, VMEParametersLoadedReceiver,
    VMEPositionUtilsReadyReceiver, VMEThemeUpdatedReceiver, VMECompassListenerInternal,
    VMECompassListener {

    // MUST BE READ-ONLY
    private val resourceManager: VMEResourceManager
    private val themeLoader: VMEThemeLoader
    private val vgLayerManager: Vg3DEngineLayerManager
    private val vgPointManager: Vg3DEnginePointManager
    private val vgAnimationManager: Vg3DEngineAnimationManager

    // CONSTANTS
    private val cGeometryScaleConstant: Double
    /**
     * This is the heading marker's scale. The pin uses cGeometryScalePin instead, and the accuracy
     * disc starts at cGeometryScaleConstant until a location rescales it.
     */
    private val cGeometryScale: Double
    private val cGeometryScalePin: Double
    /**
     * Pin and heading are sent this value as geometryConstantSizeDistance. The accuracy disc is
     * sent cGeometryConstantSizeDistanceDetermineByScale, which is 0.0.
     */
    private val cGeometryConstantSizeDistance: Double
    private var cGeometryConstantSizeDistanceDetermineByScale: Double
    /**
     * These four ramp values go, in this order, into the visibilityRamp array of every marker: 0,
     * 0, 900, 1000.
     */
    private var cVisibilityRampStartVisible: Double
    private var cVisibilityRampFullyVisible: Double
    private val cVisibilityRampStartInvisible: Double
    private val cVisibilityRampFullyInvisible: Double

    // MEMBER-VARIABLES - AUTOMATICS
    private var mPositionUtils: VMEPositionUtils? = null
    /**
     * This is set by the parameters signal. Compass updates are ignored while it is null.
     */
    private var mAppParams: VMEAppParams? = null
    /**
     * This must be set by receiveParametersLoadedSignal before any non-null location arrives,
     * because updateLocationOverlay dereferences it with !!.
     */
    private var mVenueLayout: VMEVenueLayout? = null

    // MEMBER-VARIABLES - LAYER-RELATED
    private var mCurrentLayerName: String
    /**
     * This holds the last converted position with its altitude forced to 0. Newly created points
     * start here, and animations use it as their stop position.
     */
    private var mCurrentPosition: Vg3DEnginePosition

    // MEMBER-VARIABLES - POINTS AND IMAGE UUIDS
    private var mAccuracy: Vg3DEnginePoint?
    private var mHeading: Vg3DEnginePoint?
    private var mPin: Vg3DEnginePoint?
    private var mAccuracyImageID: UUID?
    private var mHeadingImageID: UUID?
    private var mPinImageID: UUID?

    // MEMBER-VARIABLES - USER-CONTROLLABLE
    private var mHeadingVisible: Boolean

    /**
     * Image IDs start null so that loadTheme attaches an image once each point exists.
     * Registration comes last, so every field is initialized before any callback can run.
     */
    init {
        this.resourceManager = resourceManager
        this.themeLoader = themeLoader
        this.vgLayerManager = vgLayerManager
        this.vgPointManager = vgPointManager
        this.vgAnimationManager = vgAnimationManager
        mHeadingVisible = true
        mCurrentLayerName = ""
        mCurrentPosition = Vg3DEnginePosition(0.0, 0.0, 0.0)
        cGeometryScaleConstant = 1.0
        cGeometryScale = 30.0
        cGeometryScalePin = 20.0
        cGeometryConstantSizeDistance = 200.0
        cGeometryConstantSizeDistanceDetermineByScale = 0.0
        cVisibilityRampStartVisible = 0.0
        cVisibilityRampFullyVisible = 0.0
        cVisibilityRampStartInvisible = 900.0
        cVisibilityRampFullyInvisible = 1000.0
        mPin = null
        mAccuracy = null
        mHeading = null
        mPinImageID = null
        mAccuracyImageID = null
        mHeadingImageID = null
        notificationCenter.addObserver(this)
        compassDataSource.addCompassListenerInternal(this)
        compassDataSource.addCompassListener(this)
    }

    /* Public methods inherited from VMELocationOverlayInterface */
    override var compassHeadingMarkerVisible: Boolean
        get() = mHeadingVisible
        set(visible) {
            mHeadingVisible = visible
            // Hiding the marker removes the heading point at once. Showing it again does not
            // recreate the point here; the next compass update through updateHeading does.
            if (!visible) removeHeading()
        }

    /* Providers */
    override fun receiveParametersLoadedSignal(signal: VMEParametersLoadedSignal) {
        mVenueLayout = signal.mVenueLayout
        mAppParams = signal.mAppParams
    }

    override fun receivePositionUtilsReadySignal(signal: VMEPositionUtilsReadySignal) {
        mPositionUtils = signal.mPositionUtils
    }

    override fun receiveLocationDataSignal(signal: VMELocationDataSignal) {
        // A null location means there is no fix, so all three markers and their image IDs are
        // cleared.
        if (signal.mLocation != null) {
            updateLocationOverlay(signal.mLocation!!)
        } else {
            removeLocationOverlay()
        }
    }

    override fun receiveThemeUpdatedSignal() {
        // loadTheme only handles points whose image ID is still null. Points that already carry an
        // image keep it.
        loadTheme()
    }

    override fun compassStateChanged(enabled: Boolean) {
        // Disabling the compass removes the heading point. The next updateHeading call creates it
        // again.
        if (!enabled) removeHeading()
    }

    override fun onCompassDataChanged(compassData: VMECompassData) {
        // Nothing happens until the parameters are loaded. The heading is then updated only when
        // compassParams is present with enabled equal to false and the marker is visible. A null
        // compassParams makes the comparison false.
        mAppParams?.let {
            if (it.compassParams?.enabled == false && mHeadingVisible) {
                updateHeading(compassData.direction.toDouble())
            }
        }
    }

    /* Factory-methods */
    private fun createAccuracy() {
        // This guard makes creation idempotent: calling again while the disc exists does nothing.
        if (mAccuracy == null) {
            val dictionary = JSONObject()
            dictionary.put("altitudeMode", Vg3DEngineAltitudeMode.ABSOLUTE)
            // The disc uses the scale-determined distance of 0.0, not the 200.0 that pin and
            // heading use.
            dictionary.put(
                "geometryConstantSizeDistance",
                cGeometryConstantSizeDistanceDetermineByScale
            )
            dictionary.put(
                "visibilityRamp", JSONArray()
                    .put(cVisibilityRampStartVisible).put(cVisibilityRampFullyVisible)
                    .put(cVisibilityRampStartInvisible).put(cVisibilityRampFullyInvisible)
            )
            dictionary.put("anchorMode", Vg3DEngineAnchorMode.CENTER)
            dictionary.put("zIndex", VMELayoutSpecification.VMEZIndexOrder.LOCATION_MARKER_ACCURACY_OVERLAY.value)
            dictionary.put("drawOnTop", true)
            // The disc starts at scale 1.0. updateLocationOverlay then replaces this with twice
            // the accuracy, so an accuracy of 3.5 gives a scale of 7.0.
            dictionary.put("scale", cGeometryScaleConstant)
            dictionary.put("headingConstraint", Vg3DEngineOrientation.FIXED)
            dictionary.put("pitchConstraint", Vg3DEngineOrientation.FIXED)
            dictionary.put("rollConstraint", Vg3DEngineOrientation.FIXED)
            // The point is created at the last converted position on mCurrentLayerName, so callers
            // must set both of these before calling.
            dictionary.put("position", mCurrentPosition.toJSON())
            // A random UUID identifies the new point. If the result is null, mAccuracy stays null
            // and the next location update tries again.
            val point = vgPointManager.createPoint(
                UUID.randomUUID(), mCurrentLayerName, dictionary
            )
            if (point != null) {
                mAccuracy = point
                // The image is attached after the point is stored because loadTheme skips markers
                // that are still null.
                loadTheme()
            }
        }
    }

    /**
     * Unlike the other factories, this one takes the initial heading in degrees, because
     * updateHeading is the only caller shown.
     */
    private fun createHeading(degrees: Double) {
        if (mHeading == null) {
            val dictionary = JSONObject()
            dictionary.put("altitudeMode", Vg3DEngineAltitudeMode.ABSOLUTE)
            dictionary.put("geometryConstantSizeDistance", cGeometryConstantSizeDistance)
            dictionary.put(
                "visibilityRamp", JSONArray()
                    .put(cVisibilityRampStartVisible).put(cVisibilityRampFullyVisible)
                    .put(cVisibilityRampStartInvisible).put(cVisibilityRampFullyInvisible)
            )
            dictionary.put("anchorMode", Vg3DEngineAnchorMode.CENTER)
            dictionary.put("zIndex", VMELayoutSpecification.VMEZIndexOrder.LOCATION_MARKER_HEADING_OVERLAY.value)
            dictionary.put("drawOnTop", true)
            dictionary.put("scale", cGeometryScale)
            dictionary.put("headingConstraint", Vg3DEngineOrientation.FIXED)
            dictionary.put("pitchConstraint", Vg3DEngineOrientation.FIXED)
            dictionary.put("rollConstraint", Vg3DEngineOrientation.FIXED)
            dictionary.put("position", mCurrentPosition.toJSON())
            // The initial rotation is set here. Later rotations are sent by updateHeading as a
            // heading-only update.
            dictionary.put("heading", degrees)
            val point = vgPointManager.createPoint(
                UUID.randomUUID(), mCurrentLayerName, dictionary
            )
            if (point != null) {
                mHeading = point
                loadTheme()
            }
        }
    }

    /**
     * The pin is anchored at its bottom, so its tip sits on the position, while the disc and
     * heading are centered. No orientation constraints are set for the pin.
     */
    private fun createPin() {
        if (mPin == null) {
            val dictionary = JSONObject()
            dictionary.put("altitudeMode", Vg3DEngineAltitudeMode.ABSOLUTE)
            dictionary.put("geometryConstantSizeDistance", cGeometryConstantSizeDistance)
            dictionary.put(
                "visibilityRamp", JSONArray()
                    .put(cVisibilityRampStartVisible).put(cVisibilityRampFullyVisible)
                    .put(cVisibilityRampStartInvisible).put(cVisibilityRampFullyInvisible)
            )
            dictionary.put("anchorMode", Vg3DEngineAnchorMode.BOTTOM)
            dictionary.put("zIndex", VMELayoutSpecification.VMEZIndexOrder.LOCATION_MARKER_OVERLAY.value)
            dictionary.put("drawOnTop", true)
            dictionary.put("scale", cGeometryScalePin)
            dictionary.put("position", mCurrentPosition.toJSON())
            val point = vgPointManager.createPoint(
                UUID.randomUUID(), mCurrentLayerName, dictionary
            )
            if (point != null) {
                mPin = point
                loadTheme()
            }
        }
    }

    /* Removal-methods and juxtapositioned update-methods */
    private fun removeAccuracy() {
        // Clearing the image ID together with the point lets loadTheme attach a new image when the
        // disc is created again.
        mAccuracy?.let {
            vgPointManager.removePoint(it.id)
            mAccuracy = null
            mAccuracyImageID = null
        }
    }

    private fun removeHeading() {
        mHeading?.let {
            vgPointManager.removePoint(it.id)
            mHeading = null
            mHeadingImageID = null
        }
    }

    private fun removeLocationOverlay() {
        // The IDs are cleared before the removals, so even a marker whose point is already null
        // cannot keep a stale ID that would block a later image load.
        mAccuracyImageID = null
        mHeadingImageID = null
        mPinImageID = null
        removePin()
        removeHeading()
        removeAccuracy()
    }

    private fun removePin() {
        mPin?.let {
            vgPointManager.removePoint(it.id)
            mPinImageID = null
            mPin = null
        }
    }

    /**
     * On first use this creates the heading point. Afterwards it sends only the heading key,
     * leaving position and layer untouched.
     */
    private fun updateHeading(degrees: Double) {
        val heading = mHeading
        if (heading == null) {
            createHeading(degrees)
        } else {
            val dictionary = JSONObject().put("heading", degrees)
            vgPointManager.updatePoint(heading.id, dictionary)
        }
    }

    private fun updateLocationOverlay(aVMELocation: VMELocation) {
        // The layer is resolved from the location's scene. A scene with no layer makes the method
        // return before any state changes.
        var layerName = mVenueLayout!!.getLayerNameForSceneContext(
            aVMELocation.position.scene
        )
        if (layerName == null) return
        // Returning before mCurrentLayerName is assigned keeps the previous layer and position
        // intact while the utilities are not ready.
        if (mPositionUtils == null) return
        mCurrentLayerName = layerName
        val rawPosition = mPositionUtils!!.convertVMEPosition(aVMELocation.position)
        if (rawPosition != null) {
            mCurrentPosition = rawPosition
            // The altitude is forced to 0.0, so with absolute altitude mode the markers sit at
            // height zero whatever height the conversion produced.
            mCurrentPosition.mAltitude = 0.0
        } else {
            return
        }
        // If the engine has no such layer, no markers are created or moved. mCurrentLayerName and
        // mCurrentPosition have already been updated by this point.
        if (vgLayerManager!!.getLayer(layerName) == null) return
        if (mPin == null) createPin()
        // The disc is only created for positive accuracy, so an accuracy of 0 creates none. A disc
        // that already exists is kept and rescaled, for example to scale 0.
        if (mAccuracy == null && aVMELocation.accuracy > 0) createAccuracy()
        if (mPin != null) {
            // This reads the pin's cached position before it is overwritten below, so the distance
            // compares the old position with the new one.
            val pinPosition = mPin!!.mPosition
            // Animate only when the pin stays on the same layer and has moved noticeably
            var applyAnimation =
                (mPin!!.layerName.contentEquals(layerName) && !(mPositionUtils!!.computeDistance(
                    pinPosition, mCurrentPosition
                ) < .1))
            // The animation is only built when the pin stays on the same layer and moves at least
            // 0.1 in computeDistance units. A move of 0.05, or a change of layer, makes the
            // markers jump instead.
            val animation: Vg3DEngineAnimation? =
                if (applyAnimation) Vg3DEngineAnimation(
                    JSONObject()
                        .put("duration", .5)
                        .put("stopPosition", mCurrentPosition.toJSON())
                        .put("channels", JSONObject().put("position", "interpolation"))
                ) else null
            // Without animation the position is sent directly. With animation only the layer is
            // sent, and the animation started below moves the point.
            if (!applyAnimation) {
                vgPointManager.updatePoint(mPin!!.id, JSONObject()
                    .put("position", mCurrentPosition.toJSON())
                    .put("layerName", mCurrentLayerName))
            } else {
                vgPointManager.updatePoint(mPin!!.id, JSONObject()
                    .put("layerName", mCurrentLayerName))
            }
            // The cached pin position and layer are updated in both branches, so the next call
            // measures its distance from the new target.
            mPin!!.mPosition = mCurrentPosition
            mPin!!.layerName = layerName
            if (mAccuracy != null) {
                // The disc scale is twice the accuracy, so an accuracy of 4 gives scale 8 on the
                // 1.0 by 1.0 image.
                val scale = aVMELocation.accuracy * 2
                if (!applyAnimation) {
                    vgPointManager.updatePoint(mAccuracy!!.id, JSONObject()
                        .put("position", mCurrentPosition.toJSON())
                        .put("scale", scale)
                        .put("layerName", mCurrentLayerName)
                    )
                } else {
                    // When animating, the scale is still applied immediately; only the position
                    // channel is interpolated.
                    vgPointManager.updatePoint(mAccuracy!!.id, JSONObject()
                        .put("scale", scale)
                        .put("layerName", mCurrentLayerName)
                    )
                }
                mAccuracy!!.mPosition = mCurrentPosition
                mAccuracy!!.layerName = layerName
                mAccuracy!!.mScale = scale
            }
            if (mHeading != null) {
                if (!applyAnimation) {
                    vgPointManager.updatePoint(mHeading!!.id, JSONObject()
                        .put("position", mCurrentPosition.toJSON())
                        .put("layerName", mCurrentLayerName)
                    )
                } else {
                    // In the animated branch the cached heading position and layer are updated
                    // locally. The instant branch above sends them to the engine without touching
                    // the cache.
                    mHeading!!.mPosition = mCurrentPosition
                    mHeading!!.layerName = layerName
                    vgPointManager.updatePoint(mHeading!!.id, JSONObject()
                        .put("layerName", mCurrentLayerName))
                }
            }
            // A single animation starts for every existing marker together, so pin, disc and
            // heading move in step.
            if (applyAnimation && animation != null) {
                val ids: ArrayList<Any> = ArrayList()
                if (mPin != null) ids.add(mPin!!.id)
                if (mAccuracy != null) ids.add(mAccuracy!!.id)
                if (mHeading != null) ids.add(mHeading!!.id)
                if (!ids.isEmpty()) {
                    vgAnimationManager.start(ids, Vg3DEngineObjectType.POINT, animation)
                }
            }
        }
    }

    /* Disposal */
    fun dispose() {
        // This removes every point and clears the image IDs. Calling it again with nothing shown
        // has no effect.
        removeLocationOverlay()
    }

    /* Load-methods and juxtapositioned helper-methods */
    private fun loadTheme() {
        // A marker gets an image only when its point exists and holds no image ID yet. Each
        // factory and every theme update call this method.
        if (mPin != null && mPinImageID == null) {
            val identifier = R.drawable.vme_marker_position
            // The image is fetched as base64 and colored with theme colors. The pin's third color
            // is the inverse accent, while the disc and heading pass the plain accent twice.
            resourceManager.getImageBase64(
                identifier, identifier.toString(),
                themeLoader!!.getColorAccentDark(),
                themeLoader!!.getColorAccent(),
                themeLoader!!.getColorAccentInverse()
            ) { base64 ->
                val dictionary = JSONObject().put("url", base64).put("height", 1.0).put(
                    "width", 1.0
                )
                // The image is sized 1.0 by 1.0, so the point's scale alone sets its on-map size.
                // This callback dereferences mPin with !!, so it relies on the pin still existing
                // when the image arrives.
                val id = vgPointManager!!.createPointImage(mPin!!.id, dictionary)
                // The cache is optimized with the same key used for the fetch: the resource
                // identifier as text.
                resourceManager.optimizeImageColoredBase64Cache(
                    identifier.toString()
                )
                // A null id leaves mPinImageID null, so the next loadTheme call tries again.
                if (id != null) mPinImageID = id
            }
        }
        if (mAccuracy != null && mAccuracyImageID == null) {
            val identifier = R.drawable.vme_marker_location_accuracy
            resourceManager.getImageBase64(
                identifier, identifier.toString(),
                themeLoader!!.getColorAccentDark(),
                themeLoader!!.getColorAccent(),
                themeLoader!!.getColorAccent()
            ) { base64 ->
                val dictionary = JSONObject().put("url", base64).put("height", 1.0).put(
                    "width", 1.0
                )
                // As with the pin, mAccuracy is dereferenced when the image arrives, not when it
                // was requested.
                val id = vgPointManager!!.createPointImage(mAccuracy!!.id, dictionary)
                resourceManager.optimizeImageColoredBase64Cache(
                    identifier.toString()
                )
                // A failed image creation leaves the ID null, so a later loadTheme call retries.
                if (id != null) mAccuracyImageID = id
            }
        }
        if (mHeading != null && mHeadingImageID == null) {
            val identifier = R.drawable.vme_marker_location_heading
            resourceManager.getImageBase64(
                identifier, identifier.toString(),
                themeLoader!!.getColorAccentDark(),
                themeLoader!!.getColorAccent(),
                themeLoader!!.getColorAccent()
            ) { base64 ->
                val dictionary = JSONObject().put("url", base64).put("height", 1.0).put(
                    "width", 1.0
                )
                // mHeading must still exist when the callback runs. A removal in between clears
                // the point that this line dereferences.
                val id = vgPointManager!!.createPointImage(mHeading!!.id, dictionary)
                resourceManager.optimizeImageColoredBase64Cache(
                    identifier.toString()
                )
                // A null id keeps mHeadingImageID null, so a later theme update or heading
                // creation retries.
                if (id != null) mHeadingImageID = id
            }
        }
    }
}
