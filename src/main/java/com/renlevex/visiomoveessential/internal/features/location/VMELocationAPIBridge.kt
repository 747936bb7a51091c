package com.renlevex.visiomoveessential.internal.features.location

import android.location.Location

import com.renlevex.visiomoveessential.internal.core.VMENotificationCenter
import com.renlevex.visiomoveessential.internal.core.signals.VMELocationDataSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEParametersLoadedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEParametersLoadedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEPositionUtilsReadyReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEPositionUtilsReadySignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEStateReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEStateSignal
import com.renlevex.visiomoveessential.internal.features.location.acceptance.VMELocationUpdateAcceptance
import com.renlevex.visiomoveessential.internal.models.VMEState
import com.renlevex.visiomoveessential.internal.models.VMEVenueLayout
import com.renlevex.visiomoveessential.internal.utils.VMEPositionUtils
import com.renlevex.visiomoveessential.internal.vg3dengine.managers.Vg3DEngineLayerManager
import com.renlevex.visiomoveessential.internal.vg3dengine.managers.Vg3DEnginePoiManager
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePosition
import com.renlevex.visiomoveessential.models.VMELocation
import com.renlevex.visiomoveessential.models.VMEPosition
import com.renlevex.visiomoveessential.models.VMESceneContext

import kotlin.math.abs

/**
 * Turns Android fixes into map positions. It tries floor geofences, then building geofences, then
 * the single-building altitude range, and finally the default scene. It stays inactive until
 * SELECT_DATASET arrives after position utils are set.
 */
