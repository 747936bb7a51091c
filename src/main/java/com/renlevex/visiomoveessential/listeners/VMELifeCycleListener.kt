package com.renlevex.visiomoveessential.listeners

import com.renlevex.visiomoveessential.models.VMERouteResult
import com.renlevex.visiomoveessential.models.VMEVenueInfo
import org.json.JSONObject

/**
 * A class that implements VMELifeCycleListener can be notified
 * of the VMEMapFragment lifecycle execution.
 */
abstract class VMELifeCycleListener {
    /**
     * Notifies the listener that the VMEMapFragment is being interacted by user
     * and allows the listener to cancel the current navigation when a route is being displayed.
     */
    open fun mapDidGainFocus() {}

    /**
     * Notifies the listener that a real navigation has been started.
     */
    open fun mapDidDisplayRouteSetup() {}

    /**
     * Notifies the listener that a route has been displayed on the map.
     *
     * @param result VMERouteResult that contains result data such as the computed route, its length and duration,
     *                      the departure and destination.
     */
    open fun mapDidDisplayRoute(result: VMERouteResult?) {}

    /**
     * Notifies the listener that a POI info has been displayed on the map.
     *
     * @param poiId The identifier of the clicked POI
     */
    open fun mapDidDisplayPoiInfo(poiId: String?) {}

    /**
     * Notifies the listener that the view of the map is displayed.
     */
    open fun mapDidDisplaySearch() {}

    /**
     * Notifies the listener that the view of the map has been initialized.
     */
    open fun mapViewDidLoad() {}

    /**
     * Notifies the listener that map data have been loaded.
     *
     * @param venueData JSONObject containing loaded venue data.
     */
    open fun mapDataDidLoad(venueData: JSONObject) {}

    /**
     * Notifies the listener that map data have been loaded.
     *
     * @param venueInfo VMEVenueInfo describing the loaded venue.
     */
    open fun mapDataDidLoad(venueInfo: VMEVenueInfo) {}
}
