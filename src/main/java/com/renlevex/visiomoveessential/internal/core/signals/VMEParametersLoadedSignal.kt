package com.renlevex.visiomoveessential.internal.core.signals

import com.renlevex.visiomoveessential.internal.models.VMEAppParams
import com.renlevex.visiomoveessential.internal.models.VMEVenueLayout

/**
 * Configuration data that have been loaded.
 *
 * @property mAppParams the [VMEAppParams] data.
 * @property mVenueLayout the [VMEVenueLayout] data.
 */
internal data class VMEParametersLoadedSignal(
    var mAppParams: VMEAppParams,
    var mVenueLayout: VMEVenueLayout
) : VMESignal() {
    /**
     * Flags loaded parameters as a state machine signal; equality follows the mutable app params
     * and venue layout.
     */
    override fun isStateMachineSignal() = true
}
