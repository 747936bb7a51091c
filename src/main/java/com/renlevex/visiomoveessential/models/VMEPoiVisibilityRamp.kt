package com.renlevex.visiomoveessential.models

/**
 * With the defaults, the POI fades in from 2 to 5 and fades out from 3000 to 5000.
 */
class VMEPoiVisibilityRamp(
        /**
         *  Defines the limits for the range making the POI visible.
         *  The `startVisible` limit is when the POI starts to appear, the `fullyVisible` limit is the distance where the POI is completely visible.
         */
        var startVisible: Double =  2.0,
        var fullyVisible: Double =  5.0,

        /**
         *  Defines the limits for the range making the POI invisible.
         *  The `startInvisible` limit is when the POI starts to disappear, the `fullyInvisible` limit is the distance where the POI is completely invisible.
         */
        var startInvisible: Double = 3000.0,
        var fullyInvisible: Double = 5000.0
) {

}
