package com.renlevex.visiomoveessential.internal.core.signals

import com.renlevex.visiomoveessential.models.VMEPosition

/**
 * The user has performed a drag on the map.
 *
 * @property mPosition the position of the drag on the map.
 */
internal class VMEMapDragGestureSignal(var mPosition: VMEPosition?) : VMESignal()
