/*
 * Reports a route setup view outcome with a nullable request and result, a receiver UUID and
 * optional navigation, and keeps the default isStateMachineSignal value of false.
 */
package com.renlevex.visiomoveessential.internal.core.signals

import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEngineNavigation
import com.renlevex.visiomoveessential.models.VMERouteRequest
import com.renlevex.visiomoveessential.models.VMERouteResult
import java.util.UUID

internal class VMERouteSetupViewFinishSignal(
    val mRouteRequest: VMERouteRequest?,
    val mRouteResult: VMERouteResult?,
    var mReceiverID: UUID,
    var mVgNavigation: Vg3DEngineNavigation?
) : VMESignal() { }
