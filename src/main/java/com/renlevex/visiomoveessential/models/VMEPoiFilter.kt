/*
 * Describes a POI query whose target is a POI id or a VMEPosition; after the no-argument
 * constructor, reading target throws.
 */
package com.renlevex.visiomoveessential.models

class VMEPoiFilter() {

    lateinit var target: Any
        private set

    var restrictToPoiIDs: List<String> = ArrayList()
    var restrictToTargetLayer: Boolean = true
    var radius: Double = Double.POSITIVE_INFINITY

    constructor(poiID: String) : this() {
        target = poiID
    }

    constructor(position: VMEPosition) : this() {
        target = position
    }

}
