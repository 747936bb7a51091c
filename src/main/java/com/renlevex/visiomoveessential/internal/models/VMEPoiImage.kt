/*
 * Image POI with a fixed IMAGE type and white color, a mutable position and a scale defaulting to
 * 1; listProperties returns the names of its Kotlin members via reflection.
 */
package com.renlevex.visiomoveessential.internal.models

import com.renlevex.visiomoveessential.enums.VMEPoiType
import com.renlevex.visiomoveessential.models.VMEPosition

public class VMEPoiImage : VMEPoiFeature {
    override var mPosition: VMEPosition? = null
    public var scale: Float = 1f
    override val mType: VMEPoiType = VMEPoiType.IMAGE
    override val mColor: String = "#FFFFFF"

    override fun listProperties(): Array<String> = VMEPoiImage::class.java.kotlin.members.map { it.name }.toTypedArray()
}
