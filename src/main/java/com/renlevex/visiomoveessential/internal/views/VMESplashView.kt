/*
 * Shows a loading splash whose status text follows state signals from the notification center.
 * Construction tints the progress spinner gray and registers the view as an observer. Each state
 * signal then maps one loading stage to its string resource and blanks the text for any other
 * state. The view never consumes keys, and it is added or given new layout params only while it is
 * hidden and detached.
 */
package com.renlevex.visiomoveessential.internal.views

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.renlevex.visiomoveessential.R
import com.renlevex.visiomoveessential.internal.core.VMENotificationCenter
import com.renlevex.visiomoveessential.internal.core.signals.VMEStateReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEStateSignal
import com.renlevex.visiomoveessential.internal.models.VMEState

internal class VMESplashView(notificationCenter: VMENotificationCenter, context: Context) :
    VMEViewInterface, VMEStateReceiver {
    private val mView =
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
            R.layout.vme_splash_view,
            null
        ) as LinearLayout
    /**
     * Assigned once from the inflated layout; every state signal rewrites its text.
     */
    private var mStatusText = mView.findViewById<TextView>(R.id.statusText)

    override val viewID: Int
        get() = R.id.splashView

    init {
        val progressBar =
            mView.findViewById<ProgressBar>(R.id.progressBar)
        // MULTIPLY with gray darkens the spinner drawable's own colours instead of replacing them.
        progressBar.indeterminateDrawable.setColorFilter(
            Color.GRAY,
            PorterDuff.Mode.MULTIPLY
        )
        notificationCenter.addObserver(this)
    }

    override fun removeViewHandler(removeAction: (View) -> Unit) {
        removeAction(mView)
    }

    override fun addViewHandler(addAction: (View) -> Unit) {
        // This guard keeps the inflated view from being attached to a second parent.
        if (!mView.isShown && mView.parent == null) {
            addAction(mView)
        }
    }

    override fun updateLayoutParams(layoutParams: RelativeLayout.LayoutParams) {
        // Layout params change only while the view is hidden and has no parent.
        if (!mView.isShown && mView.parent == null) {
            mView.layoutParams = layoutParams
        }
    }

    override fun onKeyHandler(v: View, keyCode: Int, event: KeyEvent): Boolean {
        return false // pass the event on
    }

    // VMEStateReceiver
    override fun receiveStateSignal(signal: VMEStateSignal) {
        // Five stages have their own text; any other VMEState sets the text to empty.
        when (signal.newState) {
            VMEState.UPDATE_BUNDLE -> mStatusText.setText(R.string.SplashView_UpdatingBundle)
            VMEState.LOAD_PARAMETERS -> mStatusText.setText(R.string.SplashView_LoadingParameters)
            VMEState.LOAD_MAP_DATA -> mStatusText.setText(R.string.SplashView_LoadingMap)
            VMEState.LOAD_POI_DATA -> mStatusText.setText(R.string.SplashView_LoadingPoiData)
            VMEState.SELECT_DATASET -> mStatusText.setText(R.string.SplashView_SelectingDataset)
            else -> mStatusText.text = ""
        }
    }
}
