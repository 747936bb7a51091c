/*
 * Turns location updates into camera moves while the map is in follow mode. It registers itself
 * with the notification center on construction and receives both location data and tracking-mode
 * state signals. The stored mode only changes through those state signals. While that mode is
 * FOLLOW, each location that arrives is turned into a camera update centred on the user and posted
 * back as an asynchronous explore request.
 */
package com.renlevex.visiomoveessential.internal.features.location

import com.renlevex.visiomoveessential.enums.VMECameraMoveReason
import com.renlevex.visiomoveessential.enums.VMELocationTrackingMode
import com.renlevex.visiomoveessential.internal.core.VMENotificationCenter
import com.renlevex.visiomoveessential.internal.core.signals.VMEExploreRequestSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMELocationDataReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMELocationDataSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMELocationTrackingModeStateReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMELocationTrackingModeStateSignal
import com.renlevex.visiomoveessential.models.VMECameraDistanceRange
import com.renlevex.visiomoveessential.models.VMECameraHeading
import com.renlevex.visiomoveessential.models.VMECameraUpdateBuilder

internal class VMELocationTracker(private val notificationCenter: VMENotificationCenter) :
    VMELocationDataReceiver, VMELocationTrackingModeStateReceiver {
    /**
     * Starts as NONE, so location signals are ignored until a FOLLOW state signal has been
     * received.
     */
    private var mCurrentLocationTrackingMode = VMELocationTrackingMode.NONE

    init {
        notificationCenter.addObserver(this)
    }

    override fun receiveLocationDataSignal(signal: VMELocationDataSignal) {
        if (signal.mLocation != null && mCurrentLocationTrackingMode == VMELocationTrackingMode.FOLLOW) {
            val userLocation = signal.mLocation!!
            // A negative bearing is treated as having no direction, so the camera keeps its
            // current heading. For example, a bearing of -1 keeps the heading, while a bearing of
            // 90 turns the camera to 90.
            val heading: VMECameraHeading = if (userLocation.bearing < 0) {
                VMECameraHeading.newCurrent()
            } else {
                VMECameraHeading.newHeading(userLocation.bearing)
            }
            // Targets only the user position and keeps the camera within an altitude range of 10.0
            // to 100.0.
            val cameraUpdate = VMECameraUpdateBuilder()
                .setTargets(listOf(userLocation.position))
                .setHeading(heading)
                .setDistanceRange(
                    VMECameraDistanceRange.newAltitudeRange(
                        10.0,
                        100.0
                    )
                )
                .build()
            val exploreRequestSignal =
                VMEExploreRequestSignal(
                    cameraUpdate,
                    null,
                    true,
                    0.0f,
                    null,
                    VMECameraMoveReason.ANIMATION
                )
            // The request is queued asynchronously, so the camera does not move during this call.
            notificationCenter.postAsyncNotification(exploreRequestSignal)
        }
    }

    override fun receiveLocationTrackingModeStateSignal(signal: VMELocationTrackingModeStateSignal) {
        mCurrentLocationTrackingMode = signal.mLocationTrackingMode
    }

    companion object {
        private const val TAG = "VisioMoveEssential"
    }
}
