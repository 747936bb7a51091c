package com.renlevex.visiomoveessential.internal.core.signals

import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEngineNavigation
import com.renlevex.visiomoveessential.models.VMERouteRequest

/**
 * A signal used to request displaying a navigation object on the map.
 */
internal data class VMENavigationDisplayRequestSignal(
    val mVgNavigation: Vg3DEngineNavigation,
    val mInstructionIndex: Int,
    val mRouteRequest: VMERouteRequest
) : VMESignal()
