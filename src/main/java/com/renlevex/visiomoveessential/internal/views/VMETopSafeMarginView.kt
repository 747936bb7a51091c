/*
 * A plain strip whose only behaviour is to take the theme's light primary colour as its background
 * when a theme-updated signal arrives. It registers as an observer on construction, adds itself
 * only while hidden and detached, and passes every key event on.
 */
package com.renlevex.visiomoveessential.internal.views

import android.content.Context
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import com.renlevex.visiomoveessential.R
import com.renlevex.visiomoveessential.internal.core.VMENotificationCenter
import com.renlevex.visiomoveessential.internal.core.signals.VMEThemeUpdatedReceiver
import com.renlevex.visiomoveessential.internal.features.theme.VMEThemeLoader

internal class VMETopSafeMarginView(
    notificationCenter: VMENotificationCenter,
    context: Context,
    private val themeLoader: VMEThemeLoader
) : VMEViewInterface, VMEThemeUpdatedReceiver {
    private val mView =
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
            R.layout.vme_top_safe_margin_view,
            null
        )

    override val viewID: Int
        get() = R.id.topSafeMargin

    init {
        notificationCenter.addObserver(this)
    }

    override fun removeViewHandler(removeAction: (View) -> Unit) {
        removeAction(mView)
    }

    override fun addViewHandler(addAction: (View) -> Unit) {
        // This guard keeps the inflated view from being attached twice.
        if (!mView.isShown && mView.parent == null) {
            addAction(mView)
        }
    }

    override fun updateLayoutParams(layoutParams: RelativeLayout.LayoutParams) {
        if (!mView.isShown && mView.parent == null) {
            mView.layoutParams = layoutParams
        }
    }

    override fun onKeyHandler(v: View, keyCode: Int, event: KeyEvent): Boolean {
        return false // pass the event on
    }

    // Theme
    override fun receiveThemeUpdatedSignal() {
        loadTheme()
    }

    private fun loadTheme() {
        // Until the first theme-updated signal, the background is whatever the inflated layout
        // defines.
        mView.setBackgroundColor(themeLoader.colorPrimaryLight)
    }
}
