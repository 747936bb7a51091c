package com.renlevex.visiomoveessential.internal.core.signals

import com.renlevex.visiomoveessential.callbacks.VMEComputeRouteCallback
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEngineNavigation
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEngineRoute
import com.renlevex.visiomoveessential.models.VMERouteRequest
import com.renlevex.visiomoveessential.models.VMERouteResult
import java.util.UUID

/**
 * Defines the VMESignal sent when the route is computed.
 *
 */
internal class VMEComputeRouteFinishSignal(
    val mReceiverID: UUID,
    val mOriginalRouteRequest: VMERouteRequest,
    val mCorrectedRouteRequest: VMERouteRequest?,
    val mRouteResult: VMERouteResult? = null,
    val mVgRoute: Vg3DEngineRoute? = null,
    val mVgNavigation: Vg3DEngineNavigation? = null,
    // Configuration using callback
    val mCallback: VMEComputeRouteCallback? = null,
    // Configuration using error as result
    val mError: String? = null,
) : VMESignal()
