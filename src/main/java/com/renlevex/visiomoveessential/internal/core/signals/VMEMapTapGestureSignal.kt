package com.renlevex.visiomoveessential.internal.core.signals

import com.renlevex.visiomoveessential.models.VMEPosition

/**
 * The user has performed a tap on the map.
 *
 * @property mPosition the position where the tap occurs on the map.
 */
internal data class VMEMapTapGestureSignal(val mPosition: VMEPosition?) : VMESignal()
