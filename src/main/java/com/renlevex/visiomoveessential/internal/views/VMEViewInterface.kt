/*
 * Contract each panel view follows: hand its root view to the caller's add and remove actions,
 * accept layout params, handle key events, and expose its view id.
 */
package com.renlevex.visiomoveessential.internal.views

import android.view.KeyEvent
import android.view.View
import android.widget.RelativeLayout

internal interface VMEViewInterface {
    fun removeViewHandler(removeAction: (View) -> Unit)
    fun addViewHandler(addAction: (View) -> Unit)
    fun updateLayoutParams(layoutParams: RelativeLayout.LayoutParams)
    fun onKeyHandler(v: View, keyCode: Int, event: KeyEvent): Boolean

    val viewID: Int
}
