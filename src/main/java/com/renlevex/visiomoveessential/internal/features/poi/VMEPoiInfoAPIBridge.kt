/*
 * Forwards a request to show a POI's info to the repository as a selection with no position.
 */
package com.renlevex.visiomoveessential.internal.features.poi

@Suppress("unused")
internal class VMEPoiInfoAPIBridge(
    private  val poiRepository: VMEPoiRepository
) : VMEPoiInfoInterface {

    override fun showPoiInfo(poiID: String) {
        poiRepository.onPoiSelected(poiID,null)
    }
}
