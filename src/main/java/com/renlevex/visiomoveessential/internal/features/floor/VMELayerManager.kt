/*
 * Keeps the engine's building exteriors and floor layers in step with the explored scene and view
 * mode. Parameters-loaded and position-utils signals supply the venue layout and the position
 * factory. Each explore signal is first turned into per-building spatial configs and per-floor
 * layer configs, which are then pushed to the POI and layer managers. Hiding a building can run as
 * an animation. While it runs, further explore signals are held back, and its stop callback
 * recomputes and reapplies the layer configs before replaying the latest held signal.
 */
package com.renlevex.visiomoveessential.internal.features.floor

import android.os.Handler
import android.os.Looper

import com.renlevex.visiomoveessential.enums.VMEViewMode
import com.renlevex.visiomoveessential.internal.core.VMENotificationCenter
import com.renlevex.visiomoveessential.internal.core.signals.VMEExploreReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEExploreSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEParametersLoadedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEParametersLoadedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEPositionUtilsReadyReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEPositionUtilsReadySignal
import com.renlevex.visiomoveessential.internal.models.VMEAppParams
import com.renlevex.visiomoveessential.internal.models.VMEBuilding
import com.renlevex.visiomoveessential.internal.models.VMEFloor
import com.renlevex.visiomoveessential.internal.models.VMELayerConfig
import com.renlevex.visiomoveessential.internal.models.VMESpatialConfig
import com.renlevex.visiomoveessential.internal.models.VMEVenueLayout
import com.renlevex.visiomoveessential.internal.utils.VMEPositionUtils
import com.renlevex.visiomoveessential.internal.vg3dengine.Vg3DEngineController
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineObjectType
import com.renlevex.visiomoveessential.internal.vg3dengine.interfaces.Vg3DEngineStopAnimationCallback
import com.renlevex.visiomoveessential.internal.vg3dengine.managers.Vg3DEngineAnimationManager
import com.renlevex.visiomoveessential.internal.vg3dengine.managers.Vg3DEngineCameraManager
import com.renlevex.visiomoveessential.internal.vg3dengine.managers.Vg3DEngineLayerManager
import com.renlevex.visiomoveessential.internal.vg3dengine.managers.Vg3DEnginePoiManager
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEngineAnimation
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePoi
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePosition
import com.renlevex.visiomoveessential.models.VMESceneContext

import org.json.JSONArray
import org.json.JSONObject

import kotlin.math.abs
import kotlin.math.sqrt

/**
 * Registers itself as an observer at construction. From then on all state is changed by the three
 * receive callbacks and by animation stop callbacks.
 */
