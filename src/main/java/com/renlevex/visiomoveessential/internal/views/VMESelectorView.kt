package com.renlevex.visiomoveessential.internal.views

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.renlevex.visiomoveessential.R
import com.renlevex.visiomoveessential.enums.VMECameraMoveReason
import com.renlevex.visiomoveessential.enums.VMELocationTrackingMode
import com.renlevex.visiomoveessential.enums.VMEViewMode
import com.renlevex.visiomoveessential.internal.core.VMENotificationCenter
import com.renlevex.visiomoveessential.internal.core.signals.VMEExploreReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEExploreRequestSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEExploreSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEParametersLoadedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEParametersLoadedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEThemeUpdatedReceiver
import com.renlevex.visiomoveessential.internal.features.resources.VMEResourceManager
import com.renlevex.visiomoveessential.internal.features.theme.VMEThemeLoader
import com.renlevex.visiomoveessential.internal.models.VMEFloor
import com.renlevex.visiomoveessential.internal.models.VMEVenueLayout
import com.renlevex.visiomoveessential.internal.views.subviews.VMEMapViewHolder
import com.renlevex.visiomoveessential.models.VMESceneContext
import com.renlevex.visiomoveessential.models.VMESceneUpdate

/**
 * Building and floor selector: shows the focused building's name and its floors, lowest level
 * first, with the focused floor marked. Picking a floor hands NONE to the location tracking
 * callback, so the camera stops following the user, then asks the map to explore that floor.
 * Outside any building it shows the venue's name and no floor.
 */
@Suppress("UNUSED_PARAMETER")
internal class VMESelectorView(
    private val context: Context,
    private val notificationCenter: VMENotificationCenter,
    resourceManager: VMEResourceManager,
    private val themeLoader: VMEThemeLoader,
    mapViewHolder: VMEMapViewHolder,
    private val onLocationTrackingModeRequest: (VMELocationTrackingMode) -> Unit
) : VMEViewInterface, VMEParametersLoadedReceiver, VMEExploreReceiver, VMEThemeUpdatedReceiver {

    private val mView: LinearLayout
    private val mBuildingName: TextView
    private val mFloorList: LinearLayout

    private var mVenueLayout: VMEVenueLayout? = null

    /**
     * The scene of the last explore signal; outside until one arrives.
     */
    private var mScene: VMESceneContext = VMESceneContext()

    override val viewID: Int
        get() = R.id.selectorView

    init {
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        mView = inflater.inflate(R.layout.vme_selector_view, null, false) as LinearLayout
        mBuildingName = mView.findViewById(R.id.selectorBuildingName)
        mFloorList = mView.findViewById(R.id.selectorFloorList)
        // Registration comes last so that incoming signals find the views already set up.
        notificationCenter.addObserver(this)
    }

    /**
     * Rebuilds the building name and the floor entries from the venue layout and the current
     * scene, in the current theme colours.
     */
    private fun refresh() {
        mView.setBackgroundColor(themeLoader.colorPrimaryLight)
        mBuildingName.setTextColor(themeLoader.textColorSecondary)
        mFloorList.removeAllViews()

        val venueLayout = mVenueLayout ?: return
        val building = venueLayout.getBuildingById(mScene.buildingID)
        if (building == null) {
            mBuildingName.text = venueLayout.name
            return
        }
        mBuildingName.text = building.name
        building.floors.values.sortedBy { it.levelIndex }.forEach { floor ->
            mFloorList.addView(createFloorEntry(floor, floor.id == mScene.floorID))
        }
    }

    private fun createFloorEntry(floor: VMEFloor, focused: Boolean): TextView {
        val padding = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 8f, context.resources.displayMetrics
        ).toInt()
        return TextView(context).apply {
            text = floor.shortName.ifEmpty { floor.name }
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
            isSelected = focused
            if (focused) {
                setBackgroundColor(themeLoader.colorAccent)
                setTextColor(themeLoader.colorAccentInverse)
            } else {
                setBackgroundColor(Color.TRANSPARENT)
                setTextColor(themeLoader.textColorPrimary)
            }
            setOnClickListener { pickFloor(floor) }
        }
    }

    private fun pickFloor(floor: VMEFloor) {
        onLocationTrackingModeRequest(VMELocationTrackingMode.NONE)
        notificationCenter.postAsyncNotification(
            VMEExploreRequestSignal(
                null,
                VMESceneUpdate.newViewModeFloorID(VMEViewMode.FLOOR, floor.id),
                true,
                0.0f,
                null,
                VMECameraMoveReason.ANIMATION
            )
        )
    }

    // ================================================
    // Reception signal functions
    // ================================================
    override fun receiveParametersLoadedSignal(signal: VMEParametersLoadedSignal) {
        mVenueLayout = signal.mVenueLayout
        refresh()
    }

    override fun receiveExploreSignal(signal: VMEExploreSignal) {
        mScene = signal.mScene
        refresh()
    }

    override fun receiveThemeUpdatedSignal() {
        refresh()
    }

    /// ================================================
    /// VMEViewInterface implementation
    /// ================================================

    override fun updateLayoutParams(layoutParams: RelativeLayout.LayoutParams) {
        // Layout params are only replaced while the selector is not shown.
        if (!mView.isShown) {
            mView.layoutParams = layoutParams
        }
    }

    override fun addViewHandler(addAction: (View) -> Unit) {
        // Added only when not visible and without a parent, so it is never attached twice.
        if (!mView.isShown && mView.parent == null) {
            addAction(mView)
        }
    }

    override fun removeViewHandler(removeAction: (View) -> Unit) {
        removeAction(mView)
    }

    override fun onKeyHandler(v: View, keyCode: Int, event: KeyEvent): Boolean = false
}
