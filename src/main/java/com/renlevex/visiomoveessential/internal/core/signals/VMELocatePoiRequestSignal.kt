package com.renlevex.visiomoveessential.internal.core.signals

import com.renlevex.visiomoveessential.internal.views.utils.VMELocatePoiStyler
import java.util.UUID

/**
 * A signal to ask for locating a POI.
 *
 * @property mReceiverID the identifier of the receiver of the request.
 * @property mTitle the POI title.
 * @property mStyler the styler used to compute styles of POI to locate.
 */
internal data class VMELocatePoiRequestSignal(
    var mReceiverID: UUID?, var mTitle: String?, var mStyler: VMELocatePoiStyler?
) : VMESignal() {
    /**
     * Flags this request as a state machine signal; data class equality follows the mutable
     * receiver, title and styler.
     */
    override fun isStateMachineSignal() = true
}
