/*
 * Listener base with no-op defaults for map taps and scene updates, so subclasses override only
 * the callbacks they need.
 */
package com.renlevex.visiomoveessential.listeners

import com.renlevex.visiomoveessential.enums.VMEViewMode
import com.renlevex.visiomoveessential.models.VMEPosition
import com.renlevex.visiomoveessential.models.VMESceneContext

abstract class VMEMapListener {
    open fun mapDidReceiveTapGesture(position: VMEPosition?) {}
    open fun mapSceneDidUpdate(sceneContext: VMESceneContext?, newViewMode: VMEViewMode?) {}
}
