/*
 * Turns the map interface calls into requests posted asynchronously on the notification center, so
 * callers return at once and never receive a result. Camera and scene calls all become explore
 * request signals, which differ in which update is set, whether they are animated, and the move
 * reason. The focus call posts a map request signal instead.
 */
package com.renlevex.visiomoveessential.internal.features.camera

import com.renlevex.visiomoveessential.callbacks.VMEAnimationCallback
import com.renlevex.visiomoveessential.enums.VMECameraMoveReason
import com.renlevex.visiomoveessential.internal.core.VMENotificationCenter
import com.renlevex.visiomoveessential.internal.core.signals.VMEExploreRequestSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapRequestSignal
import com.renlevex.visiomoveessential.models.VMECameraUpdate
import com.renlevex.visiomoveessential.models.VMESceneUpdate

internal class VMEMapAPIBridge(
    private val notificationCenter: VMENotificationCenter,
) : VMEMapInterface {

    /**
     * The signal is built with the generic ANIMATION reason and then switched to
     * DEVELOPER_ANIMATION in apply, so the posted camera request carries the developer reason. The
     * duration is 0 and no callback is attached.
     */
    override fun animateCamera(update: VMECameraUpdate) {
        notificationCenter.postAsyncNotification(
            VMEExploreRequestSignal(
                mCameraUpdate = update,
                mSceneUpdate = null,
                mAnimated = true,
                mAnimationDuration = 0.0f,
                mAnimationCallback = null,
                mCameraMoveReason = VMECameraMoveReason.ANIMATION,
            ).apply {
                mCameraMoveReason = VMECameraMoveReason.DEVELOPER_ANIMATION
            },
        )
    }

    /**
     * Scene requests keep the ANIMATION reason, unlike the camera requests, which are switched to
     * DEVELOPER_ANIMATION.
     */
    override fun animateScene(update: VMESceneUpdate) {
        notificationCenter.postAsyncNotification(
            VMEExploreRequestSignal(
                mCameraUpdate = null,
                mSceneUpdate = update,
                mAnimated = true,
                mAnimationDuration = 0.0f,
                mAnimationCallback = null,
                mCameraMoveReason = VMECameraMoveReason.ANIMATION,
            ),
        )
    }

    override fun setFocusOnMap() {
        notificationCenter.postAsyncNotification(VMEMapRequestSignal)
    }

    /**
     * Builds the same request as the short animateCamera, but with animation turned off.
     */
    override fun updateCamera(update: VMECameraUpdate) {
        notificationCenter.postAsyncNotification(
            VMEExploreRequestSignal(
                mCameraUpdate = update,
                mSceneUpdate = null,
                mAnimated = false,
                mAnimationDuration = 0.0f,
                mAnimationCallback = null,
                mCameraMoveReason = VMECameraMoveReason.ANIMATION,
            ).apply {
                mCameraMoveReason = VMECameraMoveReason.DEVELOPER_ANIMATION
            },
        )
    }

    override fun updateScene(update: VMESceneUpdate) {
        notificationCenter.postAsyncNotification(
            VMEExploreRequestSignal(
                mCameraUpdate = null,
                mSceneUpdate = update,
                mAnimated = false,
                mAnimationDuration = 0.0f,
                mAnimationCallback = null,
                mCameraMoveReason = VMECameraMoveReason.ANIMATION,
            ),
        )
    }

    /**
     * This is the only request that carries a caller duration and callback. Both are set again in
     * apply, together with the developer move reason, and the callback may be null.
     */
    override fun animateCamera(
        update: VMECameraUpdate,
        duration: Float,
        callback: VMEAnimationCallback?,
    ) {
        notificationCenter.postAsyncNotification(
            VMEExploreRequestSignal(
                mCameraUpdate = update,
                mSceneUpdate = null,
                mAnimated = true,
                mAnimationDuration = duration,
                mAnimationCallback = null,
                mCameraMoveReason = VMECameraMoveReason.ANIMATION,
            ).apply {
                mAnimationDuration = duration
                mAnimationCallback = callback
                mCameraMoveReason = VMECameraMoveReason.DEVELOPER_ANIMATION
            },
        )
    }

    companion object {
        private val TAG: String = "VisioMoveEssential"
    }
}
