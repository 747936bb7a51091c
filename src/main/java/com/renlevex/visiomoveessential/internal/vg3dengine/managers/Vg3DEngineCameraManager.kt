package com.renlevex.visiomoveessential.internal.vg3dengine.managers

import com.renlevex.visiomoveessential.internal.vg3dengine.Vg3DEngineController
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineObjectType
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEngineCamera
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePosition
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEngineViewPoint

import java.util.UUID

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The manager used to manage Vg3DEngine's camera.
 *
 * @property mVg3DEngineController Vg3DEngine controller.
 * @property mCamera Vg3DEngine camera.
 */
internal class Vg3DEngineCameraManager internal constructor(val mVg3DEngineController: Vg3DEngineController) {

    /**
     * Filled lazily by getCameraCached or by updateCamera. Once non-null, it is never re-queried
     * from the engine.
     */
    private var mCamera: Vg3DEngineCamera? = null

    /**
     * The engine is queried only while nothing is cached; after that, the same instance is
     * returned.
     */
    fun getCameraCached(): Vg3DEngineCamera? {

        if (mCamera == null) {
            getCamera()
        }
        return mCamera
    }

    private fun getCamera(): Vg3DEngineCamera? {
        // Assigned before querying, so fields missing from the result keep the defaults of an
        // empty-JSON camera.
        mCamera = Vg3DEngineCamera(JSONObject())
        val query = JSONObject()
        // No positions and zero margins are sent; only position, pitch, heading, fovX and fovY are
        // read back.
        query.put("query", "getViewpointFromPositions")
        query.put("positions", JSONArray())
        query.put("top", 0)
        query.put("bottom", 0)
        query.put("left", 0)
        query.put("right", 0)
        val result = mVg3DEngineController.computeWithViewHandle(query)
        val position = result.optJSONArray("position")
        // A missing position array leaves the default position untouched.
        position?.let { mCamera?.mPosition = Vg3DEnginePosition(it) }
        // optDouble returns NaN for absent or non-numeric keys, so these checks keep defaults
        // instead of storing NaN.
        val pitch = result.optDouble("pitch")
        if (!pitch.isNaN()) {
            mCamera?.mPitch = pitch
        }

        val heading = result.optDouble("heading")
        if (!heading.isNaN()) {
            mCamera?.mHeading = heading
        }

        val fov = result.optDouble("fovX")
        if (!fov.isNaN()) {
            mCamera?.mFovX = fov
        }

        val fov2 = result.optDouble("fovY")
        if (!fov2.isNaN()) {
            mCamera?.mFovY = fov2
        }
        return mCamera
    }

    /**
     * Compute a Vg3DEngineViewPoint object with the given positions, contained on the given screen.
     *
     * @param pBoundingPositionsExtra Positions used to define the view point.
     * @param top Position from top
     * @param bottom Position from bottom
     * @param left Position from left
     * @param right Position from right
     * @param pitch Pitch of the view point
     * @param heading Heading of the view point
     * @param altitude New altitude of the viewpoint
     * @param maxAltitude Maximum altitude of the viewpoint
     *
     * @return Vg3DEngine view point.
     */
    fun getViewpointFromPositions(
        pBoundingPositionsExtra: ArrayList<Vg3DEnginePosition>, top: Double,
        bottom: Double,
        left: Double,
        right: Double,
        pitch: Double,
        heading: Double,
        altitude: Double,
        maxAltitude: Double,
    ): Vg3DEngineViewPoint {
        // Positions are sent in list order; an empty list sends an empty array.
        val array = JSONArray()
        for (pos in pBoundingPositionsExtra) {
            array.put(pos.toJSON())
        }
        val value = JSONObject()
        value.put("query", "getViewpointFromPositions")
        value.put("positions", array)
        value.put("pitch", pitch)
        value.put("heading", heading)
        value.put("top", top)
        value.put("bottom", bottom)
        value.put("left", left)
        value.put("right", right)
        value.put("altitude", altitude)
        value.put("maxAltitude", maxAltitude)
        val result = mVg3DEngineController.computeWithViewHandle(value)
        // A fresh random UUID on every call gives identical inputs distinct viewpoint identities.
        val uuid = UUID.randomUUID()
        return Vg3DEngineViewPoint(uuid, result)
    }

    /**
     * Compute a Vg3DEngineViewPoint object with the given positions, contained on the given screen.
     *
     * @param pBoundingPositionsExtra Positions used to define the view point.
     * @param top Position from top
     * @param bottom Position from bottom
     * @param left Position from left
     * @param right Position from right
     * @param pitch Pitch of the view point
     * @param heading Heading of the view point
     *
     * @return Vg3DEngine view point.
     */
    fun getViewpointFromPositions(
        pBoundingPositionsExtra: ArrayList<Vg3DEnginePosition>,
        top: Double,
        bottom: Double,
        left: Double,
        right: Double,
        pitch: Double,
        heading: Double,
    ): Vg3DEngineViewPoint {
        val array = JSONArray()
        for (pos in pBoundingPositionsExtra) {
            array.put(pos.toJSON())
        }
        // Unlike the overload above, altitude and maxAltitude are left out of the query entirely,
        // not sent as defaults.
        val `val` = JSONObject()
        `val`.put("query", "getViewpointFromPositions")
        `val`.put("positions", array)
        `val`.put("pitch", pitch)
        `val`.put("heading", heading)
        `val`.put("top", top)
        `val`.put("bottom", bottom)
        `val`.put("left", left)
        `val`.put("right", right)
        val result = mVg3DEngineController.computeWithViewHandle(`val`)
        val uuid = UUID.randomUUID()
        return Vg3DEngineViewPoint(uuid, result)
    }

    /**
     * Get the corresponding screen coordinates of a ray casted from the screen to the positions.
     *
     * @param positions Positions from world coordinate to project to screen
     *
     * @return JSONArray
     */
    @Throws(JSONException::class)
    fun projectOnScreen(positions: ArrayList<Vg3DEnginePosition>): JSONArray {
        val array = JSONArray()
        for (pos in positions) {
            array.put(pos.toJSON())
        }
        val value = JSONObject()
        value.put("query", "projectOnScreen")
        value.put("positions", array)
        val result = mVg3DEngineController.computeWithViewHandle(value)
        // A missing projectedPositions gives an empty array, the same as for an empty input.
        return result.optJSONArray("projectedPositions") ?: JSONArray()
    }

    /**
     * Update the 3d camera with view point.
     *
     * @param viewPoint New viewpoint of camera.
     */
    fun updateCamera(viewPoint: Vg3DEngineViewPoint) {
        // With nothing cached, an empty camera is created to hold the viewpoint; getCameraCached
        // then skips the engine query.
        if (mCamera == null) {
            mCamera = Vg3DEngineCamera(JSONObject())
            mCamera!!.setViewpoint(viewPoint)
        } else {
            mCamera!!.setViewpoint(viewPoint)
        }
    }

    /**
     * Update 3d camera layout.
     *
     * @param data New layout of camera.
     *
     * @return true if layout was correctly updated, else otherwise.
     */
    fun updateWithViewHandle(data: JSONObject): Boolean {
        // Forwards data to the controller for the CAMERA type only; the cached mCamera is not
        // changed.
        return mVg3DEngineController.updateDataWithViewHandle("", Vg3DEngineObjectType.CAMERA, data)
    }
}
