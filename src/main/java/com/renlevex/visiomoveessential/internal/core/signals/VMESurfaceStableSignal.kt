/*
 * Stateless singleton signal, so every use refers to this one instance.
 */
package com.renlevex.visiomoveessential.internal.core.signals

internal object VMESurfaceStableSignal : VMESignal()
