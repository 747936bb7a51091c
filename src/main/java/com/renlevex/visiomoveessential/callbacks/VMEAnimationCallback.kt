package com.renlevex.visiomoveessential.callbacks

import java.io.Serializable

/**
 * Get notified when an animation is finished.
 */
interface VMEAnimationCallback : Serializable {
    /** Called when the animation has ended.  */
    fun didFinish()
}
