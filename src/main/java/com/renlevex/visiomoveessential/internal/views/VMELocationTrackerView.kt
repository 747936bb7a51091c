/*
 * Manages one image button that lets the user cycle through location tracking modes and shows the
 * mode the engine reports. The button starts disabled, and location data signals turn it on when a
 * location is present and off when it is not. A click does not change the stored index. It only
 * passes the next mode in the toggle list to the request callback, and the index moves when a
 * tracking mode state signal reports a mode that is in the list. Icons come from the resource
 * manager, tinted with theme colors and set through a callback, and a theme signal reloads the
 * icon and re-tints the background.
 */
package com.renlevex.visiomoveessential.internal.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import com.renlevex.visiomoveessential.R
import com.renlevex.visiomoveessential.enums.VMELocationTrackingMode
import com.renlevex.visiomoveessential.internal.core.VMENotificationCenter
import com.renlevex.visiomoveessential.internal.core.signals.VMELocationDataReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMELocationDataSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMELocationTrackingModeStateReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMELocationTrackingModeStateSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEThemeUpdatedReceiver
import com.renlevex.visiomoveessential.internal.features.resources.VMEResourceManager
import com.renlevex.visiomoveessential.internal.features.theme.VMEThemeLoader

/**
 * This class handles the location tracker button
 */
