package com.renlevex.visiomoveessential.internal.core.signals

import java.util.UUID

/**
 * Defines the VMESignal sent when the poi is located.
 *
 */
internal data class VMELocatePoiFinishSignal(
    val mReceiverID: UUID?,
    val mPoiID: String?,
) : VMESignal()
