/*
 * Carries a camera and/or scene move to VMEExploreReceiver implementations: the view mode, scene
 * context, optional camera update, animation settings, callback and move reason, where only the
 * callback and the reason can be reassigned after construction.
 */
package com.renlevex.visiomoveessential.internal.core.signals

import com.renlevex.visiomoveessential.callbacks.VMEAnimationCallback
import com.renlevex.visiomoveessential.enums.VMECameraMoveReason
import com.renlevex.visiomoveessential.enums.VMEViewMode
import com.renlevex.visiomoveessential.models.VMECameraUpdate
import com.renlevex.visiomoveessential.models.VMESceneContext

/**
 * Defines the VMESignal sent
 * to move the camera and/or the scene.
 */
internal class VMEExploreSignal(val mViewMode: VMEViewMode,
                                val mScene: VMESceneContext,
                                val mCameraUpdate: VMECameraUpdate?,
                                val mAnimated: Boolean,
                                val mMoveCamera: Boolean,
                                val mAnimationDuration: Float,
                                var mAnimationCallback: VMEAnimationCallback?,
                                var mCameraMoveReason: VMECameraMoveReason) : VMESignal() {

    /**
     * Overloads rather than overrides Any.equals, so == and collections still compare by identity;
     * call it directly to compare two signals.
     */
    fun equals(pOther: VMEExploreSignal) : Boolean {
        // mAnimated, mAnimationDuration and mAnimationCallback are not compared, so signals that
        // differ only in animation count as equal.
        return mViewMode == pOther.mViewMode &&
                mScene == pOther.mScene &&
                mMoveCamera == pOther.mMoveCamera &&
                (mCameraUpdate == pOther.mCameraUpdate) &&
                mCameraMoveReason == pOther.mCameraMoveReason
    }
}
