/*
 * Moves the map camera in response to explore signals, compass updates and frame callbacks. An
 * explore signal's camera update is merged into a pending reference update, its targets are
 * resolved to engine positions, and a viewpoint is fitted to them under the resolved pitch,
 * heading and altitude range. The move then either runs as an engine animation or is applied at
 * once. The pending reference lives until a move finishes, so updates arriving mid-move stack on
 * top of it. Dependencies such as the manipulator, POI data, position utilities and app parameters
 * arrive later through signals and stay null until then.
 */
package com.renlevex.visiomoveessential.internal.features.camera

import com.renlevex.visiomoveessential.callbacks.VMEAnimationCallback
import com.renlevex.visiomoveessential.enums.VMECameraMoveReason
import com.renlevex.visiomoveessential.enums.VMELocationTrackingMode
import com.renlevex.visiomoveessential.internal.core.VMENotificationCenter
import com.renlevex.visiomoveessential.internal.core.signals.VMEExploreReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEExploreSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMELocationTrackingModeStateReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMELocationTrackingModeStateSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEManipulatorReadyReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEManipulatorReadySignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapDragGestureReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapDragGestureSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEParametersLoadedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEParametersLoadedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiDataLoadedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiDataLoadedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEPositionUtilsReadyReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEPositionUtilsReadySignal
import com.renlevex.visiomoveessential.internal.datasource.poi.VMEPoiInternalDao
import com.renlevex.visiomoveessential.internal.features.compass.VMECompassDataSource
import com.renlevex.visiomoveessential.internal.features.compass.VMECompassListenerInternal
import com.renlevex.visiomoveessential.internal.models.VMEAppParams
import com.renlevex.visiomoveessential.internal.models.VMECameraConfig
import com.renlevex.visiomoveessential.internal.models.VMECameraDistanceAltitudeRange
import com.renlevex.visiomoveessential.internal.models.VMECameraDistanceCurrentAltitudeRange
import com.renlevex.visiomoveessential.internal.models.VMECameraDistanceDefaultAltitudeRange
import com.renlevex.visiomoveessential.internal.models.VMECameraDistanceRadiusRange
import com.renlevex.visiomoveessential.internal.models.VMECameraHeadingCurrent
import com.renlevex.visiomoveessential.internal.models.VMECameraHeadingPOI
import com.renlevex.visiomoveessential.internal.models.VMECameraHeadingValue
import com.renlevex.visiomoveessential.internal.models.VMECameraPitchCurrent
import com.renlevex.visiomoveessential.internal.models.VMECameraPitchDefault
import com.renlevex.visiomoveessential.internal.models.VMECameraPitchValue
import com.renlevex.visiomoveessential.internal.models.VMECameraViewpoint
import com.renlevex.visiomoveessential.internal.models.VMECompassData
import com.renlevex.visiomoveessential.internal.models.VMEVenueLayout
import com.renlevex.visiomoveessential.internal.utils.VMEPositionUtils
import com.renlevex.visiomoveessential.internal.vg3dengine.Vg3DEngine
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineObjectType
import com.renlevex.visiomoveessential.internal.vg3dengine.interfaces.Vg3DEngineStopAnimationCallback
import com.renlevex.visiomoveessential.internal.vg3dengine.managers.Vg3DEngineAnimationManager
import com.renlevex.visiomoveessential.internal.vg3dengine.managers.Vg3DEngineCameraManager
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEngineAnimation
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePosition
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEngineViewPoint
import com.renlevex.visiomoveessential.listeners.VMECameraListener
import com.renlevex.visiomoveessential.listeners.VMECompassListener
import com.renlevex.visiomoveessential.models.VMECameraContext
import com.renlevex.visiomoveessential.models.VMECameraDistanceRange
import com.renlevex.visiomoveessential.models.VMECameraHeading
import com.renlevex.visiomoveessential.models.VMECameraPitch
import com.renlevex.visiomoveessential.models.VMECameraUpdate
import com.renlevex.visiomoveessential.models.VMECameraUpdateBuilder
import com.renlevex.visiomoveessential.models.VMEPosition

