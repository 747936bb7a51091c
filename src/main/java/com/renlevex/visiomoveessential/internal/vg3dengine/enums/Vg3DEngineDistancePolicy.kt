/*
 * Holds a single policy, and since the lookup falls back to it, every name, matched or not, yields
 * E_WORLD_AXIS_Z.
 */
package com.renlevex.visiomoveessential.internal.vg3dengine.enums

internal enum class Vg3DEngineDistancePolicy {
    E_WORLD_AXIS_Z;
    companion object {
        private val map = Vg3DEngineDistancePolicy.values().associateBy(Vg3DEngineDistancePolicy::name)
        fun toVg3DEngineDistancePolicy(name: String): Vg3DEngineDistancePolicy {
            return map[name] ?: E_WORLD_AXIS_Z
        }
    }
}
