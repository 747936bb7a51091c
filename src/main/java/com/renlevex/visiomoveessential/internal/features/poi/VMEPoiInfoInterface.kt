/*
 * Declares the single call that asks for a POI's info to be shown.
 */
package com.renlevex.visiomoveessential.internal.features.poi

internal interface VMEPoiInfoInterface {
    fun showPoiInfo(poiID: String)
}
