package com.renlevex.visiomoveessential.listeners

/**
 * A class that implements VMECameraListener can be notified
 * when the 3D camera has moved on the map
 * (whether by user interaction or by code).
 */
interface VMECameraListener {
    /**
     * Notifies the listener when the user move the camera on the map by user interaction
     * (presence in multi-floor venues) or by code.
     */
    fun mapCameraDidMove()
}
