package com.renlevex.visiomoveessential.internal.views.utils

/**
 * VMELocatePoiStyler
 *
 * Used to customize the display of LocatePoi information (image, title, description) in the search
 * results view.<br>
 *
 * As an example, see [.styleView].
 */
interface VMELocatePoiStyler {

    /**
     * This function is called by VisioMove Essential SDK when it needs to display information about a POI.
     *
     * @param view to be customized
     * @param data Object to display one POI to the user
     */
    fun styleView(view: android.view.View, data: Any)
}