@Suppress("DEPRECATION")
internal class VMELocationTrackerView(
    private val context: Context,
    notificationCenter: VMENotificationCenter,
    private val themeLoader: VMEThemeLoader,
    private val resourceManager: VMEResourceManager,
    private val onLocationTrackingModeRequest: (VMELocationTrackingMode) -> Unit
) : VMEViewInterface, VMELocationDataReceiver, VMELocationTrackingModeStateReceiver,
    VMEThemeUpdatedReceiver {
    private val trackerButton: ImageButton

    /**
     * Reads the list at the stored index without a bounds check, unlike the getOrNull lookups used
     * for the icons.
     */
    private val currentTrackingMode: VMELocationTrackingMode
        get() = mToggleTrackingModes[mCurrentToggleTrackingModeIndex]

    private lateinit var mToggleTrackingModes: List<VMELocationTrackingMode>
    /**
     * Position in mToggleTrackingModes of the mode last confirmed by the engine. It is reset to 0
     * whenever the list is replaced.
     */
    private var mCurrentToggleTrackingModeIndex = 0

    init {
        // Gives the lateinit list a value before any code runs that could touch it. The default
        // cycle replaces it a few lines later.
        mToggleTrackingModes = ArrayList()
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        trackerButton = inflater.inflate(R.layout.vme_location_tracker_view, null, false) as ImageButton
        // The button stays disabled until a location signal carries a non-null location.
        enableTrackerButton(false)

        // Default cycle is NONE then FOLLOW, so each click alternates between the two.
        val trackingModes = arrayListOf<VMELocationTrackingMode>().apply {
            add(VMELocationTrackingMode.NONE)
            add(VMELocationTrackingMode.FOLLOW)
        }
        mToggleTrackingModes = trackingModes
        trackerButton.setOnClickListener {
            if (mToggleTrackingModes.isEmpty()) {
                return@setOnClickListener
            }

            // The next index wraps to the start. With [NONE, FOLLOW] and index 1, 1+1 < 2 is
            // false, so index 0 and NONE are requested. From index 0, FOLLOW is requested.
            val index = if (mCurrentToggleTrackingModeIndex + 1 < mToggleTrackingModes.size)
                mCurrentToggleTrackingModeIndex + 1
            else
                0
            val mode = mToggleTrackingModes[index]
            // The index is not stored here. It changes only when the engine answers through
            // receiveLocationTrackingModeStateSignal, so the button follows the engine's actual
            // state.
            onLocationTrackingModeRequest(mode)
        }

        // Registration comes after the button and list exist, because incoming signals read both.
        notificationCenter.addObserver(this)
    }


    // =======================================
    // Public functions : Getter / Setter ... for not reachable attributes
    // =======================================
    fun setLocationTrackingModes(
        locationTrackingModes: List<VMELocationTrackingMode>
    ) {
        // Resetting the index keeps it inside a shorter new list. The icon is not refreshed until
        // the next state signal, theme signal or enable. With an empty list, clicks do nothing.
        mCurrentToggleTrackingModeIndex = 0
        mToggleTrackingModes = locationTrackingModes
    }

    // ================================================
    // Private functions : Utils
    // ================================================
    private fun enableTrackerButton(enable: Boolean) {
        // isEnabled also acts as the enabled state that loadTheme and the signal handlers read
        // back.
        trackerButton.isEnabled = enable

        if (enable) {
            // 1. If enabled, display the location tracking button with the corresponding icon
            mToggleTrackingModes.getOrNull(mCurrentToggleTrackingModeIndex)?.let { updateTrackerButtonIcon(it) }
        } else {
            // 2. If disable, put the location tracking icon to disabled
            trackerButton.setImageDrawable(
                context.resources.getDrawable(
                    R.drawable.vme_icon_location_tracker_disabled
                )
            )
        }
    }

    /**
     * On a disabled button this loads the disabled icon tinted with the secondary text color.
     * Otherwise it loads the current mode's icon. In both cases it multiplies the button
     * background by colorPrimaryLight.
     */
    private fun loadTheme() {

        val updateAsyncCallback: VMEResourceCallback = { image: Bitmap ->
            trackerButton.setImageBitmap(image)
        }

        // 1. Load the location tracker button icons with correct colors:
        // 1.1. Disabled icon, or the current mode icon while the button is enabled
        if (!trackerButton.isEnabled) resourceManager.getImage(
            R.drawable.vme_icon_location_tracker_disabled,
            "vme_icon_location_tracker_disabled",
            themeLoader.textColorSecondary,
            themeLoader.textColorSecondary,
            themeLoader.textColorSecondary,
            updateAsyncCallback
        )
        else mToggleTrackingModes.getOrNull(mCurrentToggleTrackingModeIndex)?.let { updateTrackerButtonIcon(it) }

        // 2. Load the button's background color
        trackerButton.background.setColorFilter(
            themeLoader.colorPrimaryLight,
            PorterDuff.Mode.MULTIPLY
        )
    }

    private fun updateTrackerButtonIcon(mode: VMELocationTrackingMode) {
        // The callback sets the bitmap whenever the resource manager delivers the tinted image.
        val updateAsyncCallback: VMEResourceCallback = { image: Bitmap ->
            trackerButton.setImageBitmap(image)
        }
        // CUSTOM and FOLLOW icons use the accent color, and NONE uses the secondary text color.
        // Any other mode leaves the current icon unchanged.
        when (mode) {
            VMELocationTrackingMode.CUSTOM ->
                resourceManager.getImage(
                    R.drawable.vme_icon_location_tracker_enabled_custom,
                    "vme_icon_location_tracker_enabled_custom",
                    themeLoader.colorAccent,
                    themeLoader.colorAccent,
                    themeLoader.colorAccent,
                    updateAsyncCallback
                )
            VMELocationTrackingMode.FOLLOW ->
                resourceManager.getImage(
                    R.drawable.vme_icon_location_tracker_enabled_follow,
                    "vme_icon_location_tracker_enabled_follow",
                    themeLoader.colorAccent,
                    themeLoader.colorAccent,
                    themeLoader.colorAccent,
                    updateAsyncCallback
                )
            VMELocationTrackingMode.NONE ->
                resourceManager.getImage(
                    R.drawable.vme_icon_location_tracker_enabled,
                    "vme_icon_location_tracker_enabled",
                    themeLoader.textColorSecondary,
                    themeLoader.textColorSecondary,
                    themeLoader.textColorSecondary,
                    updateAsyncCallback
                )
            else -> {
            }
        }
    }

    // ================================================
    // Reception signal functions
    // ================================================
    override fun receiveLocationDataSignal(signal: VMELocationDataSignal) {
        // every time we receive a location data signal from the Engine, we verify that the location is valid
        // If not we disable the buttons.
        val validLocation = signal.mLocation != null
        // The button is enabled or disabled only when validity changes, so a stream of valid
        // locations does not reload the icon each time.
        if (trackerButton.isEnabled != validLocation) {
            enableTrackerButton(validLocation)
        }
    }

    override fun receiveLocationTrackingModeStateSignal(signal: VMELocationTrackingModeStateSignal) {
        // Retrieve current state of tracking mode from engine and update current tracking mode index
        // to match new received state within the list of toggled tracking modes
        // Refresh accordingly the display of the location tracker button
        if (mToggleTrackingModes.indexOf(signal.mLocationTrackingMode) != -1)
            // A reported mode that is not in the toggle list keeps the previous index. The next
            // click then continues from that old position.
            mCurrentToggleTrackingModeIndex =
                mToggleTrackingModes.indexOf(signal.mLocationTrackingMode)
        if (trackerButton.isEnabled)
            // The icon shows the reported mode even when it is outside the list. While disabled,
            // the disabled icon stays, and enabling later shows the icon for the stored index.
            updateTrackerButtonIcon(signal.mLocationTrackingMode)
    }

    override fun receiveThemeUpdatedSignal() {
        loadTheme()
    }

    /// ================================================
    /// VMEViewInterface implementation
    /// ================================================

    override val viewID: Int get() {
        // Identifier under which the host layout knows this button.
        return R.id.trackerButton
    }

    override fun updateLayoutParams(layoutParams: RelativeLayout.LayoutParams) {
        // Layout params are applied only while the button is not on screen.
        if (!trackerButton.isShown) {
            trackerButton.layoutParams = layoutParams
        }
    }

    override fun addViewHandler(addAction: (View) -> Unit) {
        // The button is handed to addAction only when it is neither shown nor already attached to
        // a parent, which avoids adding it twice.
        if (!trackerButton.isShown && trackerButton.parent == null) {
            addAction(trackerButton)
        }
    }

    override fun removeViewHandler(removeAction: (View) -> Unit) {
        // Removal is always delegated, whatever the current attachment state.
        removeAction(trackerButton)
    }

    override fun onKeyHandler(v: View, keyCode: Int, event: KeyEvent): Boolean {
        // Returning false leaves every key event to other handlers.
        return false
    }


    companion object {
        private const val TAG = "VisioMoveEssential"
    }
}