internal class VMELayerManager(
    notificationCenter: VMENotificationCenter,
    internal val vgEnginePoiManager: Vg3DEnginePoiManager,
    private val vgEngineAnimationManager: Vg3DEngineAnimationManager,
    internal val vgEngineLayerManager: Vg3DEngineLayerManager,
    private val vgEngineController: Vg3DEngineController,
    private val vgEngineCameraManager: Vg3DEngineCameraManager
) : VMEExploreReceiver, VMEParametersLoadedReceiver, VMEPositionUtilsReadyReceiver {
    private var mAppParams: VMEAppParams? = null

    private var mVenueLayout: VMEVenueLayout? = null
    private var mPositionUtils: VMEPositionUtils? = null

    /**
     * The explore signal being applied. getLayerConfigs, getSpatialConfigs, isBuildingVisible and
     * the animation callbacks all read it, and it stays set after the explore has been handled.
     */
    private var mIncomingSceneViewContextSignal: VMEExploreSignal? = null
    /**
     * The scene and mode that were applied last. They are only updated at the end of
     * handleExplore, so while configs are being computed they still describe the previous scene.
     */
    private var mCurrentScene: VMESceneContext? = null
    private var mCurrentViewMode: VMEViewMode = VMEViewMode.UNKNOWN
    private var mSpatialConfigs: ArrayList<VMESpatialConfig> = arrayListOf()
    internal var mLayerConfigs: ArrayList<VMELayerConfig> = arrayListOf()
    /**
     * POI id of the building whose hide animation is running. While it is non-null, handleExplore
     * defers signals, and applyLayerConfigs may skip one hidden layer.
     */
    internal var mAnimatedBuilding: String? = null
    /**
     * Holds only the newest deferred signal, because each deferred explore overwrites the one
     * before it.
     */
    internal var mLastExploreSignal: VMEExploreSignal? = null

    init {
        notificationCenter.addObserver(this)
    }

    /**
     * Clears the animation on the engine layer behind each current layer config. Configs whose
     * layer the engine no longer returns are skipped.
     */
    fun dispose() {
        mLayerConfigs.emptyIfNull().forEach {
            vgEngineLayerManager.getLayer(it.mId)?.apply {
                setAnimation(it.mId, null)
            }
        }
    }

    override fun receivePositionUtilsReadySignal(signal: VMEPositionUtilsReadySignal) {
        mPositionUtils = signal.mPositionUtils
    }

    /**
     * Stores the layout and params, then asks the POI manager for the POIs of the venue.
     * getSpatialConfigs dereferences mVenueLayout with !!, so this signal and the position-utils
     * signal must arrive before an explore signal reaches it.
     */
    override fun receiveParametersLoadedSignal(signal: VMEParametersLoadedSignal) {
        mVenueLayout = signal.mVenueLayout
        mAppParams = signal.mAppParams
        populateBuildingsAndFloorsFeatures()
    }

    override fun receiveExploreSignal(signal: VMEExploreSignal) {
        handleExplore(signal)
    }

    /**
     * Requests POI ids for every building id in the layout plus every layer id the engine reports.
     * The building POIs fetched here are the ones applySpatialConfigs later finds in mAllPois to
     * animate.
     */
    private fun populateBuildingsAndFloorsFeatures() {
        // Get all the buildings
        val buildingIds =
            mVenueLayout?.buildings?.values?.map { it.id } ?: emptyList()

        // Get all the floors
        val buildingMapLayerIds = vgEngineLayerManager.queryAllLayers().keys.toList()

        // Query the POIs of the buildings and layers
        vgEnginePoiManager.queryPoiIDs(buildingIds + buildingMapLayerIds)
    }

    /*
     * Applies the building and layer configuration of the explored scene,
     * or keeps the signal for later while a building animation is running
     */
    internal fun handleExplore(signal: VMEExploreSignal) {
        // A building animation is running, so the signal is parked. The stop callback in
        // applySpatialConfigs picks it up later, and any earlier parked signal is dropped.
        if (mAnimatedBuilding != null) {
            mLastExploreSignal = signal
            return
        }
        // Spatial configs go first. A building that starts hiding sets mAnimatedBuilding, and
        // applyLayerConfigs checks that value.
        updateIncomingSceneViewContext(signal)
        mLayerConfigs = getLayerConfigs()
        mSpatialConfigs = getSpatialConfigs()

        applySpatialConfigs()
        applyLayerConfigs()

        // Recorded last, so that animateVisibleLayers inside getLayerConfigs compares the incoming
        // scene against the previous one.
        updateCurrentSceneViewContext(
            mIncomingSceneViewContextSignal!!.mScene,
            mIncomingSceneViewContextSignal!!.mViewMode
        )
    }

    /**
     * Half the cached camera altitude, or kFarAwayAltitude when there is no camera or the altitude
     * is zero. For example, a camera at 300 gives 150, and a missing camera gives 1000.
     */
    private fun getFarAwayLayerAltitude(): Double {
        return (vgEngineCameraManager.getCameraCached()?.mPosition?.mAltitude ?: 0.0).div(
            2
        ).let {
            if (it.compareTo(0.0) == 0) kFarAwayAltitude else it
        }
    }

    /**
     * True only when the previous mode was FLOOR, the incoming scene is inside a building, and
     * that building matches the previous scene's building. The incoming view mode is not checked
     * here.
     */
    private fun animateVisibleLayers(): Boolean {
        // We animate layers when staying in floor mode inside the same building
        mIncomingSceneViewContextSignal?.let { signal ->
            mCurrentScene?.let { scene ->
                if (mCurrentViewMode == VMEViewMode.FLOOR &&
                    !signal.mScene.isOutside() &&
                    signal.mScene.buildingID == scene.buildingID
                ) {
                    return true
                }
            }
        }
        return false
    }

    /*
     * Compute the new layer configs to apply new floor and building
     */
    internal fun getLayerConfigs(): ArrayList<VMELayerConfig> {
        val positionUtils = mPositionUtils
        val incomingScene = mIncomingSceneViewContextSignal

        val layerConfigs = arrayListOf<VMELayerConfig>()

        // Without a layout, position utils or incoming signal, the result is an empty list.
        // applyLayerConfigs then changes nothing.
        if (mVenueLayout == null || positionUtils == null || incomingScene == null) {
            return layerConfigs
        }

        val farAwayLayerAltitude = getFarAwayLayerAltitude()
        val layerAnimated = animateVisibleLayers()

        val selectedBuilding =
            mVenueLayout!!.buildings[incomingScene.mScene.buildingID]
        val selectedFloor =
            selectedBuilding?.floors?.get(incomingScene.mScene.floorID)
        // An unknown building or floor id also yields an empty list, so no layer is touched.
        if (selectedBuilding == null || selectedFloor == null) return layerConfigs
        val focusConnectedBuildings: List<VMEBuilding?> =
            mVenueLayout!!.getFocusedAndConnectedBuilding(selectedBuilding, selectedFloor)
        val focusConnectedFloors: List<VMEFloor?> =
            mVenueLayout!!.getFocusedAndConnectedFloors(selectedFloor)

        // Show the global layer when in FLOOR or GLOBAL mode
        if (!mVenueLayout!!.globalLayerName.isEmpty()) {
            // The global layer config is built only when the layout names one. It stays visible
            // and hosted unless the FLOOR branch hides it. In view modes other than GLOBAL and
            // FLOOR, its position is left as the VMELayerConfig constructor sets it.
            val config = VMELayerConfig(JSONObject())
            config.mId = mVenueLayout!!.globalLayerName
            config.mVisible = true
            config.mHostedVisible = true
            config.mAnimated = layerAnimated

            when (incomingScene.mViewMode) {
                VMEViewMode.GLOBAL -> {
                    config.mPosition = positionUtils.newPositionInScene(0.0, 0.0, 0.0)
                }

                // The global layer is shifted down by the selected floor's stack height, so the
                // selected floor sits at altitude zero. For example, a stackHeight of 8 places the
                // global layer at -8.
                VMEViewMode.FLOOR -> {
                    config.mPosition =
                        positionUtils.newPositionInScene(0.0, 0.0, -selectedFloor.stackHeight)
                    config.mVisible = true

                    /*
                     * Hide the global layer when a focused floor is under the ground
                     */
                    focusConnectedFloors.map {
                        // A single focused or connected floor with a negative level index is
                        // enough to hide the global layer and park it far above.
                        if (it?.levelIndex!! < 0) {
                            config.mVisible = false
                            config.mHostedVisible = false

                            config.mPosition = positionUtils.newPositionInScene(
                                0.0,
                                0.0,
                                farAwayLayerAltitude
                            )
                        }
                    }
                }

                else -> {

                }
            }
            layerConfigs.add(config)
        }

        // Every floor of every building gets exactly one config, so layers that leave the focus
        // are explicitly hidden.
        for (building in mVenueLayout!!.buildings.values) {
            val isFocused = focusConnectedBuildings.contains(building)
            // First focused or connected floor that belongs to this building
            val selectedFloorInBuilding = if (isFocused) {
                // Picks the first focused or connected floor that the layout maps to this
                // building. Its level index drives which floors below it stay visible.
                focusConnectedFloors.firstOrNull {
                    building.id == mVenueLayout!!.getBuildingByFloorId(it!!.id)?.id
                }
            } else {
                null
            }

            for (floor in building.floors.values) {
                val config = VMELayerConfig(JSONObject())
                config.mId = floor.layerId
                config.mAnimated = false

                when (incomingScene.mViewMode) {
                    // In GLOBAL mode, every floor layer is hidden and moved far above.
                    VMEViewMode.GLOBAL -> {
                        config.mVisible = false
                        config.mHostedVisible = false
                        config.mPosition =
                            positionUtils.newPositionInScene(0.0, 0.0, farAwayLayerAltitude)
                    }

                    VMEViewMode.FLOOR -> {
                        if (isFocused) {
                            config.mAnimated = layerAnimated

                            val isFocusedFloor = focusConnectedFloors.contains(floor)
                            // Defaults to 0 when no focused floor falls in this building. In that
                            // case only non-focused floors at level 0 stay visible.
                            val focusLevelIndex = selectedFloorInBuilding?.levelIndex ?: 0
                            val floorLevel = floor.levelIndex
                            // Focused floors, and floors from ground level up to the focus level,
                            // are shown stacked relative to the selected floor. Only focused
                            // floors are hosted. For example, with focus level 2 and selected
                            // stackHeight 8, a level-1 floor at stackHeight 4 is visible but not
                            // hosted, at altitude -4.
                            if (isFocusedFloor || (floorLevel in 0..focusLevelIndex)) {
                                config.mVisible = true
                                config.mHostedVisible = isFocusedFloor

                                config.mPosition = positionUtils.newPositionInScene(
                                    0.0,
                                    0.0,
                                    floor.stackHeight - selectedFloor.stackHeight
                                )
                            } else {
                                config.mVisible = false
                                config.mHostedVisible = false

                                // Hidden floors above the focus level go far up, and the rest,
                                // such as underground levels, go far down. For example, with focus
                                // 2 and a far-away value of 150, level 3 goes to 150 and level -1
                                // to -150.
                                val layerAltitude =
                                    if (floor.levelIndex > focusLevelIndex) farAwayLayerAltitude else -farAwayLayerAltitude
                                config.mPosition =
                                    positionUtils.newPositionInScene(0.0, 0.0, layerAltitude)
                            }
                        } else {
                            // Floors of buildings outside the focus are hidden but kept at their
                            // relative stack height, not moved far away.
                            config.mVisible = false
                            config.mHostedVisible = false
                            config.mPosition =
                                positionUtils.newPositionInScene(
                                    0.0,
                                    0.0,
                                    floor.stackHeight - selectedFloor.stackHeight
                                )
                        }
                    }

                    else -> {

                    }
                }
                layerConfigs.add(config)
            }
        }
        return layerConfigs
    }

    /**
     * One config per building, all positioned at the origin. In FLOOR mode, the buildings returned
     * as focused or connected are hidden, so their floors can show. In GLOBAL mode every building
     * is shown, and other modes leave visibility as constructed.
     */
    private fun getSpatialConfigs(): ArrayList<VMESpatialConfig> {
        val selectedBuilding =
            mVenueLayout!!.buildings[mIncomingSceneViewContextSignal!!.mScene.buildingID]
        val selectedFloor =
            selectedBuilding?.floors?.get(mIncomingSceneViewContextSignal!!.mScene.floorID)
        val connectedBuildings =
            mVenueLayout!!.getFocusedAndConnectedBuilding(selectedBuilding, selectedFloor)
        val spatialConfigs = arrayListOf<VMESpatialConfig>()
        for (building in mVenueLayout!!.buildings.values) {
            val config = VMESpatialConfig(JSONObject())
            config.mId = building.id
            config.mPosition =
                mPositionUtils!!.newPositionInScene(0.0, 0.0, 0.0)
            when (mIncomingSceneViewContextSignal!!.mViewMode) {
                VMEViewMode.FLOOR -> {
                    config.mVisible = !connectedBuildings.contains(building)
                }

                VMEViewMode.GLOBAL -> {
                    config.mVisible = true
                }

                else -> {

                }
            }
            spatialConfigs.add(config)
        }
        return spatialConfigs
    }

    /*
     * Getter isBuildingVisible
     */
    internal fun isBuildingVisible(buildingIdentifier: String): Boolean {
        // Repeats the visibility rule of getSpatialConfigs for a single building id. An id not
        // found in the layout, or a mode other than FLOOR, returns true.
        if (mIncomingSceneViewContextSignal?.mViewMode == VMEViewMode.GLOBAL) {
            return true
        } else {
            val selectedBuilding =
                mVenueLayout!!.buildings[mIncomingSceneViewContextSignal!!.mScene.buildingID]
            val selectedFloor =
                selectedBuilding?.floors?.get(mIncomingSceneViewContextSignal!!.mScene.floorID)
            val connectedBuildings =
                mVenueLayout!!.getFocusedAndConnectedBuilding(selectedBuilding, selectedFloor)

            for (building in mVenueLayout!!.buildings.values) {
                if (building.id == buildingIdentifier) {
                    when (mIncomingSceneViewContextSignal?.mViewMode) {
                        VMEViewMode.FLOOR -> return !connectedBuildings.contains(building)
                        else -> {}
                    }
                }
            }
        }

        return true
    }

    private fun updateIncomingSceneViewContext(signal: VMEExploreSignal) {
        mIncomingSceneViewContextSignal = signal
    }

    private fun updateCurrentSceneViewContext(scene: VMESceneContext, viewMode: VMEViewMode) {
        mCurrentViewMode = viewMode
        mCurrentScene = scene
    }

    private fun applySpatialConfigs() {
        for (config in mSpatialConfigs) {
            // Only hiding is animated, and only when the explore asks for animation. Showing a
            // building is always applied at once.
            val animated =
                mIncomingSceneViewContextSignal!!.mAnimated && !config.mVisible
            val decallZ =
                if (config.mVisible) 0.0
                else farAwaySpatialAltitude

            val fromPosition = mPositionUtils!!.newPositionInScene(0.0, 0.0, decallZ)
            val building = mVenueLayout?.getBuildingById(config.mId)

            // Buildings whose stored visible flag already matches the config are left alone.
            if (building != null && building.visible != config.mVisible) {

                if (animated) {
                    val animationParameters = JSONObject()
                    animationParameters.put("duration", kSpatialAnimationDuration)
                    animationParameters.put("stopPosition", fromPosition.toJSON())
                    animationParameters.put("channels", JSONObject().put("position", "interpolation"))
                    // Runs when the hide animation stops. By then a newer explore may have
                    // replaced the incoming signal, so visibility is recomputed from it rather
                    // than taken from the config captured here.
                    animationParameters.put("callback", object :
                        Vg3DEngineStopAnimationCallback {
                        override fun didStopAnimation(animationName: String) {
                            building.visible = config.mVisible
                            // If the recomputed value is visible, the POI is also moved back to
                            // the origin, which undoes the far-away stop position.
                            config.mVisible = isBuildingVisible(config.mId)
                            val poiParameters = JSONObject()
                            poiParameters.put("isVisible", config.mVisible)
                            if (config.mVisible) {
                                val channels = JSONArray()
                                val positionChannel = JSONObject()
                                val target = JSONObject()
                                target.put("local", true)
                                target.put("name", "position")
                                positionChannel.put("target", target)
                                positionChannel.put("values", JSONArray().put(0).put(0).put(0))
                                positionChannel.put("type", "vec")
                                channels.put(positionChannel)
                                poiParameters.put("channels", channels)
                            }
                            vgEnginePoiManager.updatePoiWithViewHandle(
                                config.mId,
                                poiParameters
                            )
                            // Layer configs are rebuilt and applied while mAnimatedBuilding is
                            // still set, so the hidden-layer skip in applyLayerConfigs still
                            // applies during this pass.
                            mLayerConfigs = getLayerConfigs()
                            applyLayerConfigs()
                            mAnimatedBuilding = null
                            // The parked signal is replayed only after mAnimatedBuilding is
                            // cleared, so handleExplore processes it instead of parking it again.
                            mLastExploreSignal?.let {
                                mLastExploreSignal = null
                                handleExplore(it)
                            }
                        }
                    })
                    val animation = Vg3DEngineAnimation(animationParameters)

                    val buildingPoi: Vg3DEnginePoi? = vgEnginePoiManager.mAllPois[config.mId]
                    // Start the animation on the main thread after a short delay
                    if (buildingPoi != null) {
                        // The animation starts on the main looper 10 ms later. mAnimatedBuilding
                        // is set only when this runnable runs, not when the animation is
                        // scheduled.
                        Handler(Looper.getMainLooper()).postDelayed({
                            vgEngineAnimationManager.start(
                                buildingPoi.id,
                                Vg3DEngineObjectType.POI,
                                animation
                            )
                            mAnimatedBuilding = buildingPoi.id
                        }, 10L)
                    }
                } else {
                    // Without animation, the visible flag, the position (origin when shown,
                    // farAwaySpatialAltitude when hidden) and the POI visibility change at once.
                    building.visible = config.mVisible

                    val poiParameters = JSONObject()
                    val positionChannel = JSONObject()
                    val target = JSONObject()
                    target.put("local", true)
                    target.put("name", "position")
                    positionChannel.put("target", target)
                    positionChannel.put("values", fromPosition.toJSON())
                    positionChannel.put("type", "vec")
                    val channels = JSONArray()
                    channels.put(positionChannel)
                    poiParameters.put("channels", channels)
                    poiParameters.put("isVisible", config.mVisible)
                    vgEnginePoiManager.updatePoiWithViewHandle(
                        config.mId,
                        poiParameters
                    )
                }
            }
        }
    }

    internal fun applyLayerConfigs() {
        val names = ArrayList<Any>()
        val animations = ArrayList<Vg3DEngineAnimation>()

        // All immediate layer updates are grouped in one view transaction. Animations are started
        // only after the commit.
        vgEngineController.beginUpdateWithViewTransaction()
        for (config in mLayerConfigs) {
            val layer = vgEngineLayerManager.getLayer(config.mId)
            layer?.let {
                val altitudeDiff: Double =
                    abs(layer.mPosition.mAltitude - (config.mPosition?.mAltitude ?: 0.0))
                // Skip layers whose state is already up to date
                if (config.mVisible == layer.mVisible &&
                    config.mHostedVisible == layer.mHostedVisible &&
                    altitudeDiff < kNearZeroValue
                ) {
                    // The layer already matches the config. An altitude difference under
                    // kNearZeroValue counts as equal.
                    return@let
                }

                // Animation is used only if both the explore and the config allow it, the altitude
                // really changes, the layer is visible before or after, and a target position
                // exists.
                if (mIncomingSceneViewContextSignal!!.mAnimated &&
                    config.mAnimated &&
                    altitudeDiff > kNearZeroValue &&
                    (config.mVisible || layer.mVisible) &&
                    config.mPosition != null
                ) {
                    val animationParameters = JSONObject()

                    // A layer that appears is made visible before it moves, so the move is seen. A
                    // layer that disappears is hidden in the stop callback, after it has arrived.
                    if (config.mVisible) {
                        vgEngineLayerManager.setVisible(
                            it.name,
                            config.mVisible,
                            config.mHostedVisible
                        )
                        animationParameters.put("callback", object : Vg3DEngineStopAnimationCallback {
                            override fun didStopAnimation(animationName: String) {
                                layer.mPosition = config.mPosition
                                    ?: Vg3DEnginePosition(0.0, 0.0, 0.0)
                            }
                        })
                    } else {
                        animationParameters.put("callback", object : Vg3DEngineStopAnimationCallback {
                            override fun didStopAnimation(animationName: String) {
                                layer.mPosition =
                                    config.mPosition ?: Vg3DEnginePosition(0.0, 0.0, 0.0)
                                vgEngineLayerManager.setVisible(
                                    it.name,
                                    config.mVisible,
                                    config.mHostedVisible
                                )
                            }
                        })
                    }
                    // The duration grows with the square root of the distance. For example, a
                    // 49-unit move takes 7/14 = 0.5, and a 4-unit move takes 2/14 ≈ 0.14.
                    animationParameters.put(
                        "duration",
                        sqrt(altitudeDiff) * kLayerAnimationDurationFactor
                    )
                    animationParameters.put("alpha", if (config.mVisible) 1.0 else 0.0)
                    animationParameters.put("stopPosition", config.mPosition!!.toJSON())
                    animationParameters.put(
                        "channels",
                        JSONObject().put("position", "interpolation").put("alpha", "interpolation")
                    )
                    val animation = Vg3DEngineAnimation(animationParameters)
                    names.add(layer.name)
                    animations.add(animation)
                } else {
                    // While a building is animating, a hidden config for the explored floor id of
                    // that same building is left untouched.
                    if (mAnimatedBuilding != null && !config.mVisible) {
                        val buildingID =
                            mVenueLayout?.getBuildingByFloorId(config.mId)?.id
                        if (buildingID == mAnimatedBuilding && mIncomingSceneViewContextSignal?.mScene?.floorID == config.mId) {
                            return@let
                        }
                    }
                    val alpha = if (config.mVisible) 1.0 else 0.0
                    val parameters = JSONObject()
                    parameters.put("alpha", alpha)
                    parameters.put("isVisible", config.mVisible)
                    parameters.put("hostedVisible", config.mHostedVisible)
                    // Layers that are not hosted get forceLOD0 set. Alpha and position are both
                    // sent as channels in the same update.
                    parameters.put("forceLOD0", !config.mHostedVisible)

                    val channels = JSONArray().put(
                        JSONObject()
                            .put("target", JSONObject().put("local", false).put("name", "alpha"))
                            .put("values", alpha)
                            .put("type", "float")
                    )
                    val positionChannel = JSONObject()
                        .put("target", JSONObject().put("local", true).put("name", "position"))
                    positionChannel.put(
                        "values",
                        config.mPosition?.toJSON() ?: JSONArray().put(0.0).put(0.0).put(0.0)
                    )
                    positionChannel.put("type", "vec")
                    parameters.put("channels", channels.put(positionChannel))
                    vgEngineLayerManager.updateWithViewHandle(layer.name, parameters)
                    // The engine layer object mirrors the applied state, so the skip check above
                    // compares against it on the next call.
                    layer.mVisible = config.mVisible
                    layer.mHostedVisible = config.mHostedVisible
                    layer.mPosition = config.mPosition ?: Vg3DEnginePosition(0.0, 0.0, 0.0)
                }
            }
        }

        vgEngineController.commitUpdateWithViewTransaction()

        // All collected layer animations start together in one call.
        if (names.isNotEmpty()) {
            vgEngineAnimationManager.start(
                names,
                Vg3DEngineObjectType.LAYER,
                animations
            )
        }
    }

    companion object {
        private val TAG: String by lazy { "VisioMoveEssential" }
        /**
         * Tolerance used for altitude comparisons when deciding whether a layer changed or should
         * animate.
         */
        private const val kNearZeroValue = 0.001
        private const val kLayerAnimationDurationFactor = 1.0 / 14.0
        private const val farAwaySpatialAltitude = 1000.0
        private const val kSpatialAnimationDuration = 1f
        private const val kFarAwayAltitude = 1000.0

        /**
         * Lets dispose iterate even when given a null collection.
         */
        fun <T> Iterable<T>?.emptyIfNull(): Iterable<T> {
            return this ?: emptyList()
        }
    }
}
