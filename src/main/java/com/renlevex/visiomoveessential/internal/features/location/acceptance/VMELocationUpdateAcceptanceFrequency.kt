/*
 * Lets a location through only when more than 1000 ms have passed since the last one it accepted.
 */
package com.renlevex.visiomoveessential.internal.features.location.acceptance

import com.renlevex.visiomoveessential.models.VMELocation

/**
 * Accepts a new location only x second(s) after the previous one
 */
internal class VMELocationUpdateAcceptanceFrequency : VMELocationUpdateAcceptanceStrategy {
    private var mAcceptedLocationUpdateMillis: Long = 0

    override fun accept(pLocation: VMELocation): Boolean {
        // The comparison is strict. With the last acceptance at 5000 ms, a call at 6000 is
        // rejected and a call at 6001 is accepted. Starting from 0 means the first call passes.
        val isReady =
            System.currentTimeMillis() > mAcceptedLocationUpdateMillis + kMinLocationUpdateIntervalMillis
        if (isReady) {
            // The timer is reset only on acceptance, so rejected calls do not delay the next
            // window.
            mAcceptedLocationUpdateMillis = System.currentTimeMillis()
        }
        return isReady
    }

    companion object {
        private const val kMinLocationUpdateIntervalMillis = 1000L
    }
}
