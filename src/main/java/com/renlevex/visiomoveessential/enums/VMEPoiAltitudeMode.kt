/*
 * Declares two POI altitude modes, RELATIVE and ABSOLUTE, with no further data.
 */
package com.renlevex.visiomoveessential.enums

enum class VMEPoiAltitudeMode {
    RELATIVE, ABSOLUTE
}
