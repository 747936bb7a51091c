/*
 * Lists nine serializable anchor positions; toVg3DEngineAnchorMode matches exact constant names
 * and returns BOTTOM for any unmatched string, such as "bottom" in lowercase.
 */
package com.renlevex.visiomoveessential.internal.vg3dengine.enums

import java.io.Serializable

enum class Vg3DEngineAnchorMode : Serializable {
    TOP_LEFT,
    TOP,
    TOP_RIGHT,
    CENTER_LEFT,
    CENTER,
    CENTER_RIGHT,
    BOTTOM_LEFT,
    BOTTOM,
    BOTTOM_RIGHT;

    companion object {
        private val map = Vg3DEngineAnchorMode.values().associateBy(Vg3DEngineAnchorMode::name)
        fun toVg3DEngineAnchorMode(name: String): Vg3DEngineAnchorMode {
            return map[name] ?: BOTTOM
        }
    }
}
