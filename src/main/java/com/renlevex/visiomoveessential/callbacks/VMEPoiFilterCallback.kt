package com.renlevex.visiomoveessential.callbacks

import com.renlevex.visiomoveessential.models.VMEPoiFilter
import com.renlevex.visiomoveessential.models.VMERouteResult

/** Get notified with the result of a POI filter. */
interface VMEPoiFilterCallback {
  /**
   * Called when the filter has now been applied.
   *
   * @param filter The filter's request.
   * @param filteredPOIs The filter's results.
   */
  fun poiFilterDidFinish(
    filter: VMEPoiFilter,
    filteredPOIs: MutableList<VMERouteResult>
  )
}
