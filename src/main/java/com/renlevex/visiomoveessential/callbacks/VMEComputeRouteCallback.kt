package com.renlevex.visiomoveessential.callbacks

import com.renlevex.visiomoveessential.models.VMERouteRequest
import com.renlevex.visiomoveessential.models.VMERouteResult

/** Receive the events related to route computation. */
interface VMEComputeRouteCallback {

  /**
   * Called when the route computation is finished.
   */
  fun computeRouteDidFinish(
    request: VMERouteRequest,
    result: VMERouteResult
  ): Boolean

  /**
   * Called if an error occurs during the route computation.
   *
   * @param errorMessage The error message.
   */
  fun computeRouteDidFail(request: VMERouteRequest, errorMessage: String?)
}
