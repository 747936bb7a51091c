package com.renlevex.visiomoveessential.internal.utils

import com.renlevex.visiomoveessential.internal.models.VMEBuilding
import com.renlevex.visiomoveessential.internal.models.VMEFloor
import com.renlevex.visiomoveessential.internal.models.VMEVenueLayout
import com.renlevex.visiomoveessential.internal.vg3dengine.Vg3DEngine
import com.renlevex.visiomoveessential.internal.vg3dengine.managers.Vg3DEngineLayerManager
import com.renlevex.visiomoveessential.internal.vg3dengine.managers.Vg3DEnginePositionManager
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEngineLayer
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePolygon
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePosition
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEngineViewPoint
import com.renlevex.visiomoveessential.models.VMEPosition
import com.renlevex.visiomoveessential.models.VMESceneContext
import org.json.JSONArray
import org.json.JSONException
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.sin

/**
 * Wraps the engine, its position and layer managers, and an optional venue layout; members that
 * need the layout return null or false when it is absent.
 */
internal class VMEPositionUtils constructor(
    private val mVg3DEngine: Vg3DEngine,
    private val mVenueLayout: VMEVenueLayout?,
    private val vgPositionManager: Vg3DEnginePositionManager,
    private val vgLayerManager: Vg3DEngineLayerManager
) {

    /**
     * Builds a closed ring from two opposite corners: bottom-right, top-right, top-left,
     * bottom-left, then bottom-right again, all at altitude 0.
     */
    private fun boundingPositions(
        bottomLeft: Vg3DEnginePosition,
        topRight: Vg3DEnginePosition
    ): ArrayList<Vg3DEnginePosition> {
        val points = ArrayList<Vg3DEnginePosition>()
        points.add(Vg3DEnginePosition(topRight.mLongitude, bottomLeft.mLatitude, 0.0))
        points.add(Vg3DEnginePosition(topRight.mLongitude, topRight.mLatitude, 0.0))
        points.add(Vg3DEnginePosition(bottomLeft.mLongitude, topRight.mLatitude, 0.0))
        points.add(Vg3DEnginePosition(bottomLeft.mLongitude, bottomLeft.mLatitude, 0.0))
        points.add(points[0]) // Close the ring
        return points
    }

    /**
     * Get absolute position.
     *
     * @param pVMEPosition
     * @return absolute position.
     */
    fun absolutePosition(pVMEPosition: VMEPosition): Vg3DEnginePosition? {
        if (this.isPositionValid(pVMEPosition)) {
            // We need to have the corresponding layer name
            // 1. Use the scene context (building ID, floor ID) to get the floor
            val floors = ArrayList<VMEFloor>()
            val buildings = ArrayList<VMEBuilding>()
            // isPositionValid only returns true when mVenueLayout is non-null, so this assertion
            // cannot fail here.
            if (mVenueLayout!!.retrieveBuildingAndFloor(
                    pVMEPosition.scene.buildingID,
                    pVMEPosition.scene.floorID,
                    buildings,
                    floors
                )
            ) {
                // The floor layer is used when a floor was found; an empty floor list falls back
                // to the venue-wide layer.
                val layerName: String = if (!floors.isEmpty()) {
                    // 2. Use the floor layer name
                    floors[0].layerId
                } else {
                    // Otherwise fall back to the global layer name
                    mVenueLayout.globalLayerName
                }
                // An empty layer name cannot be looked up, so the method falls through to null.
                if (layerName.isNotEmpty()) {
                    // 3. Use Vg3DEngine's layer manager to get
                    // vg level information
                    val layer : Vg3DEngineLayer? = vgLayerManager.getLayer(layerName)
                    // The input altitude is discarded and replaced by the middle of the layer's
                    // range; for example, min 0 and max 6 give 3.
                    if (layer != null) {
                        // 4. Put altitude at the mean altitude value
                        val alt = (layer.mMinAltitude + layer.mMaxAltitude) / 2
                        return Vg3DEnginePosition(
                            pVMEPosition.longitude,
                            pVMEPosition.latitude, alt
                        )
                    }
                }
            }
        }
        return null
    }

    /**
     * Compute the distance between two Vg3DEnginePositions.
     *
     * @param posA
     * @param posB
     *
     * @return  the distance between two Vg3DEnginePositions.
     */
    fun computeDistance(
        posA: Vg3DEnginePosition,
        posB: Vg3DEnginePosition
    ): Double {
        return vgPositionManager.computeDistance(posA, posB)
    }

    /**
     * Compute the heading angle.
     *
     * @param posA
     * @param posB
     *
     * @return  the heading angle
     */
    @Throws(JSONException::class)
    fun computeHeadingAngle(
        posA: Vg3DEnginePosition,
        posB: Vg3DEnginePosition
    ): Double {
        return vgPositionManager.computeHeadingAngle(posA, posB)
    }

    /**
     * Convert VME Position to vg position.
     *
     * @param position
     *
     * @return vg position.
     */
    fun convertVMEPosition(position: VMEPosition): Vg3DEnginePosition? {
        // Unlike absolutePosition, this keeps the caller's altitude and does not resolve a layer.
        if (isPositionValid(position)) {
            return Vg3DEnginePosition(
                position.longitude,
                position.latitude,
                position.altitude
            )
        }
        return null
    }

    /**
     * Convert vg position to VME Position.
     *
     * @param pVg3DEnginePosition
     * @param pLayerName
     *
     * @return VME Position.
     */
    fun convertVgPosition(
        pVg3DEnginePosition: Vg3DEnginePosition,
        pLayerName: String
    ): VMEPosition? {
        mVenueLayout?.let {
            val scene = it.getSceneByLayerName(pLayerName)
            if (scene != null) {
                // VMEPosition takes latitude first, while Vg3DEnginePosition takes longitude
                // first, so the argument order is swapped on purpose.
                return VMEPosition(
                    pVg3DEnginePosition.mLatitude,
                    pVg3DEnginePosition.mLongitude, pVg3DEnginePosition.mAltitude, scene
                )
            }
        }
        return null
    }

    /**
     * Compute the distance between viewPoint.position and the
     * intersection of (the projetion of view direction on the scene) with the
     * scene ground.
     *
     * @param viewPoint Vg3DEngine ViewPoint
     *
     * @return the distance
     */
    fun focusDistance(viewPoint: Vg3DEngineViewPoint): Double {
        // Pitch is in degrees. Altitude 100 at pitch 30 gives 100 / 0.5 = 200. abs keeps the
        // result positive for negative pitch, and a pitch of 0 divides by zero and yields
        // Infinity.
        return viewPoint.mPosition.mAltitude /
                abs(sin(viewPoint.mPitch * PI / 180.0))
    }

    /**
     * Compute position of focus point.
     *
     * @param viewPoint
     *
     * @return position of focus point.
     */
    fun focusPositionFromViewPoint(
        viewPoint: Vg3DEngineViewPoint
    ): Vg3DEnginePosition {
        val focalDistance: Double = focusDistance(viewPoint)
        // Moves from the viewpoint along its view direction by the focus distance to reach the
        // ground point.
        return vgPositionManager.offsetPosition(viewPoint, focalDistance)
    }

    /**
     * Compute the length of the vector consisting of the positions from the position vector vect.
     *
     * @param pPosVector a vector of a sequence of positions.
     *
     * @return the length of the vector.
     */
    fun getVectorLength(pPosVector: ArrayList<Vg3DEnginePosition>): Double {
        var sum = 0.0
        val vectorSize = pPosVector.size
        // With fewer than two positions the length is 0. The path is open, so the last position is
        // not joined back to the first.
        if (vectorSize > 1) {
            val last = vectorSize - 1
            for (i in 0 until last) {
                sum += computeDistance(pPosVector[i], pPosVector[i + 1])
            }
        }
        return sum
    }

    @Throws(JSONException::class)
    fun isInside2D(
        pPosition: Vg3DEnginePosition,
        polygons: ArrayList<Vg3DEnginePolygon>
    ): JSONArray {
        return vgPositionManager.isInside2D(pPosition, polygons)
    }

    /**
     * Check if position is valid (not deactivated and on a floor).
     *
     * @param pPosition position
     *
     * @return true if position is valid, else false.
     */
    fun isPositionValid(pPosition: VMEPosition): Boolean {

        // Check if position is not deactivated
        val isCoordinateValid = !((pPosition.latitude > mVg3DEngine.mMaxLimit.mLatitude ||
                pPosition.latitude < mVg3DEngine.mMinLimit.mLatitude) ||
                (pPosition.longitude > mVg3DEngine.mMaxLimit.mLongitude ||
                        pPosition.longitude < mVg3DEngine.mMinLimit.mLongitude))

        // Check if position is on a floor
        val isPositionOnFloor = mVenueLayout?.retrieveBuildingAndFloor(
            pPosition.scene.buildingID,
            pPosition.scene.floorID,
            ArrayList(),
            ArrayList()
        ) ?: false

        // Both checks must pass. Latitude and longitude bounds are inclusive, and a missing venue
        // layout makes every position invalid.
        return isCoordinateValid && isPositionOnFloor
    }

    /**
     * Get position is within camera boundaries.
     *
     * @param position position.
     * @return true if position is within camera boundaries, else false
     */
    fun isPositionWithinCameraBoundaries(position: Vg3DEnginePosition): Boolean {
        // Rectangular area of interest
        val cameraBoundaries = mVg3DEngine.getBoundaries()

        // Boundaries are expected as exactly two corners; any other count treats every position as
        // outside.
        if (cameraBoundaries.isNotEmpty() && cameraBoundaries.size == 2) {
            // Bottom left corner
            val bottomLeft = cameraBoundaries[0]
            // Top right corner
            val topRight = cameraBoundaries[1]

            // Edges count as inside, because every comparison is inclusive.
            if (bottomLeft.mLatitude <= position.mLatitude &&
                bottomLeft.mLongitude <= position.mLongitude &&
                topRight.mLatitude >= position.mLatitude &&
                topRight.mLongitude >= position.mLongitude) {
                return true
            }
        }

        return false
    }

    /**
     * Get position is within map limits.
     *
     * @param pPosition position.
     *
     * @return true if position is within map limits, else false
     */
    fun isPositionWithinMapLimits(
        pPosition: Vg3DEnginePosition
    ): Boolean {
        return mVg3DEngine.mMinLimit.mLatitude <= pPosition.mLatitude &&
                mVg3DEngine.mMinLimit.mLongitude <= pPosition.mLongitude &&
                mVg3DEngine.mMaxLimit.mLatitude >= pPosition.mLatitude &&
                mVg3DEngine.mMaxLimit.mLongitude >= pPosition.mLongitude
    }

    /**
     * Create a new position in the current scene.
     *
     * @param longitude the position longitude
     * @param latitude  the position latitude
     * @param altitude  the position altitude
     *
     * @return the new position (longitude, latitude, altitude).
     */
    fun newPositionInScene(
        longitude: Double,
        latitude: Double,
        altitude: Double
    ): Vg3DEnginePosition {
        return Vg3DEnginePosition(
            longitude,
            latitude,
            altitude
        )
    }

    /**
     * Compute the geographic point that corresponds to screen point (pickX, pickY).
     *
     * @param pickX horizontal pick screen position, in pixels.
     * @param pickY vertical pick screen position, in pixels.
     *
     * @return position.
     */
    fun pickGeographicPoint(pickX: Double, pickY: Double): Vg3DEnginePosition {
        return vgPositionManager.pickGeographicPoint(pickX, pickY)
    }
}