import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.abs
import kotlin.math.sin

/**
 * Registers itself for engine signals and compass events in init, so it receives signals from
 * construction onward. Many private methods dereference the latest explore signal with !!, so they
 * are only reached after receiveExploreSignal has stored one.
 */
internal class VMECameraManager(
    notificationCenter: VMENotificationCenter,
    compassDataSource: VMECompassDataSource,
    private val vgCameraManager: Vg3DEngineCameraManager,
    private val vgAnimationManager: Vg3DEngineAnimationManager,
    private val vg3DEngine: Vg3DEngine
) : VMECameraInterface, VMEExploreReceiver,
    VMELocationTrackingModeStateReceiver, VMEManipulatorReadyReceiver, VMEMapDragGestureReceiver,
    VMEParametersLoadedReceiver, VMEPoiDataLoadedReceiver, VMEPositionUtilsReadyReceiver,
    VMECompassListenerInternal, VMECompassListener {

    companion object {

        /**
         * Fallback animation duration used by applyCameraConfig when a signal asks for a duration
         * of exactly 0.
         */
        private const val kCameraAnimationDuration = 0.8f

        @JvmStatic
        fun mergeCameraUpdate(u1: VMECameraUpdate?, u2: VMECameraUpdate?): VMECameraUpdate? {

            if (u2 == null) return u1
            if (u1 == null) return u2

            // An empty target list in u2 keeps u1's targets, so a later update can change only
            // pitch or heading without losing what is framed.
            val targets = if (u2.targets.isNotEmpty()) u2.targets else u1.targets
            // Whether the values differ or match, the chosen view mode and paddings always equal
            // u2's value.
            val viewMode = if (u2.viewMode != u1.viewMode) u2.viewMode else u1.viewMode
            val paddingTop =
                if ((u2.paddingTop != u1.paddingTop)) u2.paddingTop else u1.paddingTop
            val paddingBottom =
                if ((u2.paddingBottom != u1.paddingBottom)) u2.paddingBottom else u1.paddingBottom
            val paddingLeft =
                if ((u2.paddingLeft != u1.paddingLeft)) u2.paddingLeft else u1.paddingLeft
            val paddingRight =
                if ((u2.paddingRight != u1.paddingRight)) u2.paddingRight  else u1.paddingRight

            // The "Current" variants act as "keep what u1 had", for example u1 pitch
            // VMECameraPitchValue(30) merged with u2 VMECameraPitchCurrent keeps the value 30. Any
            // other u2 variant replaces u1.
            val pitch: VMECameraPitch =
                if (u2.pitch is VMECameraPitchCurrent) u1.pitch
                else u2.pitch

            val heading: VMECameraHeading =
                if (u2.heading is VMECameraHeadingCurrent) u1.heading
                else u2.heading

            val distanceRange =
                if (u2.distanceRange is VMECameraDistanceCurrentAltitudeRange) u1.distanceRange
                else u2.distanceRange

            return VMECameraUpdateBuilder()
                .setTargets(targets)
                .setViewMode(viewMode)
                .setPaddingTop(paddingTop)
                .setPaddingBottom(paddingBottom)
                .setPaddingLeft(paddingLeft)
                .setPaddingRight(paddingRight)
                .setPitch(pitch)
                .setHeading(heading)
                .setDistanceRange(distanceRange)
                .build()
        }
    }

    /**
     * Caller callbacks keyed by engine animation name, so the stop callback can find and fire the
     * right one once the engine reports that name.
     */
    private val mAnimationsCallbacks = HashMap<String, VMEAnimationCallback>()

    /**
     * Latest explore signal; supplies animation flags, duration, callback, scene and the incoming
     * camera update.
     */
    private var mIncomingSceneViewContextSignal: VMEExploreSignal? = null

    private var mCameraConfig: VMECameraConfig? = null

    /**
     * Last context reported by onFrameDrawn; compared by equality to decide whether listeners are
     * told the camera moved.
     */
    private var mLatestCameraContext: VMECameraContext? = null

    private var latestFocusedPosition: Vg3DEnginePosition? = null

    private var mAppParams: VMEAppParams? = null

    /**
     * Pending merged camera update. It is built up across explore signals and cleared whenever a
     * move finishes, whether immediate or animated.
     */
    private var mCameraUpdateReference: VMECameraUpdate? = null

    /**
     * Last fitted viewpoint. It is reused, with only position, heading and pitch overwritten, when
     * an update has no resolvable targets.
     */
    private var mInterViewPoint: Vg3DEngineViewPoint? = null

    private var mManipulator: VMEManipulator? = null

    private var mPoiDao: VMEPoiInternalDao? = null

    private var mPositionUtils: VMEPositionUtils? = null

    private var mVenueLayout: VMEVenueLayout? = null

    private val cameraListeners: MutableList<VMECameraListener> = mutableListOf()

    /**
     * NaN means "not set yet"; NaN fails every comparison, so clamping against it leaves values
     * unchanged until a range is computed.
     */
    private var mCameraMinAltitude: Double = Double.NaN
    private var mCameraMaxAltitude: Double = Double.NaN

    private var mCompassEnabled = false
    private var mLocationTrackingMode = VMELocationTrackingMode.NONE

    /**
     * Reflects why the camera last moved. It is set from the explore signal when a move is applied
     * and set to GESTURE on map drags.
     */
    override var cameraMoveReason = VMECameraMoveReason.ANIMATION

    init {
        notificationCenter.addObserver(this)
        compassDataSource.addCompassListenerInternal(this)
        compassDataSource.addCompassListener(this)
    }

    private fun animateCameraToViewPoint(viewpoint: Vg3DEngineViewPoint, duration: Float) {

        if (mIncomingSceneViewContextSignal == null) return
        // Runs as an engine animation only when the signal asks for animation and the duration
        // exceeds 0.0001; otherwise the viewpoint is applied in one step.
        if ((mIncomingSceneViewContextSignal!!.mAnimated) && (duration > 0.0001)) {

            val animationConfig = JSONObject()
            animationConfig.put("duration", duration)
            // The stop callback clears the pending reference and fires any caller callback
            // registered under this animation's name.
            animationConfig.put("callback", VMEEngineStopAnimationCallback())
            animationConfig.put("stopPosition", viewpoint.mPosition.toJSON())
            animationConfig.put("pitch", viewpoint.mPitch)
            animationConfig.put("heading", viewpoint.mHeading)
            val channels = JSONObject()
            channels.put("position", "interpolation")
            channels.put("orientation", "interpolation")
            animationConfig.put("channels", channels)

            val animation = Vg3DEngineAnimation(animationConfig)

            // The callback is stored under the engine-generated animation name before starting, so
            // it is in place when the stop callback looks it up.
            val animationCallback = mIncomingSceneViewContextSignal!!.mAnimationCallback
            val animationName = animation.mName.toString()
            if (animationCallback != null) {
                mAnimationsCallbacks[animationName] = animationCallback
            }
            vgAnimationManager.start("", Vg3DEngineObjectType.CAMERA, animation)
        } else {
            // The immediate path writes the position as a vector channel and the orientation as an
            // euler channel ordered heading, pitch, 0 through the view handle.
            val cameraConfig = JSONObject()
            val channels = JSONArray()

            val positionChannel = JSONObject()
            val target = JSONObject()
                target.put("local", false)
                target.put("name", "position")
                positionChannel.put("target", target)
                positionChannel.put("values", viewpoint.mPosition.toJSON())
                positionChannel.put("type", "vec")
            channels.put(positionChannel)

            val orientationChannel = JSONObject()
            val orientationTarget = JSONObject()
            orientationTarget.put("local", false)
            orientationTarget.put("name", "orientation")
            orientationChannel.put("target", orientationTarget)
            val values = JSONArray()
            values.put(viewpoint.mHeading)
            values.put(viewpoint.mPitch)
            values.put(0.0)
            orientationChannel.put("values", values)
            orientationChannel.put("type", "euler")
            channels.put(orientationChannel)

            cameraConfig.put("channels", channels)

            vgCameraManager.updateWithViewHandle(cameraConfig)

            // An immediate move has already finished, so the pending reference is cleared before
            // the engine camera is updated; the next signal starts from a fresh reference.
            onCameraDidFinishMoving()
            vgCameraManager.updateCamera(viewpoint)

        }
    }

    /**
     * Requires both the explore signal and mCameraConfig to be set, which receiveExploreSignal
     * does before calling here.
     */
    private fun applyCameraConfig() {

        // A requested duration of 0.0 becomes 0.8, while 2.5 stays 2.5. Only a value of exactly 0
        // is replaced.
        val duration: Float = if (mIncomingSceneViewContextSignal!!.mAnimationDuration == 0.0f) {
            kCameraAnimationDuration
        } else {
            mIncomingSceneViewContextSignal!!.mAnimationDuration
        }
        animateCameraToViewPoint(mCameraConfig!!.cameraViewpoint.getViewPoint(), duration)
    }

    /**
     * Turns update targets into engine positions. String targets are POI ids looked up in the POI
     * store, and VMEPosition targets are converted by the position utilities. With no POI store
     * loaded, every target is skipped and the list is empty.
     */
    private fun getBoundingPositionsExtra(cameraUpdate: VMECameraUpdate): ArrayList<Vg3DEnginePosition> {
        val boundingPositions = ArrayList<Vg3DEnginePosition>()

        if (mPoiDao != null) {
            for (target in cameraUpdate.targets) {
                if (target is String) {
                    val poi = mPoiDao!!.getPoi(target)
                    if (poi != null) {
                        for (position in poi.boundingPositions) {
                            boundingPositions.add(position)
                        }
                        // For a POI with two or more bounding points, each point is added again at
                        // the POI centre's altitude, so the fitted view covers the footprint at
                        // both heights.
                        if (poi.boundingPositions.size > 1) {
                            for (position in poi.boundingPositions) {
                                boundingPositions.add(Vg3DEnginePosition(position.mLongitude, position.mLatitude, poi.center.mAltitude))
                            }
                        }
                        // The emptiness check looks at the whole accumulated list. A POI's single
                        // position is therefore added only when no earlier target has contributed
                        // positions.
                        if (boundingPositions.isEmpty() && poi.position != null) {
                            boundingPositions.add(poi.position!!)
                        }
                    }
                } else if (target is VMEPosition) {
                    // Needs the position utilities to have arrived through their ready signal; an
                    // unconvertible position is skipped.
                    val position = mPositionUtils!!.convertVMEPosition(target)
                    if (position != null) {
                        boundingPositions.add(position)
                    }
                }
            }
        }
        return boundingPositions
    }

    /**
     * Yields a config only when the signal asks to move the camera and a viewpoint can be
     * computed; otherwise receiveExploreSignal leaves the camera untouched.
     */
    private fun getCameraConfig(): VMECameraConfig? {
        if (mIncomingSceneViewContextSignal!!.mMoveCamera) {
            val viewpoint = getCameraViewPointFromCameraUpdateReference()
            if (viewpoint != null)
                return VMECameraConfig(VMECameraViewpoint(viewpoint))
        }

        return null
    }

    /**
     * Without a cached engine camera it returns null. Otherwise it merges the incoming update into
     * the reference, resolves pitch, heading and altitude range, then fits the targets.
     */
    private fun getCameraViewPointFromCameraUpdateReference(): Vg3DEngineViewPoint? {
        vgCameraManager.getCameraCached()?.let { cameraContext ->
            updateCameraUpdateReference()

            if (mCameraUpdateReference != null) {
                val pitch = getPitch(mCameraUpdateReference!!.pitch)
                val heading = getHeading(mCameraUpdateReference!!.heading)

                // The altitude range depends on pitch, for radius ranges, so pitch has to be
                // resolved first.
                updateCameraMinMaxAltitude(mCameraUpdateReference!!.distanceRange, pitch)

                val boundingPositions = getBoundingPositionsExtra(mCameraUpdateReference!!)

                return if (boundingPositions.isNotEmpty()) {
                    getCameraViewPointFromTargetPositions(
                        boundingPositions,
                        pitch,
                        heading
                    )
                } else {
                    // With no usable targets, the camera keeps its position, clamped to the new
                    // altitude range, and only turns to the new heading and pitch. This needs an
                    // earlier fitted viewpoint to reuse and otherwise gives null.
                    val position = cameraContext.mPosition
                    position.mAltitude = sanitizeAltitudeOfCameraCurrentPosition(
                        cameraContext.mPosition.mAltitude
                    )
                    if (mInterViewPoint != null) {
                        mInterViewPoint!!.mPosition = position
                        mInterViewPoint!!.mHeading = heading
                        mInterViewPoint!!.mPitch = pitch
                        mInterViewPoint
                    } else {
                        null
                    }
                }
            }
        }
        return null
    }

    /**
     * Missing altitude bounds fall back to 0 and 3000 before asking the engine to fit the
     * positions inside the reference's padding at the given pitch and heading.
     */
    private fun getCameraViewPointFromTargetPositions(
        boundingPositions: ArrayList<Vg3DEnginePosition>,
        pitch: Double,
        heading: Double): Vg3DEngineViewPoint? {

        if (!mCameraMaxAltitude.isFinite()) {
            mCameraMaxAltitude = 3000.0
        }

        if (!mCameraMinAltitude.isFinite()) {
            mCameraMinAltitude = 0.0
        }

        mInterViewPoint = vgCameraManager.getViewpointFromPositions(
            boundingPositions,
            mCameraUpdateReference!!.paddingTop.toDouble(),
            mCameraUpdateReference!!.paddingBottom.toDouble(),
            mCameraUpdateReference!!.paddingLeft.toDouble(),
            mCameraUpdateReference!!.paddingRight.toDouble(),
            pitch,
            heading,
            mCameraMinAltitude,
            mCameraMaxAltitude
        )
        // If the manipulator reports the fitted viewpoint outside its boundaries, null is returned
        // and no move is made. mInterViewPoint still keeps the fitted value.
        mInterViewPoint?.let {
            if (it.mPosition != null) {
                mManipulator?.let { manipulator ->
                    if (!(manipulator.isCameraContextWithinBoundaries(
                            VMECameraViewpoint(it)
                        ))
                    ) {
                        return null
                    }
                }
            }
        }
        return mInterViewPoint
    }

    /**
     * The starting value is the cached camera heading. A POI heading is used only when the POI is
     * found, and otherwise the current heading remains. When nothing yields a value, for example
     * with no cached camera and a Current heading, the result is 101.0.
     */
    private fun getHeading(heading: VMECameraHeading): Double {
        val cameraContext = vgCameraManager.getCameraCached()

        var headingValue = cameraContext?.mHeading

        if (heading is VMECameraHeadingCurrent) {
            headingValue = cameraContext?.mHeading
        } else if (heading is VMECameraHeadingPOI) {
            if (mPoiDao != null) {
                val poi = mPoiDao!!.getPoi(heading.poiID)
                if (poi != null) {
                    headingValue = poi.heading
                }
            }
        } else if (heading is VMECameraHeadingValue) {
            headingValue = heading.heading
        }
        return headingValue ?: 101.0

    }

    /**
     * Follows the same pattern as getHeading, with the explore pitch from app parameters as the
     * fallback. The Default variant, and a missing cached camera, need app parameters to be
     * loaded.
     */
    private fun getPitch(pitch: VMECameraPitch): Double {
        val cameraContext = vgCameraManager.getCameraCached()

        var pitchValue = cameraContext?.mPitch
            ?: mAppParams!!.exploreParams.pitch

        if (pitch is VMECameraPitchCurrent) {
            pitchValue = cameraContext?.mPitch
                ?: mAppParams!!.exploreParams.pitch
        } else if (pitch is VMECameraPitchDefault) {
            pitchValue = mAppParams!!.exploreParams.pitch
        } else if (pitch is VMECameraPitchValue) {
            pitchValue = pitch.pitch
        }
        return pitchValue
    }

    /**
     * Projects the cached camera's viewpoint to the point it looks at, tagged with the scene from
     * the latest explore signal. Without a cached camera it returns null.
     */
    private fun getPositionFromCameraFocalPoint(): VMEPosition? {
        val cameraContext = vgCameraManager.getCameraCached()
        if (cameraContext != null) {
            val lastFocusedPosition =
                mPositionUtils!!.focusPositionFromViewPoint(cameraContext.getViewpoint())
            return VMEPosition(
                lastFocusedPosition.mLatitude,
                lastFocusedPosition.mLongitude,
                lastFocusedPosition.mAltitude,
                mIncomingSceneViewContextSignal!!.mScene)

        }

        return null
    }

    /**
     * Called at the end of every move, so the next explore signal merges into an empty reference
     * instead of stacking on a finished update.
     */
    private fun onCameraDidFinishMoving() {
        mCameraUpdateReference = null
    }

    /**
     * Replaces the "CAMERA_FOCAL_POINT" marker with the current focal position and drops it when
     * none can be computed. All other targets pass through in order.
     */
    private fun resolveTargets(targets: List<Any>): List<Any> {
        val resolvedTargets: MutableList<Any> = ArrayList()
        val len = targets.size
        for (i in 0 until len) {
            val target = targets[i]
            if (target == "CAMERA_FOCAL_POINT") {
                getPositionFromCameraFocalPoint()?.let {
                    resolvedTargets.add(it)
                }
            } else {
                resolvedTargets.add(target)
            }
        }
        return resolvedTargets
    }

    /**
     * Clamps into the current altitude range; with bounds 10..500, an altitude of 800 becomes 500
     * and 4 becomes 10. NaN bounds leave the altitude unchanged.
     */
    private fun sanitizeAltitudeOfCameraCurrentPosition(altitude: Double): Double {
        var sanitizedAltitude = altitude
        if (altitude < mCameraMinAltitude) {
            sanitizedAltitude = mCameraMinAltitude
        } else if (altitude > mCameraMaxAltitude) {
            sanitizedAltitude = mCameraMaxAltitude
        }
        return sanitizedAltitude
    }

    /**
     * Forces both requested bounds into the manipulator's limits. With limits 10..500, a request
     * of 5..800 becomes 10..500 and 600..900 becomes 500..500. It requires the manipulator to be
     * ready.
     */
    private fun sanitizeCameraMinMaxAltitude() {
        if (mCameraMinAltitude < mManipulator!!.mMinAltitude) {
            mCameraMinAltitude = mManipulator!!.mMinAltitude
        } else if (mCameraMinAltitude > mManipulator!!.mMaxAltitude) {
            mCameraMinAltitude = mManipulator!!.mMaxAltitude
        }
        if (mCameraMaxAltitude > mManipulator!!.mMaxAltitude) {
            mCameraMaxAltitude = mManipulator!!.mMaxAltitude
        } else if (mCameraMaxAltitude < mManipulator!!.mMinAltitude) {
            mCameraMaxAltitude = mManipulator!!.mMinAltitude
        }
    }

    /**
     * Sets the altitude bounds for the reference's range variant. For the Current variant, the
     * bounds are left unchanged while no manipulator is ready.
     */
    private fun updateCameraMinMaxAltitude(range: VMECameraDistanceRange, pitch: Double) {
        if (range is VMECameraDistanceCurrentAltitudeRange) {
            if (mManipulator != null) {
                mCameraMinAltitude = mManipulator!!.mMinAltitude
            }
            if (mManipulator != null) {
                mCameraMaxAltitude = mManipulator!!.mMaxAltitude
            }
        } else if (range is VMECameraDistanceRadiusRange) {
            val minRadius = range.minRadius
            // Pitch is in degrees, and a radius maps to altitude as radius·|sin(pitch)|. At pitch
            // 30, radii 100..400 give altitudes 50..200.
            val pitchInRadians = pitch * Math.PI / 180.0
            mCameraMinAltitude = minRadius * abs(sin(pitchInRadians))
            mCameraMaxAltitude = range.maxRadius * abs(sin(pitchInRadians))
            sanitizeCameraMinMaxAltitude()
        } else if (range is VMECameraDistanceAltitudeRange) {
            mCameraMinAltitude = range.minAltitude
            mCameraMaxAltitude = range.maxAltitude
            sanitizeCameraMinMaxAltitude()
        } else if (range is VMECameraDistanceDefaultAltitudeRange) {
            // The Default variant uses the manipulator limits directly and, unlike Current,
            // dereferences the manipulator without a null check.
            mCameraMinAltitude = mManipulator!!.mMinAltitude
            mCameraMaxAltitude = mManipulator!!.mMaxAltitude
        }
    }

    /**
     * Merges the incoming update into the pending reference and stores it with targets resolved.
     * It returns false only when both are null.
     */
    private fun updateCameraUpdateReference(): Boolean {
        val mergedCameraUpdate = mergeCameraUpdate(
                mCameraUpdateReference,
                mIncomingSceneViewContextSignal!!.mCameraUpdate)

        mergedCameraUpdate?.let {
            val targets = resolveTargets(it.targets)
            mCameraUpdateReference = VMECameraUpdateBuilder()
                .setTargets(targets)
                .setViewMode(it.viewMode)
                .setPaddingTop(it.paddingTop)
                .setPaddingBottom(it.paddingBottom)
                .setPaddingLeft(it.paddingLeft)
                .setPaddingRight(it.paddingRight)
                .setPitch(it.pitch)
                .setHeading(it.heading)
                .setDistanceRange(it.distanceRange)
                .build()
            return true
        }
        return false

    }

    private fun updateIncomingSceneViewContext(signal: VMEExploreSignal) {
        mIncomingSceneViewContextSignal = signal
    }

    override fun addCameraListener(listener: VMECameraListener) {
        cameraListeners.add(listener)
    }

    override val cameraContext: VMECameraContext?
        get() = mLatestCameraContext

    fun getLatestFocusedPosition(): Vg3DEnginePosition? {
        return latestFocusedPosition
    }

    override fun compassStateChanged(enabled: Boolean) {
        mCompassEnabled = enabled
    }

    /**
     * Rotates the camera to the compass heading around the current focal point. It does nothing
     * while location tracking is FOLLOW or CUSTOM, or when the compass is neither enabled in app
     * parameters nor switched on at runtime.
     */
    override fun onCompassDataChanged(compassData: VMECompassData) {

        if (
            mLocationTrackingMode == VMELocationTrackingMode.FOLLOW ||
            mLocationTrackingMode == VMELocationTrackingMode.CUSTOM) {
            return
        }

        if (!(mAppParams?.compassParams?.enabled ?: false) && !mCompassEnabled) {
            return
        }
        val heading = compassData.direction
        // A NaN direction means no heading reading, so no rotation is attempted.
        if (heading.isNaN()) return

        vgCameraManager.getCameraCached()?.let { camera ->
            val positionUtils = mPositionUtils ?: return

            positionUtils?.let {
                val position = it.focusPositionFromViewPoint(camera.getViewpoint())
                position?.let {
                    val boundingPositions = ArrayList<Vg3DEnginePosition>()
                    boundingPositions.add(position)
                    // Fitting a single point with zero padding at the current pitch keeps the view
                    // centred on the same spot while only the heading changes.
                    val newViewpoint = vgCameraManager.getViewpointFromPositions(
                        boundingPositions,
                        0.0,
                        0.0,
                        0.0,
                        0.0,
                        camera.mPitch,
                        heading.toDouble()
                    )
                    camera.setViewpoint(newViewpoint)

                    val animationConfig = JSONObject()
                    // A short 0.1 animation is started whether or not the latest explore signal
                    // asked for animation. Its callback, if any, is registered under this
                    // animation's name too.
                    animationConfig.put("duration", 0.1F)
                    animationConfig.put("callback", VMEEngineStopAnimationCallback())
                    animationConfig.put("stopPosition", newViewpoint.mPosition.toJSON())
                    animationConfig.put("pitch", newViewpoint.mPitch)
                    animationConfig.put("heading", newViewpoint.mHeading)
                    val channels = JSONObject()
                    channels.put("position", "interpolation")
                    channels.put("orientation", "interpolation")
                    animationConfig.put("channels", channels)

                    val animation = Vg3DEngineAnimation(animationConfig)

                    val animationCallback = mIncomingSceneViewContextSignal?.mAnimationCallback
                    if (animationCallback != null) {
                        val animationName = animation.mName.toString()
                        mAnimationsCallbacks[animationName] = animationCallback
                    }
                    vgAnimationManager.start("", Vg3DEngineObjectType.CAMERA, animation)
                }
            }
        }
    }

    /**
     * Listeners hear mapCameraDidMove only when the drawn context differs from the last one. The
     * focused position is stored only alongside such a change.
     */
    fun onFrameDrawn(cameraContext: VMECameraContext, latestFocusedPosition: Vg3DEnginePosition) {
        if (mLatestCameraContext != cameraContext) {
            mLatestCameraContext = cameraContext
            this.latestFocusedPosition = latestFocusedPosition
            for (listener in cameraListeners) {
                listener.mapCameraDidMove()
            }
        }
    }

    /**
     * Ignores explore signals until the engine has a view. A signal that produces no config is
     * still stored as the latest signal, and its update stays merged into the pending reference.
     */
    override fun receiveExploreSignal(signal: VMEExploreSignal) {
        if (vg3DEngine.getView() != null) {
            updateIncomingSceneViewContext(signal)
            val config = getCameraConfig()
            if (config !=  null) {
                mCameraConfig = config
                // The move reason is taken from the signal only when a move is actually applied.
                cameraMoveReason = signal.mCameraMoveReason
                applyCameraConfig()
            }
        }
    }

    override fun receiveLocationTrackingModeStateSignal(signal: VMELocationTrackingModeStateSignal) {
        mLocationTrackingMode = signal.mLocationTrackingMode
    }

    override fun receiveManipulatorReadySignal(signal: VMEManipulatorReadySignal) {
        mManipulator = signal.mManipulator
    }

    override fun receiveMapDragGestureSignal(signal: VMEMapDragGestureSignal) {
        cameraMoveReason = VMECameraMoveReason.GESTURE
    }

    override fun receiveParametersLoadedSignal(signal: VMEParametersLoadedSignal) {
        mVenueLayout = signal.mVenueLayout
        mAppParams = signal.mAppParams
    }

    override fun receivePoiDataLoadedSignal(signal: VMEPoiDataLoadedSignal) {
        mPoiDao = signal.mPoiInternalDao
    }

    override fun receivePositionUtilsReadySignal(signal: VMEPositionUtilsReadySignal) {
        mPositionUtils = signal.mPositionUtils
    }

    override fun removeCameraListener(listener: VMECameraListener) {
        cameraListeners.remove(listener)
    }

    private inner class VMEEngineStopAnimationCallback : Vg3DEngineStopAnimationCallback {
        /**
         * Every stopped animation clears the pending reference. A caller callback fires at most
         * once per name because it is removed right after it runs.
         */
        override fun didStopAnimation(animationName: String) {
            onCameraDidFinishMoving()
            val animationCallback = mAnimationsCallbacks[animationName]
            if (animationCallback != null) {
                animationCallback.didFinish()
                mAnimationsCallbacks.remove(animationName)
            }
        }
    }

}
