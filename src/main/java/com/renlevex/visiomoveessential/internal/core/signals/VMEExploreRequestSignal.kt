package com.renlevex.visiomoveessential.internal.core.signals

import com.renlevex.visiomoveessential.callbacks.VMEAnimationCallback
import com.renlevex.visiomoveessential.enums.VMECameraMoveReason
import com.renlevex.visiomoveessential.models.VMECameraUpdate
import com.renlevex.visiomoveessential.models.VMESceneUpdate

/**
 * Defines the VMESignal sent
 * to move the camera and/or the scene.
 */
internal data class VMEExploreRequestSignal(var mCameraUpdate: VMECameraUpdate?,
                                            var mSceneUpdate: VMESceneUpdate?,
                                            var mAnimated: Boolean,
                                            var mAnimationDuration: Float,
                                            var mAnimationCallback: VMEAnimationCallback?,
                                            var mCameraMoveReason: VMECameraMoveReason) : VMESignal() {}
