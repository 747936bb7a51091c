/*
 * Carries the previous and new VMEState of a transition, both read-only.
 */
package com.renlevex.visiomoveessential.internal.core.signals

import com.renlevex.visiomoveessential.internal.models.VMEState

internal class VMEStateSignal(val oldState: VMEState, val newState: VMEState) : VMESignal()
