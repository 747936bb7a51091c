/*
 * Declares the camera and scene operations exposed on the map: animated and immediate updates for
 * each, a focus request, and an animated camera update with a duration and an optional callback.
 */
package com.renlevex.visiomoveessential.internal.features.camera

import com.renlevex.visiomoveessential.callbacks.VMEAnimationCallback
import com.renlevex.visiomoveessential.models.VMECameraUpdate
import com.renlevex.visiomoveessential.models.VMESceneUpdate

internal interface VMEMapInterface {

    fun animateCamera(update: VMECameraUpdate)
    fun animateScene(update: VMESceneUpdate)
    fun setFocusOnMap()
    fun updateCamera(update: VMECameraUpdate)
    fun updateScene(update: VMESceneUpdate)
    fun animateCamera(update: VMECameraUpdate, duration: Float, callback: VMEAnimationCallback?)
}
