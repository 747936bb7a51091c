/*
 * Hands a VMEPositionUtils instance to receivers and keeps the default of not being a
 * state-machine signal.
 */
package com.renlevex.visiomoveessential.internal.core.signals

import com.renlevex.visiomoveessential.internal.utils.VMEPositionUtils

internal class VMEPositionUtilsReadySignal(
    var mPositionUtils: VMEPositionUtils
) : VMESignal()
