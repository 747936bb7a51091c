/*
 * Declares the camera contract: callers register or remove camera listeners and read the current
 * camera context, which may be null, plus the latest move reason.
 */
package com.renlevex.visiomoveessential.internal.features.camera

import com.renlevex.visiomoveessential.enums.VMECameraMoveReason
import com.renlevex.visiomoveessential.listeners.VMECameraListener
import com.renlevex.visiomoveessential.models.VMECameraContext

interface VMECameraInterface {
    fun addCameraListener(cameraLifecycleListener: VMECameraListener)
    fun removeCameraListener(cameraLifecycleListener: VMECameraListener)
    val cameraContext: VMECameraContext?
    val cameraMoveReason: VMECameraMoveReason
}
