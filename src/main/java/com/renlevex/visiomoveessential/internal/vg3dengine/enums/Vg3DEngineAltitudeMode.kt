/*
 * Lists the two altitude modes; the lookup falls back to RELATIVE for any unknown name, and
 * altitudeMode just returns the constant's name.
 */
package com.renlevex.visiomoveessential.internal.vg3dengine.enums

internal enum class Vg3DEngineAltitudeMode {
    RELATIVE,
    ABSOLUTE;
    companion object {
        private val map = Vg3DEngineAltitudeMode.values().associateBy(Vg3DEngineAltitudeMode::name)
        fun toVg3DEngineAltitudeMode(name: String): Vg3DEngineAltitudeMode {
            return map[name] ?: RELATIVE
        }
    }
     val altitudeMode: String
        get() {
            return this.name
        }
}