internal class VMELocationAPIBridge(
    private val notificationCenter: VMENotificationCenter,
    private var vgLayerManager: Vg3DEngineLayerManager,
    private var vgPoiManager: Vg3DEnginePoiManager
) : VMELocationInterface, VMEParametersLoadedReceiver, VMEPositionUtilsReadyReceiver,
    VMEStateReceiver {

    private var mVenueLayout: VMEVenueLayout? = null
    private var mPositionUtils: VMEPositionUtils? = null

    private var mIsUpdateLocationReady = false
    private var mLocationUpdateAcceptance: VMELocationUpdateAcceptance? = null

    init {
        notificationCenter.addObserver(this)
    }

    /**
     * Create a position in the default scene context
     *
     * @param position The position defined by a latitude, a longitude and an altitude
     * @return The position
     */
    private fun createPositionDefault(position: Vg3DEnginePosition): VMEPosition {
        // Global mode uses an empty scene context. Otherwise the layout's default scene context
        // must be non-null. Altitude is always written as 0.0, since the floor is carried by the
        // scene context.
        return if (mVenueLayout!!.isGlobalModeAvailable()) {
            VMEPosition(
                position.mLatitude,
                position.mLongitude,
                0.0,
                VMESceneContext()
            )
        } else {
            VMEPosition(
                position.mLatitude,
                position.mLongitude,
                0.0,
                mVenueLayout!!.getDefaultSceneContext()!!
            )
        }
    }

    /**
     * Create a position if the dataset has only one building and no global layer
     *
     * @param position The position defined by a latitude, a longitude and an altitude
     * @return The position or null if the position is out of the building altitude range
     */
    private fun createPositionForSingleBuilding(position: Vg3DEnginePosition): VMEPosition? {
        // Applies only with exactly one building and no global mode. The first floor whose
        // inclusive [minHeight, maxHeight] contains the altitude wins.
        if (mVenueLayout!!.buildings.size != 1 || mVenueLayout!!.isGlobalModeAvailable())
            return null

        val building = mVenueLayout!!.buildings.values.iterator().next()
        for (floor in building.floors.values) {
            if (floor.minHeight <= position.mAltitude && position.mAltitude <= floor.maxHeight) {
                return VMEPosition(
                    position.mLatitude,
                    position.mLongitude,
                    0.0,
                    VMESceneContext(
                        building.id,
                        floor.id
                    )
                )
            }
        }

        return null
    }

    /**
     * Create a position using building geofences on layers
     *
     * @param position The position defined by a latitude, a longitude and an altitude
     * @return The position or null if the position is out of geofences
     */
    private fun createPositionUsingBuildingGeofence(position: Vg3DEnginePosition): VMEPosition? {
        var currentFloorId: String? = null
        // Only floors whose layer midpoint lies within 100 of the altitude can be chosen. Example:
        // a layer spanning 10 to 20 has midpoint 15, so altitude 18 gives a gap of 3.
        var maxGapAltitude = 100.0
        for (layer in vgLayerManager.layers) {
            val geofences = vgPoiManager.getGeofences(
                position,
                layer.name
            )
            for (geofence in geofences) {
                if (geofence == mVenueLayout!!.globalLayerName) {
                    // It's the global layer
                    continue
                }
                // We found a geofence
                val building = mVenueLayout!!.buildings[geofence]
                if (building == null) continue

                // Floors whose layer is unknown are skipped. The closest midpoint wins, and a tie
                // keeps the earlier floor.
                for (floor in building.floors.values) {
                    // Find the most suitable floor to suggest using  Altitude of the geofence layer
                    val geofenceLayer = vgLayerManager.getLayer(floor.layerId)
                    if (geofenceLayer != null) {
                        val gap =
                            abs(position.mAltitude - ((geofenceLayer.mMaxAltitude + geofenceLayer.mMinAltitude) / 2.0))
                        if (maxGapAltitude > gap) {
                            currentFloorId = floor.id
                            maxGapAltitude = gap
                        }
                    }
                }
                // Returns on the first known building hit. When no floor is within range, it falls
                // back to that building's default scene.
                if (currentFloorId != null) {
                    // Found a matching floor
                    return VMEPosition(
                        position.mLatitude,
                        position.mLongitude,
                        0.0,
                        VMESceneContext(
                            building.id,
                            currentFloorId
                        )
                    )
                } else {
                    return VMEPosition(
                        position.mLatitude,
                        position.mLongitude,
                        0.0,
                        building.getDefaultScene()

                    )
                }
            }
        }

        return null
    }

    /**
     * Create a position using the floor geofences
     *
     * @param position The position defined by a latitude, a longitude and an altitude
     * @return The position or null if the position is out of the geofence of one the floors.
     */
    private fun createPositionUsingFloorGeofence(position: Vg3DEnginePosition): VMEPosition? {
        // The first non-global geofence that maps to a scene wins.
        val geofences = vgPoiManager.getGeofences(position)
        for (geofence in geofences) {
            if (geofence == mVenueLayout!!.globalLayerName) {
                // It's the global layer
                continue
            }
            // We found a geofence
            val scene = mVenueLayout!!.getSceneByLayerName(geofence)
            if (scene != null) {
                return VMEPosition(
                    position.mLatitude,
                    position.mLongitude,
                    0.0,
                    scene
                )
            }
        }
        return null
    }

    override fun receiveParametersLoadedSignal(signal: VMEParametersLoadedSignal) {
        mVenueLayout = signal.mVenueLayout
    }

    override fun receivePositionUtilsReadySignal(signal: VMEPositionUtilsReadySignal) {
        mPositionUtils = signal.mPositionUtils
    }

    override fun receiveStateSignal(signal: VMEStateSignal) {
        // Readiness needs position utils to arrive before SELECT_DATASET. Position creation also
        // dereferences mVenueLayout, so parameters must be loaded before fixes arrive.
        if (signal.newState == VMEState.SELECT_DATASET) {
            if (mPositionUtils != null) {
                mIsUpdateLocationReady = true
                mLocationUpdateAcceptance =
                    VMELocationUpdateAcceptance(
                        mPositionUtils!!
                    )
            }
        }
    }

    override fun createLocationFromLocation(location: Location?): VMELocation? {
        if (mIsUpdateLocationReady) {
            val position = createPositionFromLocation(location)
            if (position != null) {
                // location is non-null here, because a null location yields a null position.
                val bearing: Double = location!!.bearing.toDouble()
                val accuracy: Double = location.accuracy.toDouble()
                return VMELocation(position, bearing, accuracy)
            }
        }
        return null
    }

    override fun createPositionFromLocation(location: Location?): VMEPosition? {
        if (!mIsUpdateLocationReady || location == null) return null

        // Longitude is passed before latitude here.
        val position = Vg3DEnginePosition(
            location.longitude, location.latitude, location.altitude
        )

        if (!mPositionUtils!!.isPositionWithinMapLimits(position)) {
            // The next position is out of the map
            return null
        }

        // Without altitude no geofence or floor matching is tried.
        if (!location.hasAltitude()) {
            // No altitude provided, use the default position.
            return createPositionDefault(position)
        }

        var resultPosition: VMEPosition?
        // Check if we can find a position with geofences
        resultPosition = createPositionUsingFloorGeofence(position)
        if (resultPosition != null) return resultPosition

        resultPosition = createPositionUsingBuildingGeofence(position)
        if (resultPosition != null) return resultPosition

        // If there is only one building and no global layer
        resultPosition = createPositionForSingleBuilding(position)
        if (resultPosition != null) return resultPosition

        // All other cases we use default
        return createPositionDefault(position)
    }

    override fun updateLocation(location: VMELocation?) {
        // Reject it if the acceptance check refuses it.
        if (mIsUpdateLocationReady) {
            // A null location is always forwarded. Non-null ones are forwarded only when
            // acceptance allows. Nothing is sent before readiness.
            if (location == null || mLocationUpdateAcceptance!!.accept(location))
                notificationCenter.postAsyncNotification(
                    VMELocationDataSignal(
                        location
                    )
                )

        }
    }

    companion object {
        private const val TAG: String = "VisioMoveEssential"
    }
}
