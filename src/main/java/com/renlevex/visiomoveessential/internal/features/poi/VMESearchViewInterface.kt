/*
 * Declares how a search view is shown with a title and an optional, nullable callback.
 */
package com.renlevex.visiomoveessential.internal.features.poi

import com.renlevex.visiomoveessential.callbacks.VMESearchViewCallback

internal interface VMESearchViewInterface {
    //
    // Public methods
    //
    fun showSearchViewWithTitle(
        title: String,
        callback: VMESearchViewCallback?
    )
}
