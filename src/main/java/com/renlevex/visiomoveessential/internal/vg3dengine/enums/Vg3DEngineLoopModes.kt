/*
 * Holds the single constant MSC_NO_LOOP, which carries the integer 1 in loopMode; because the
 * lookup falls back to it, every name yields it.
 */
package com.renlevex.visiomoveessential.internal.vg3dengine.enums

internal enum class Vg3DEngineLoopModes(val loopMode: Int) {
    MSC_NO_LOOP(1);
    companion object {
        private val map = Vg3DEngineLoopModes.values().associateBy(Vg3DEngineLoopModes::name)
        fun toVg3DEngineLoopModes(name: String): Vg3DEngineLoopModes {
            return map[name] ?: MSC_NO_LOOP
        }
    }
}
