package com.renlevex.visiomoveessential.internal.features.location

import android.location.Location

import com.renlevex.visiomoveessential.models.VMELocation
import com.renlevex.visiomoveessential.models.VMEPosition

/**
 * The bridge returns null from both create methods and drops updates until it is ready. A null
 * Android location also yields null.
 */
internal interface VMELocationInterface {
    /**
     * Create a location from an Android location
     *
     * @param location The location to create from
     * @return The location retrieve from the location manager
     */
    fun createLocationFromLocation(location: Location?): VMELocation?

    /**
     * Create a position from an Android location
     *
     * @param location The location to create from
     * @return The position retrieve from the location manager
     */
    fun createPositionFromLocation(location: Location?): VMEPosition?

    /**
     * Update the user location.
     *
     * @param location The new location
     */
    fun updateLocation(location: VMELocation?)
}
