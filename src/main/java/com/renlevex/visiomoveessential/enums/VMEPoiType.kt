/*
 * Declares three POI kinds, SURFACE, TEXT and IMAGE, as plain enum constants.
 */
package com.renlevex.visiomoveessential.enums

enum class VMEPoiType {
    SURFACE, TEXT, IMAGE
}
