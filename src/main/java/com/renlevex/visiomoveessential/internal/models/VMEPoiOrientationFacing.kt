/*
 * A parameterless orientation variant, shared as a single object instance.
 */
package com.renlevex.visiomoveessential.internal.models

import com.renlevex.visiomoveessential.models.VMEPoiOrientation

object VMEPoiOrientationFacing : VMEPoiOrientation()
