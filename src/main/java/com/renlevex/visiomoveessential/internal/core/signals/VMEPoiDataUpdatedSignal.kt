/*
 * Carries a read-only list of VMEPoi values and keeps the default of not being a state-machine
 * signal.
 */
package com.renlevex.visiomoveessential.internal.core.signals

import com.renlevex.visiomoveessential.models.VMEPoi

internal class VMEPoiDataUpdatedSignal(val pois:List<VMEPoi>) : VMESignal()
