/*
 * An orientation variant that carries a heading value, with value equality from the data class.
 */
package com.renlevex.visiomoveessential.internal.models

import com.renlevex.visiomoveessential.models.VMEPoiOrientation

data class VMEPoiOrientationFixed(val mHeading: Float) : VMEPoiOrientation()
