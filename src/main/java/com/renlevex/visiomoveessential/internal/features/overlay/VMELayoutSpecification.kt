package com.renlevex.visiomoveessential.internal.features.overlay

class VMELayoutSpecification {

    /**
     * 'ZIndex' are used to produce order between different graphic elements.
     * The order is from the bottom (building overlay) to the top (route track overlay)
     */
    enum class VMEZIndexOrder(val value: Int) {
        BUILDING_OVERLAY(-1000),
        MARKER_OVERLAY,
        LOCATION_MARKER_OVERLAY,
        LOCATION_MARKER_HEADING_OVERLAY,
        LOCATION_MARKER_ACCURACY_OVERLAY,
        DYNAMIC_POI_OVERLAY,
        ROUTE_START_WAYPOINT_END_OVERLAY,
        ROUTE_MANEUVRE_CURRENT_OVERLAY,
        ROUTE_MANEUVRE_OVERLAY(-800),
        ROUTE_TRACK_CURRENT_OVERLAY(-799),
        ROUTE_TRACK_OVERLAY(-700);

        // Entries without an explicit value take the one following the previous entry
        init {
            // Entries initialize in declaration order, so each implicit value is the previous one
            // plus one. For example, MARKER_OVERLAY is -999 and ROUTE_START_WAYPOINT_END_OVERLAY
            // is -994. Reordering entries shifts these values.
            Counter.nextValue = value + 1
        }

        constructor() : this(Counter.nextValue)

        companion object {
            private const val nextValue = 0
        }

        private object Counter {
            var nextValue = 0
        }

    }

}
