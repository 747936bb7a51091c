/*
 * Shows a compass button whose icon rotates to follow the map camera's bearing or incoming compass
 * readings, and whose tap toggles the compass through the data source. The constructor inflates
 * the button and registers it with the notification center, the camera manager and the compass
 * data source, so their callbacks drive every later update. mIsCompassEnabled is the shared state:
 * the data source sets it through compassStateChanged, and setCompassImage reads it to choose
 * accent or disabled colors. A theme update tints the background and then redraws the icon.
 */
package com.renlevex.visiomoveessential.internal.views

import android.content.Context
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Matrix
import android.graphics.PorterDuff
import android.os.Build
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import com.renlevex.visiomoveessential.R
import com.renlevex.visiomoveessential.internal.core.VMENotificationCenter
import com.renlevex.visiomoveessential.internal.core.signals.VMEThemeUpdatedReceiver
import com.renlevex.visiomoveessential.internal.features.camera.VMECameraManager
import com.renlevex.visiomoveessential.internal.features.compass.VMECompassDataSource
import com.renlevex.visiomoveessential.internal.features.compass.VMECompassListenerInternal
import com.renlevex.visiomoveessential.internal.features.resources.VMEResourceManager
import com.renlevex.visiomoveessential.internal.features.theme.VMEThemeLoader
import com.renlevex.visiomoveessential.internal.models.VMECompassData
import com.renlevex.visiomoveessential.listeners.VMECameraListener
import com.renlevex.visiomoveessential.listeners.VMECompassListener

internal class VMECompassView(
    context: Context,
    notificationCenter: VMENotificationCenter,
    private val resourceManager: VMEResourceManager,
    private val themeLoader: VMEThemeLoader,
    private val cameraManager: VMECameraManager,
    private val compassDataSource: VMECompassDataSource
) : VMEViewInterface, VMEThemeUpdatedReceiver, VMECameraListener,
    VMECompassListenerInternal, VMECompassListener {

    private var mIsCompassEnabled: Boolean = false
    private val mView: ImageButton

    override val viewID: Int
        get() = R.id.compassButton

    init {
        val layoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        mView = layoutInflater.inflate(
            R.layout.vme_compass_view, null, false
        ) as ImageButton

        // Asks for the opposite of the current state. The flag itself only changes when the data
        // source calls compassStateChanged back.
        mView.setOnClickListener { compassDataSource.activateCompass(!mIsCompassEnabled) }
        notificationCenter.addObserver(this)
        cameraManager.addCameraListener(this)
        compassDataSource.addCompassListenerInternal(this)
        compassDataSource.addCompassListener(this)
    }

    private fun loadTheme() {
        // BlendModeColorFilter needs API 29 (Q), so older devices use the deprecated PorterDuff
        // call instead. Both multiply the light primary color into the background, and a view
        // without a background is left untinted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mView.background?.let {
                it.colorFilter = BlendModeColorFilter(
                    themeLoader.getColorPrimaryLight(),
                    BlendMode.MULTIPLY
                )
            }
        } else {
            @Suppress("Deprecation")
            mView.background?.setColorFilter(
                themeLoader.getColorPrimaryLight(),
                PorterDuff.Mode.MULTIPLY
            )
        }
        // The icon is reloaded too, because its colors also come from the theme.
        setCompassImage()
    }

    private fun setCompassImage() {
        // When enabled, all three color slots get the accent color; when disabled, they all get
        // the disabled-button color.
        if (mIsCompassEnabled) {
            resourceManager.getImage(
                R.drawable.vme_icon_compass,
                "R.drawable.vme_icon_compass",
                themeLoader.getColorAccent(),
                themeLoader.getColorAccent(),
                themeLoader.getColorAccent()
            ) { bitmap ->
                mView.setImageBitmap(bitmap)
            }
        } else {
            resourceManager.getImage(
                R.drawable.vme_icon_compass,
                "R.drawable.vme_icon_compass",
                themeLoader.getButtonColorDisabled(),
                themeLoader.getButtonColorDisabled(),
                themeLoader.getButtonColorDisabled()
            ) { bitmap ->
                mView.setImageBitmap(bitmap)
            }
        }
    }

    private fun updateCompassView(angle: Float) {
        // A new matrix is built on each call, so rotations replace each other instead of
        // accumulating.
        val matrix = Matrix()
        // Rotates by the negated angle around the drawable's center. For example, with a 48×48
        // drawable and an angle of 90, the icon turns -90 degrees around (24, 24).
        matrix.postRotate(
            -angle,
            mView.drawable.intrinsicWidth * 0.5f,
            mView.drawable.intrinsicHeight * 0.5f
        )
        mView.imageMatrix = matrix
    }

    override fun addViewHandler(addAction: (view: View) -> Unit) {
        // The view is added only while it has no parent, because Android refuses to add a view
        // that is already attached elsewhere.
        if (!mView.isShown && mView.parent == null) {
            addAction(mView)
        }
    }

    override fun compassStateChanged(mIsCompassEnabled: Boolean) {
        // The flag is stored before the redraw so setCompassImage picks the colors for the new
        // state.
        this.mIsCompassEnabled = mIsCompassEnabled
        setCompassImage()
    }

    override fun mapCameraDidMove() {
        // Camera moves that report no bearing leave the icon's rotation unchanged.
        if (cameraManager.cameraContext?.bearing != null) {
            updateCompassView(cameraManager.cameraContext!!.bearing!!.toFloat())
        }
    }

    override fun onCompassDataChanged(compassData: VMECompassData) {
        updateCompassView(compassData.direction.toFloat())
    }

    /**
     * Returns false, so this view never consumes key events.
     */
    override fun onKeyHandler(v: View, keyCode: Int, event: KeyEvent): Boolean = false

    override fun receiveThemeUpdatedSignal() {
        loadTheme()
    }

    override fun removeViewHandler(removeAction: (view: View) -> Unit) {
        removeAction(mView)
    }

    override fun updateLayoutParams(layoutParams: RelativeLayout.LayoutParams) {
        mView.layoutParams = layoutParams
    }

    companion object {
        private const val TAG = "VisioMoveEssential"
    }
}
