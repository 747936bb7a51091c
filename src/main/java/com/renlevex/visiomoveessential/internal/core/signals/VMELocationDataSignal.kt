package com.renlevex.visiomoveessential.internal.core.signals

import com.renlevex.visiomoveessential.models.VMELocation

/**
 * A signal used to propagate location data.
 */
internal class VMELocationDataSignal(var mLocation: VMELocation?) : VMESignal()
