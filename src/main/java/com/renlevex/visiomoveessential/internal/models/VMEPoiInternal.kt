/*
 * Wraps an engine POI and derives map data from its feature list. Position, heading, center and
 * the bounding outline are recomputed on every read by scanning the features for points of focus,
 * plain points or polygons. The layer name and the feature list are read from, and written to, the
 * wrapped POI directly, so this class keeps no state of its own. copy gives a new wrapper around a
 * new engine POI built from this one's JSON.
 */
package com.renlevex.visiomoveessential.internal.models

import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePoi
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePoiFeature
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePoint
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePointOfFocus
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePolygon
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePosition

internal class VMEPoiInternal(private val mVg3DEnginePOI: Vg3DEnginePoi) {

    /**
     * Wraps a new engine POI with the same id, layer name and features, so a layer name set on the
     * copy is not seen by this POI.
     */
    fun copy(): VMEPoiInternal {
        // The features are put into a fresh ArrayList of the same feature objects. The list is
        // separate from the original, but the features inside it are shared.
        val data = mVg3DEnginePOI.toJSON().put("features", ArrayList(mVg3DEnginePOI.mFeatures))
        return VMEPoiInternal(Vg3DEnginePoi(mVg3DEnginePOI.id, mVg3DEnginePOI.layerName, data))
    }

    // A point of focus position takes precedence over a plain point position.
    val position: Vg3DEnginePosition?
        get() {
            var pos: Vg3DEnginePosition? = null
            var posPoint: Vg3DEnginePosition? = null
            // When several features of one kind exist, the last one in the list wins. When there
            // is no point of focus and no plain point, the result is null.
            for (feature: Vg3DEnginePoiFeature in this.mVg3DEnginePOI.mFeatures) {
                if (feature is Vg3DEnginePointOfFocus) {
                    pos = (feature as Vg3DEnginePointOfFocus).mPosition
                } else if (feature is Vg3DEnginePoint) {
                    posPoint = (feature as Vg3DEnginePoint).mPosition
                }
            }
            if (pos != null) {
                return pos
            }
            return posPoint
        }

    /**
     * This is the heading of the last point of focus, or 0.0 when the POI has none. Plain points
     * never contribute a heading.
     */
    val heading: Double
        get() {
            var heading = 0.0
            for (feature: Vg3DEnginePoiFeature in this.mVg3DEnginePOI.mFeatures) {
                if (feature is Vg3DEnginePointOfFocus) {
                    heading = (feature as Vg3DEnginePointOfFocus).mHeading
                }
            }
            return heading
        }

    /**
     * Unlike position, this ignores plain points. With no point of focus it returns a
     * default-constructed position rather than null.
     */
    val center: Vg3DEnginePosition
        get() {
            var pos: Vg3DEnginePosition = Vg3DEnginePosition()
            for (feature: Vg3DEnginePoiFeature in this.mVg3DEnginePOI.mFeatures) {
                if (feature is Vg3DEnginePointOfFocus) {
                    pos = (feature as Vg3DEnginePointOfFocus).mPosition
                }
            }
            return pos
        }
    /**
     * Concatenates the positions of every polygon in feature order. Each read returns a new list,
     * which is empty when there are no polygons.
     */
    val boundingPositions: ArrayList<Vg3DEnginePosition>
        get() {
            val bounding = ArrayList<Vg3DEnginePosition>()
            for (feature: Vg3DEnginePoiFeature in this.mVg3DEnginePOI.mFeatures) {
                if (feature is Vg3DEnginePolygon) {
                    bounding.addAll((feature as Vg3DEnginePolygon).mPositions)
                }
            }
            return bounding
        }
    var layerName: String
        get() = this.mVg3DEnginePOI.layerName
        set(layerName) {
            this.mVg3DEnginePOI.layerName = layerName;
        }
    /**
     * This is the engine POI's own list, not a copy, so changing it changes what every getter
     * above reads.
     */
    val features: ArrayList<Vg3DEnginePoiFeature>
        get() = this.mVg3DEnginePOI.mFeatures
}
