package com.renlevex.visiomoveessential.internal.features.navigation.instruction

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import com.renlevex.visiomoveessential.internal.features.overlay.VMELayoutSpecification
import com.renlevex.visiomoveessential.internal.features.resources.VMEResourceManager
import com.renlevex.visiomoveessential.internal.utils.VMENavigationUtils
import com.renlevex.visiomoveessential.internal.utils.VMEPositionUtils
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineAnchorMode
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineManeuverType
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineOrientation
import com.renlevex.visiomoveessential.internal.vg3dengine.managers.Vg3DEnginePointManager
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEngineNavigationInstruction
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePoiFeature
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePoint
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePosition
import java.util.UUID
import kotlin.math.abs
import org.json.JSONArray
import org.json.JSONObject

/// Represents the decorator responsible for representing the position of the maneuver
/// Create the maneuver path point when created.
/// Load the maneuver icon texture asynchronously when the maneuver colors are set.
/// @param mResourceManager Provides access to manage the resources for the decorator.
/// @param mColorDictionary Colors to apply to the VG instructions.
/// @param mVgInstruction Instruction to decorate.
/// @param mManeuverType The type of maneuver to be decorated by this object.
/// @param mPositionUtils The helper used to compute 3D position of the instruction.
/// @param mRouteWidth  The route width
/// @param vgPointManager The point manager to manage the point and point image features.
internal class VMEManeuverInstructionDecorator(private val mContext: Context,
                                               private val mResourceManager: VMEResourceManager,
                                               private val mColorDictionary: HashMap<String, Int>,
                                               private val mVgInstruction: Vg3DEngineNavigationInstruction,
                                               private val mManeuverType: Vg3DEngineManeuverType,
                                               private val mPositionUtils: VMEPositionUtils,
                                               private val mRouteWidth: Double,
                                               private val vgPointManager: Vg3DEnginePointManager) :
    VMEInstructionDecorator() {
    /// Decorator element for the maneuver.
    private var mPoint: Vg3DEnginePoint? = null

    /// The image ID associated with the decorator element.
    private var mPointImageID: UUID? = null

    /// Colors used for the maneuver texture, replaced by updateColors.
    private var mCurrentColorDictionary: HashMap<String, Int> = mColorDictionary

    private var cVisibilityRampFullyVisible = 0f
    private var cVisibilityRampStartVisible = 0f
    private val cGeometryConstantSizeDistance = 150f
    private val cVisibilityRampStartInvisible = 900f
    private val cVisibilityRampFullyInvisible = 1000f
    private val sPathAltitude = 1.5

    /**
     * These sentinels make the first update() always push data, since no real zIndex or scale
     * matches them.
     */
    private var mPreviousZIndexManeuver = -9999999
    private var mPreviousScale = -9999999.0

    init {
        createManeuver()
    }

    /// Creates and decorates the map with a point for the maneuver.
    private fun createManeuver() {

        val pointManager = vgPointManager

        val pointData = JSONObject()

        // Creates the point image data using my image content.
        val pointImageData = JSONObject()
        // The real texture is attached later by loadTexture as a separate point image.
        pointImageData.put("textureURL", "")

        // Create the visibility ramp for the point object.
        val visibilityRamp = JSONArray().put(cVisibilityRampStartVisible).put(cVisibilityRampFullyVisible)
            .put(cVisibilityRampStartInvisible).put(cVisibilityRampFullyInvisible)

        // Add to the data the static content of the point.
        pointData.put("visibilityRamp", visibilityRamp)
        pointData.put("geometryConstantSizeDistance", cGeometryConstantSizeDistance)

        val instructionPositions = mVgInstruction.getInstructionPositions()

        // Throws if the instruction has no positions. The marker sits at the last position, raised
        // to sPathAltitude.
        instructionPositions.last().mAltitude = sPathAltitude
        pointData.put("position", instructionPositions.last().toJSON())

        // Make the point face the camera for certain maneuvers.
        if (mManeuverType == Vg3DEngineManeuverType.GO_DOWN
            || mManeuverType == Vg3DEngineManeuverType.GO_UP
            || mManeuverType == Vg3DEngineManeuverType.CHANGE_LAYER) {
            val cameraFacing = Vg3DEngineOrientation.CAMERA_FACING
            pointData.put("headingConstraint", cameraFacing)
            pointData.put("pitchConstraint", cameraFacing)
            pointData.put("rollConstraint", Vg3DEngineOrientation.FIXED_MODULO_180_DEGREES)
        } else {
            val fixedFacing = Vg3DEngineOrientation.FIXED
            pointData.put("headingConstraint", fixedFacing)
            pointData.put("pitchConstraint", fixedFacing)
            pointData.put("rollConstraint", fixedFacing)

            // A heading needs the last two positions. With a single position no heading is set.
            if (instructionPositions.size > 1) {
                val oldPosition = instructionPositions[instructionPositions.size - 2]
                val newPosition = instructionPositions[instructionPositions.size - 1]

                pointData.put("heading", mPositionUtils.computeHeadingAngle(oldPosition, newPosition))
            }
        }

        pointData.put("anchorMode", Vg3DEngineAnchorMode.CENTER)
        pointData.put("scale", 7.5 * mRouteWidth)
        pointData.put("drawOnTop", true)

        // Index 0 is treated as the current instruction at creation. So the first instruction
        // starts with the current zIndex and 9 × route width, and the others start with overlay
        // value minus index and 7.5 × route width (route width 2 gives 18 or 15).
        val processedData = getCurrentData(0)
        // 99999999 is only the "absent" default for optInt. getCurrentData always supplies zIndex
        // and scale, so these replace the values set above.
        if (processedData.optInt("zIndex", 99999999) != 99999999) {
            pointData.put("zIndex", processedData.optInt("zIndex"))
        }

        if (!processedData.optDouble("scale", Double.NaN).isNaN()) {
            pointData.put("scale", processedData.optDouble("scale"))
        }

        // Adds the point.
        mPoint = pointManager.createPoint(UUID.randomUUID(), mVgInstruction.getLayerName(), pointData)

        // createPoint may return null. Then nothing is registered, and update, dispose and the
        // texture callback leave the map untouched.
        if (mPoint != null) {
            // Add the point decorator element to the list.
            mVgInstruction.mManeuverDecorators.add(mPoint!!)
        }
    }

    /// Compute the dynamic elements of the point decorator.
    /// @param pUpdateInstructionIndex The index of the current instruction
    /// @return The data of the point especially the zIndex and the scale
    private fun getCurrentData(pUpdateInstructionIndex: Int): JSONObject {
        // Set the dynamic data of the point element.
        val pointData = JSONObject()
        val currentInstructionIndex = mVgInstruction.getIndex()

        // Default.
        var zIndex = VMELayoutSpecification.VMEZIndexOrder.ROUTE_MANEUVRE_OVERLAY.value - currentInstructionIndex
        var scale = 7.5 * mRouteWidth

        // Next.
        if (currentInstructionIndex == pUpdateInstructionIndex) {
            zIndex = VMELayoutSpecification.VMEZIndexOrder.ROUTE_MANEUVRE_CURRENT_OVERLAY.value
            scale = 9 * mRouteWidth
        }

        pointData.put("zIndex", zIndex).put("scale", scale)

        return pointData
    }

    /// Load the texture to use the current selected colors after having disposed the previous ones.
    /// @param callback the code block called when the texture is loaded
    private fun loadTexture(callback: () -> Unit) {
        val imageResId = VMENavigationUtils.getMarkerResForManeuverType(mManeuverType)
        val alias: String = VMENavigationUtils.getMarkerAliasForManeuverType(mManeuverType)
        // Texture colors come from the dictionary given at construction, or from the last one
        // passed to updateColors.
        val sourceColor: Int? = mCurrentColorDictionary["foreground_current"]
        val fillColor: Int? = mCurrentColorDictionary["background_current"]
        val strokeColor: Int? = mCurrentColorDictionary["stroke_current"]

        // If the marker resource or any of the three colors is missing, getImage is not called,
        // and the callback (and so the updateColors completion block) does not run.
        if (imageResId != null && sourceColor != null && fillColor != null && strokeColor != null) {
            mResourceManager.getImage(
                imageResId,
                alias,
                strokeColor,
                fillColor,
                sourceColor
            ) { pTextureImage: Bitmap ->
                if (mPoint != null) {
                    // Transform in base64 URL type.
                    val imageUrl: String = mResourceManager.getBase64ImageFromBitmap(
                        pTextureImage,
                        imageResId.toString()
                    )

                    // Updated the point with the new texture.
                    val parameters = JSONObject()
                    parameters.put(
                        "url",
                        imageUrl
                    ) // NOTE: For size customization you can use "height" and "width" parameters of the image.
                    parameters.put("height", 1.0)
                    parameters.put("width", 1.0)

                    // The first successful load creates the point image and keeps its ID, and
                    // later loads update that same feature. If creation returns null, the next
                    // load tries to create it again. The colored cache for the alias is trimmed
                    // only after a successful create or update.
                    if (mPointImageID != null) {
                        vgPointManager.updatePointFeature(mPointImageID!!, parameters)
                        mResourceManager.optimizeImageColoredBase64Cache(alias)
                    } else {
                        val newImageID: UUID? = vgPointManager.createPointImage(mPoint!!.id, parameters)

                        if (newImageID != null) {
                            mPointImageID = newImageID
                            mResourceManager.optimizeImageColoredBase64Cache(alias)
                        }
                    }
                }
                // Runs even when the point was disposed before the image arrived.
                callback()
            }
        }
    }

    override fun setVisible(visible: Boolean) {}

    /// Remove the point corresponding to the maneuver position from the map.
    override fun dispose() {
        // Clearing mPoint makes repeated dispose calls remove the point only once.
        if (mPoint != null) {
            vgPointManager.removePoint(mPoint!!.id)
            mPoint = null
        }
    }

    override fun dispose(finished: Runnable?) {
        if (this.mPoint != null) {
            vgPointManager.removePoint(this.mPoint!!.id)
            this.mPoint = null
        }
        finished?.let {
            // finished is always posted to the main looper, so it runs later even when dispose is
            // called on the main thread.
            Handler(this.mContext.mainLooper).post(finished)
        }
    }

    /// Update the point decorator with the current instruction.
    /// @param pInstructionIndex The current VMNavigationInstruction instruction position index of the destination to update
    override fun update(pInstructionIndex: Int) {
        if (this.mPoint != null) {
            val pointData: JSONObject = getCurrentData(pInstructionIndex)
            // Any zIndex change triggers an update, but a scale change counts only above 1.0. With
            // route width 2, the jump from 15 to 18 qualifies.
            if (this.mPreviousZIndexManeuver != pointData.optInt("zIndex") || abs(this.mPreviousScale - pointData.optDouble(
                    "scale"
                )) > 1.0
            ) {
                // getCurrentData stores zIndex as Int and scale as Double, which these casts rely
                // on.
                this.mPreviousZIndexManeuver = pointData.get("zIndex") as Int
                this.mPreviousScale = pointData.get("scale") as Double
                vgPointManager.updatePoint(mPoint!!.id, pointData)
            }
        }
    }

    override fun updateColors(
        pColorsIndex: Int,
        pColorDictionary: HashMap<String, Int>,
        pCompletionBlock: () -> Unit
    ) {
        this.mCurrentColorDictionary = pColorDictionary
        this.loadTexture {
            pCompletionBlock()
        }
    }
}
