package com.renlevex.visiomoveessential.internal.features.overlay

import android.view.View

import com.renlevex.visiomoveessential.enums.VMEAnchorMode
import com.renlevex.visiomoveessential.models.VMEPosition

/**
 * VMEOverlayViewInterface is an interface for adding, positioning and removing overlay views on the map.
 */
interface VMEOverlayViewInterface {
    /**
     * Adds an overlay view at a position.
     */
    fun addOverlayView(overlayId: String, view: View, position: VMEPosition): Boolean

    /**
     * Adds an overlay view at a position, with a defined anchor mode.
     */
    fun addOverlayView(overlayId: String, view: View, position: VMEPosition, anchorMode: VMEAnchorMode): Boolean

    /**
     * Adds an overlay view on an anchor.
     */
    fun addOverlayView(overlayId: String, view: View, anchorId: String): Boolean

    /**
     * Adds an overlay view on an anchor, with a defined anchor mode.
     */
    fun addOverlayView(overlayId: String, view: View, anchorId: String, anchorMode: VMEAnchorMode): Boolean

    /**
     * Removes an overlay view.
     */
    fun removeOverlayView(overlayId: String): Boolean

    /**
     * Moves an overlay view to a position.
     */
    fun setOverlayAnchor(overlayId: String, position: VMEPosition): Boolean

    /**
     * Moves an overlay view to an anchor.
     */
    fun setOverlayAnchor(overlayId: String, anchorId: String): Boolean
}
