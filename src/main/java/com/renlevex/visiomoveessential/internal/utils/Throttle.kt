/*
 * Passes an upstream value on only if more than the window has elapsed since the last value
 * passed, and drops the rest.
 */
package com.renlevex.visiomoveessential.internal.utils

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal fun <T> Flow<T>.throttleFirst(windowDurationMillis: Long): Flow<T> = flow {
    // With a 500 ms window, values at 0, 300 and 600 ms after the first yield the first and third.
    var lastEmissionTime = 0L
    collect { upstream ->
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastEmissionTime > windowDurationMillis) {
            lastEmissionTime = currentTime
            emit(upstream)
        }
    }
}
