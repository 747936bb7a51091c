package com.renlevex.visiomoveessential.internal.models

import com.renlevex.visiomoveessential.enums.VMEPoiType
import com.renlevex.visiomoveessential.models.VMEPosition

/**
 * The POI base class.
 */
public interface VMEPoiFeature {
    public var mPosition: VMEPosition?

    public val mType: VMEPoiType

    /**
     * Return a color encoded in #RRGGBB
     *
     * @return the color
     */
    public val mColor: String

    /**
     * Default property names. Implementers may override this to expose a different list.
     */
    public fun listProperties(): Array<String> = arrayOf("type", "color")
}
