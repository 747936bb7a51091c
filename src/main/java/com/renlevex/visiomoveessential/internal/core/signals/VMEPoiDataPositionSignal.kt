package com.renlevex.visiomoveessential.internal.core.signals

import com.renlevex.visiomoveessential.models.VMEPoi
import com.renlevex.visiomoveessential.models.VMEPosition

/**
 * A signal containing a [VMEPoi] and a [VMEPosition].
 *
 * @property mPoi the [VMEPoi].
 * @property mPosition the [VMEPosition].
 */
internal class VMEPoiDataPositionSignal(
    var mPoi: VMEPoi,
    var mPosition: VMEPosition
) : VMESignal()
