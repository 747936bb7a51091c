/*
 * Lists three navigation algorithm choices; the lookup returns the constant whose name matches
 * exactly, or AUTO for anything else, including lowercase forms.
 */
package com.renlevex.visiomoveessential.internal.vg3dengine.enums

internal enum class Vg3DEngineNavigationAlgorithm {
    AUTO,
    ORIGINAL,
    INTERSECTION;
    companion object {
        private val map = Vg3DEngineNavigationAlgorithm.values().associateBy(Vg3DEngineNavigationAlgorithm::name)
        fun toVg3DEngineNavigationAlgorithm(name: String): Vg3DEngineNavigationAlgorithm {
            return map[name]?: AUTO
        }
    }
}
