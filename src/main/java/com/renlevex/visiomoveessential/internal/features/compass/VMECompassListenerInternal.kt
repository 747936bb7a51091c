package com.renlevex.visiomoveessential.internal.features.compass

import com.renlevex.visiomoveessential.internal.models.VMECompassData

/**
 * Interface definition for a callback to be invoked upon a compass event.
 */
internal interface VMECompassListenerInternal {
    /**
     * Called when a compass data has changed
     */
    fun onCompassDataChanged(compassData: VMECompassData)

}
