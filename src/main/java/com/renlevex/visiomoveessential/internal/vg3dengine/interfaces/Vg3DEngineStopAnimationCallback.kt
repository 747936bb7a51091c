/*
 * A serializable callback that is told which animation stopped, by name; implementations may throw
 * JSONException.
 */
package com.renlevex.visiomoveessential.internal.vg3dengine.interfaces

import java.io.Serializable

import org.json.JSONException

internal interface Vg3DEngineStopAnimationCallback : Serializable {
    @Throws(JSONException::class)
    fun didStopAnimation(uuidStr: String)
}
