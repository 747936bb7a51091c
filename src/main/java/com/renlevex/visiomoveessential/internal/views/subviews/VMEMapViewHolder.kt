/*
 * Holds one optional VMEMapView reference. attach replaces any earlier reference and detach clears
 * it. containChildView checks only the map view's direct children for the given id, and returns
 * false when no map view is attached.
 */
package com.renlevex.visiomoveessential.internal.views.subviews

import com.renlevex.visiomoveessential.VMEMapView

/**
 * Utils used to help default views to be attached to the map view.
 */
internal class VMEMapViewHolder {

    private var mapView: VMEMapView? = null

    fun attach(mapView: VMEMapView) {
        this.mapView = mapView
    }

    fun detach() {
        this.mapView = null
    }

    fun isAttached(): Boolean = mapView != null

    fun getMapView(): VMEMapView? = mapView

    fun containChildView(viewId: Int): Boolean {

        this.mapView?.let {
            for (childIndex in 0 until it.childCount) {
                if (it.getChildAt(childIndex).id == viewId) {
                    return true
                }
            }
        }
        return false
    }
}
