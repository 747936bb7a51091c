package com.renlevex.visiomoveessential.internal.features.navigation.instruction

import android.content.Context
import android.os.Handler
import android.view.View

import com.renlevex.visiomoveessential.enums.VMEAnchorMode
import com.renlevex.visiomoveessential.enums.VMECameraMoveReason
import com.renlevex.visiomoveessential.enums.VMEViewMode
import com.renlevex.visiomoveessential.internal.core.VMENotificationCenter
import com.renlevex.visiomoveessential.internal.core.signals.VMEExploreRequestSignal
import com.renlevex.visiomoveessential.internal.features.overlay.VMEOverlayViewManager
import com.renlevex.visiomoveessential.internal.features.resources.VMEResourceManager
import com.renlevex.visiomoveessential.internal.models.VMEVenueLayout
import com.renlevex.visiomoveessential.internal.utils.VMELocale
import com.renlevex.visiomoveessential.internal.utils.VMENavigationUtils
import com.renlevex.visiomoveessential.internal.utils.VMEPositionUtils
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineManeuverType
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEngineNavigationInstruction
import com.renlevex.visiomoveessential.internal.views.subviews.VMEInstructionOverlayViewGroup
import com.renlevex.visiomoveessential.models.VMECameraUpdateBuilder
import com.renlevex.visiomoveessential.models.VMEPosition

/**
 * Internal class used to handle the display instruction which indicates the change of Floor in a path.
 */
