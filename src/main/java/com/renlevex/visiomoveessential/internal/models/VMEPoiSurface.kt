/*
 * A surface POI feature with a settable position that starts null, a fixed type and a white color.
 */
package com.renlevex.visiomoveessential.internal.models

import com.renlevex.visiomoveessential.enums.VMEPoiType
import com.renlevex.visiomoveessential.models.VMEPosition

internal class VMEPoiSurface : VMEPoiFeature {
    override var mPosition: VMEPosition? = null
    override val mType:VMEPoiType=VMEPoiType.SURFACE
    override val mColor:String = "#FFFFFF"

    override fun listProperties(): Array<String> {
        // Reflection returns every member name, functions included, not only the properties.
        return VMEPoiSurface::class.java.kotlin.members.map { it.name }.toTypedArray()
    }
}
