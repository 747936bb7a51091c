package com.renlevex.visiomoveessential.internal.features.compass

import com.renlevex.visiomoveessential.internal.models.VMECompassData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Only lets compass data through whose direction differs from the last emitted one by more than [delta].
 */
fun Flow<VMECompassData>.distinct(delta: Float = 0f): Flow<VMECompassData> = flow {
    // Starts at direction 0, so a first reading within delta of 0 (or exactly 0 when delta is 0)
    // is never emitted.
    var lastCompassData = VMECompassData(0f)
    collect { compassData: VMECompassData ->
        if (compassData.direction - lastCompassData.direction > delta
            || compassData.direction - lastCompassData.direction < -delta
        ) {
            lastCompassData = compassData
            emit(compassData)
        }
    }
}