internal class VMEChangeFloorLabelInstructionDecorator(
    private val mContext: Context,
    private val mResourceManager: VMEResourceManager,
    private val notificationCenter: VMENotificationCenter,
    colors: HashMap<String, Int>,
    private var mVgInstruction: Vg3DEngineNavigationInstruction,
    private var mVgNextInstruction: Vg3DEngineNavigationInstruction,
    private var mManeuverType: Vg3DEngineManeuverType,
    private var mPositionUtils: VMEPositionUtils,
    private var mOverlayViewManager: VMEOverlayViewManager,
    private var mVenueLayout: VMEVenueLayout
) : VMEInstructionDecorator() {

    /**
     * Shared by every instance, so changing it moves the markers of all labels created afterwards.
     */
    companion object {
        var sPathAltitude = 1.5 // the altitude given to markers put on paths
    }

    /**
     * Stays null unless the maneuver is GO_UP or GO_DOWN, and setVisible(true) then adds nothing.
     */
    var mPosition: VMEPosition? = null
    /**
     * Assigned only for GO_UP or GO_DOWN maneuvers; reading it before assignment throws.
     */
    private lateinit var mOverlayView: View
    private var mMainThreadDisposeCallback: Runnable? = null
    /**
     * The constructor's colors must hold "foreground", "background" and "stroke", or these lookups
     * throw.
     */
    private val mForegroundColor = colors["foreground"]!!
    private val mBackgroundColor = colors["background"]!!
    private val mStrokeColor = colors["stroke"]!!

    /**
     * Removes the overlay first, then hands any pending callback to the main looper.
     */
    override fun dispose() {
        super.dispose()
        setVisible(false)

        mMainThreadDisposeCallback?.let {
            mMainThreadDisposeCallback = null
            val mainHandler = Handler(mContext.mainLooper)
            mainHandler.post(it)
        }
    }

    init {
        createChangeFloorLabel()
    }

    private fun createChangeFloorLabel() {
        // Create title
        // We create a label with an icon
        if (mManeuverType == Vg3DEngineManeuverType.GO_UP || mManeuverType == Vg3DEngineManeuverType.GO_DOWN) {
            // We add a marker on the path where the user needs to go when he reaches it
            val pathPositions = mVgInstruction.getInstructionPositions()
            // Compute the position where the element needs to be placed
            val goDown = Vg3DEngineManeuverType.GO_DOWN == mManeuverType

            // Place the marker on the last position of the instruction, at the path altitude
            val referencePosition = pathPositions[pathPositions.size - 1]
            // Overrides the instruction's altitude so the marker sits at path height.
            referencePosition.mAltitude = sPathAltitude
            // Anchored on the current instruction's layer, where the floor change begins, while
            // the title names the next layer.
            mPosition = mPositionUtils.convertVgPosition(referencePosition, mVgInstruction.getLayerName())
            mOverlayView = VMEInstructionOverlayViewGroup(mContext)

            // get Layer Display Name
            val layerDisplayName = mVenueLayout.getDisplayNameByLayerName(mVgNextInstruction.getLayerName())
            // if layer display name available, we set it instead of layer name
            if (layerDisplayName != null) {
                (mOverlayView as VMEInstructionOverlayViewGroup).setTitleText(layerDisplayName)
            } else {
                (mOverlayView as VMEInstructionOverlayViewGroup).setTitleText(mVgNextInstruction.getLayerName())
            }

            // Animate the icon up if going up, down if going down
            (mOverlayView as VMEInstructionOverlayViewGroup).setAnimateUp(!goDown)
            // add click with a GO TO
            mOverlayView.setOnClickListener {
                handleTap()
            }
        }
    }

    /**
     * Asks the camera to show the destination floor in FLOOR view, posted asynchronously.
     */
    private fun handleTap() {
        val layerName = mVgNextInstruction.getLayerName()
        val cameraUpdate = VMECameraUpdateBuilder()
            .setTargets(listOf(layerName))
            .setViewMode(VMEViewMode.FLOOR)
            .build()
        val signal = VMEExploreRequestSignal(cameraUpdate, null, true, 0f, null, VMECameraMoveReason.ANIMATION)
        notificationCenter.postAsyncNotification(signal)
    }

    override fun update(index: Int) {
    }

    /**
     * Keys missing from colors fall back to the constructor colors.
     */
    override fun updateColors(index: Int, colors: HashMap<String, Int>, callback: () -> Unit) {
        VMENavigationUtils.getIconResForManeuverType(mManeuverType)?.let { iconResForManeuverType ->
            val iconResAliasForManeuverType = VMENavigationUtils.getIconAliasResForManeuverType(mManeuverType)

            val backgroundColor = colors["background"] ?: mBackgroundColor
            val strokeColor = colors["stroke"] ?: mStrokeColor
            val foregroundColor = colors["foreground"] ?: mForegroundColor

            mResourceManager.getImage(iconResForManeuverType, iconResAliasForManeuverType, backgroundColor, strokeColor, foregroundColor) { iconImage ->
                // Set the maneuver icon
                (mOverlayView as VMEInstructionOverlayViewGroup).setIconResource(iconImage)
            }
            (mOverlayView as VMEInstructionOverlayViewGroup).updateBackgroundAndTextColor(
                colors["background"] ?: mBackgroundColor,
                colors["foreground"] ?: mForegroundColor
            )

            // Set elevation
            mOverlayView.setElevation(3f)
        }
        // Always invoked, even when the maneuver has no icon, and without waiting for getImage's
        // closure.
        callback()
    }

    /**
     * The identifier must be the same for add and remove; the index keeps labels of different
     * instructions apart.
     */
    override fun setVisible(visible: Boolean) {
        // We create an identifier based on the instruction number (any other string should work, here)
        val instructionIdentifier = "VMEChangeFloorLabelInstructionDecorator-" + (mVgInstruction.getIndex())

        if (visible) {
            // Check if the layout is rtl and display overlay accordingly
            if (VMELocale.isLayoutRtl()) {
                mPosition?.let { position ->
                    mOverlayViewManager.addOverlayView(instructionIdentifier, mOverlayView, position, VMEAnchorMode.CENTER_RIGHT)
                }
            } else {
                mPosition?.let { position ->
                    mOverlayViewManager.addOverlayView(instructionIdentifier, mOverlayView, position, VMEAnchorMode.CENTER_LEFT)
                }
            }
        } else {
            // Delete position with matching identifier, if any
            mOverlayViewManager.removeOverlayView(instructionIdentifier)
        }
    }

    override fun dispose(callback: Runnable?) {
        // Stored so that dispose() posts it to the main looper.
        mMainThreadDisposeCallback = callback
        this.dispose()
        mMainThreadDisposeCallback?.let {
            val mainHandler = Handler(mContext.mainLooper)
            mainHandler.post(it)
        }
    }
}
