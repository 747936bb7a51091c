/*
 * Pairs each engine object kind with a string kept in type. toVg3DEngineObjectType matches the
 * constant name, not that string, so "POI" gives POI while "poi" gives UNKNOWN.
 */
package com.renlevex.visiomoveessential.internal.vg3dengine.enums

enum class Vg3DEngineObjectType(val type: String) {
    CAMERA("camera"),
    LAYER("layer"),
    LINE("line"),
    NAVIGATION("navigation"),
    NAVIGATION_STATE("navigationState"),
    POF("pof"),
    POI("poi"),
    POI_HANDLE("poiHandle"),
    POINT("point"),
    POINT_IMAGE_FEATURE("pointImage"),
    POINT_LABEL_FEATURE("pointLabel"),
    POLYGON("polygon"),
    UNKNOWN("unknown"),
    VIEWPOINT("viewpoint");

    companion object {
        private val map = Vg3DEngineObjectType.values().associateBy(Vg3DEngineObjectType::name)
        fun toVg3DEngineObjectType(name: String): Vg3DEngineObjectType {
            return map[name] ?: UNKNOWN
        }

        /**
         * Matches by case-sensitive prefix, and the first branch that matches wins, so longer
         * prefixes must stay above shorter ones. "PointImageFeature" is tested before "Point",
         * "Point" before "Poi" (which every "Point..." also starts with), and "NavigationState"
         * before "Navigation". For example, "PointLabelFeature7" gives POINT_LABEL_FEATURE,
         * "Point3" gives POINT and "PoiX" gives POI.
         */
        fun fromHandleType(handleType: String):Vg3DEngineObjectType {
            return when {
                handleType.startsWith("PointImageFeature") -> POINT_IMAGE_FEATURE
                handleType.startsWith("PointLabelFeature") -> POINT_LABEL_FEATURE
                handleType.startsWith("Point") -> POINT
                handleType.startsWith("Poi") -> POI
                handleType.startsWith("Pof") -> POF
                handleType.startsWith("Polygon") -> POLYGON
                handleType.startsWith("Layer") -> LAYER
                handleType.startsWith("Line") -> LINE
                handleType.startsWith("NavigationState") -> NAVIGATION_STATE
                handleType.startsWith("Navigation") -> NAVIGATION
                handleType.startsWith("Viewpoint") -> VIEWPOINT
                else -> UNKNOWN
            }
        }
    }
}
