package com.renlevex.visiomoveessential.internal.features.route

import com.renlevex.visiomoveessential.callbacks.VMEComputeRouteCallback
import com.renlevex.visiomoveessential.internal.core.signals.VMERouteRequestSignal
import com.renlevex.visiomoveessential.models.VMERouteRequest

/**
 * Interface for VMEComputeRouteInternal manager
 */
internal interface VMEComputeRouteInterface {

    /**
     * Current route to display when map will be ready
     */
    val futureRouteToDisplay: VMERouteRequestSignal?

    /**
     * Set of the modalities available
     */
    val modalities: List<String>

    /**
     * Set of the attributes available
     */
    val attributes: List<String>

    /**
     * Used to start an asynchronous compute route
     * @param routeRequest Request for the compute route
     * @param callback Callback used to indicate if the routeRequest has completed or not
     */
    fun computeRoute(routeRequest: VMERouteRequest, callback: VMEComputeRouteCallback)

    /**
     * Reset the futureRouteToDisplay
     */
    fun resetFutureRouteToDisplay()

    /**
     * Used to set excluded attributes
     * @param attributes List of attributes to exclude
     */
    fun setExcludedAttributes(attributes: List<String>)

    /**
     * Used to set excluded modalities
     * @param modalities List of modalities to exclude
     */
    fun setExcludedModalities(modalities: List<String>)

    /**
     * Set the route to display when map will be ready
     */
    fun setFutureRouteToDisplay(futureRoute: VMERouteRequestSignal)

}
