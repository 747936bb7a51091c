package com.renlevex.visiomoveessential.internal.models

import com.renlevex.visiomoveessential.models.VMECameraHeading

/** Type of heading setter to indicate that the [VMECamera] should head towards a poi.
 * @property poiID The ID of the poi to heading on. */
internal data class VMECameraHeadingPOI(val poiID: String) : VMECameraHeading() {
    /**
     * Equal only to another POI heading with an identical poi ID.
     */
    override fun equals(other: Any?) = if (other is VMECameraHeadingPOI) poiID.contentEquals(other.poiID) else false
}
