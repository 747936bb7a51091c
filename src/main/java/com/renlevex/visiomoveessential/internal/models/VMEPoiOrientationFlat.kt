/*
 * A parameterless orientation variant, as a singleton distinct from the facing one.
 */
package com.renlevex.visiomoveessential.internal.models

import com.renlevex.visiomoveessential.models.VMEPoiOrientation

object VMEPoiOrientationFlat : VMEPoiOrientation()
