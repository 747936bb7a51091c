/*
 * A text POI feature that mirrors the surface one and adds a nullable scale, defaulting to 1.0.
 */
package com.renlevex.visiomoveessential.internal.models

import com.renlevex.visiomoveessential.enums.VMEPoiType
import com.renlevex.visiomoveessential.models.VMEPosition

internal class VMEPoiText : VMEPoiFeature {
    override var mPosition: VMEPosition? = null

    var scale: Float? = 1.0f
    override val mType:VMEPoiType=VMEPoiType.TEXT
    override val mColor: String = "#FFFFFF"

    override fun listProperties(): Array<String> {
        // KClass.members also includes inherited members, so the names go beyond the properties
        // declared here.
        return VMEPoiText::class.java.kotlin.members.map { it.name }.toTypedArray()
    }
}
