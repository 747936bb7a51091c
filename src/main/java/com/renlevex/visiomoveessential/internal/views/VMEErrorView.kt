/*
 * Shows an error banner: a layout with one text view that displays the message of each error
 * signal from the notification center and is recolored on theme updates. The field initializers
 * inflate the layout before init registers the observer, so both views exist before any signal can
 * arrive.
 */
package com.renlevex.visiomoveessential.internal.views

import android.content.Context
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.renlevex.visiomoveessential.R
import com.renlevex.visiomoveessential.internal.core.VMENotificationCenter
import com.renlevex.visiomoveessential.internal.core.signals.VMEErrorReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEErrorSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEThemeUpdatedReceiver
import com.renlevex.visiomoveessential.internal.features.theme.VMEThemeLoader

internal class VMEErrorView (
    notificationCenter: VMENotificationCenter,
    context: Context,
    private val themeLoader: VMEThemeLoader
) : VMEViewInterface, VMEErrorReceiver, VMEThemeUpdatedReceiver {
    /**
     * The layout is inflated without a parent, so layout parameters from the XML root are not
     * applied until updateLayoutParams sets them.
     */
    private var mLayout: LinearLayout = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.vme_error_view, null) as LinearLayout
    private var mErrorTextView: TextView = mLayout.findViewById(R.id.errorText)

    override val viewID: Int
        get() = R.id.errorView

    init {
        notificationCenter.addObserver(this)
    }

    private fun loadTheme() {
        mLayout.setBackgroundColor(themeLoader.getColorPrimaryLight())
        mErrorTextView.setTextColor(themeLoader.getTextColorPrimary())
    }

    override fun addViewHandler(addAction: (view: View) -> Unit) {
        if (!mLayout.isShown && mLayout.parent == null){
            addAction(mLayout)
        }
    }

    override fun onKeyHandler(v: View, keyCode: Int, event: KeyEvent): Boolean = false

    override fun receiveErrorSignal(signal: VMEErrorSignal) {
        // Each signal replaces the previous message; messages are not queued.
        mErrorTextView.text = signal.mMessage
    }

    override fun receiveThemeUpdatedSignal() {
        loadTheme()
    }

    override fun removeViewHandler(removeAction: (view: View) -> Unit) {
        removeAction(mLayout)
    }

    override fun updateLayoutParams(layoutParams: RelativeLayout.LayoutParams) {
        // Parameters change only while the layout is unattached. Once it has a parent, later calls
        // are ignored.
        if (!mLayout.isShown && mLayout.parent == null){
            mLayout.layoutParams = layoutParams
        }
    }
}
