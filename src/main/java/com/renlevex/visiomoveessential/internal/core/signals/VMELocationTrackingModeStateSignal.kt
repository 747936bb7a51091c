package com.renlevex.visiomoveessential.internal.core.signals

import com.renlevex.visiomoveessential.enums.VMELocationTrackingMode

/**
 * A signal used to propagate current [VMELocationTrackingMode] state.
 */
internal class VMELocationTrackingModeStateSignal(val mLocationTrackingMode: VMELocationTrackingMode) :
    VMESignal()
