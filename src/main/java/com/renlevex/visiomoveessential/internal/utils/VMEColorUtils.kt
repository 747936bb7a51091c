/*
 * Formats an Int color as "#RRGGBB", masking off the alpha byte.
 */
@file:JvmName("VMEColorKt")

package com.renlevex.visiomoveessential.internal.utils

internal fun Int.hexColorCode(): String =
    String.format("#%06X", 0xFFFFFF and this)
