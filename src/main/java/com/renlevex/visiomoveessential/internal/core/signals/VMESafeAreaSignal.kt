package com.renlevex.visiomoveessential.internal.core.signals

/**
 * This signal contains information about the visible part of your map within its parent view.
 * @param bottomSafeArea the safe area at the bottom of the view.
 * @param topSafeArea the safe area at the top of the view.
 * @param leftSafeArea the safe area at the left of the view.
 * @param rightSafeArea the safe area at the right of the view.
 *
 */
internal class VMESafeAreaSignal(
    val topSafeArea: Int,
    val bottomSafeArea: Int,
    val leftSafeArea: Int,
    val rightSafeArea: Int
) : VMESignal()
