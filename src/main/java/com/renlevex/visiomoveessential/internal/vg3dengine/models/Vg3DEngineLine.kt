/*
 * Builds a line-drawing description for the 3D engine from a JSONObject, filling each field from
 * its key or from a fixed default. The constructor reads the scalar options first, then resolves
 * the line type, positions, colors and widths. Each list may arrive either as an already-typed
 * list placed in the JSONObject or as a JSONArray whose mismatched entries are dropped; an absent
 * key gives an empty list. After construction, the setters replace the layer name, texture URL,
 * animation speed and z-index.
 */
package com.renlevex.visiomoveessential.internal.vg3dengine.models

import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineLineType

import java.util.ArrayList
import java.util.UUID

import org.json.JSONObject

internal class Vg3DEngineLine(id: UUID, layerName: String, data: JSONObject) {
    val id: UUID
    var mLayerName: String
    var mDrawOnTop: Boolean
    var mHaveCaps: Boolean
    var mVisibilityRampStartVisible: Double
    var mVisibilityRampFullyVisible: Double
    var mVisibilityRampStartInvisible: Double
    var mVisibilityRampFullyInvisible: Double
    var mLineType: Vg3DEngineLineType
    var mTextureUrl: String
    var mTextureAnimationSpeed: Double
    var mTextureSize: Int
    var mMaxCornerRadius: Int
    var mMinTesselationDist: Int
    var mPositions: ArrayList<Vg3DEnginePosition>
    var mColors: ArrayList<String>
    var mWidths: ArrayList<Double>
    var mZIndexManeuver: Int

    init {
        this.id = id
        mDrawOnTop = data.optBoolean("drawOnTop", false)
        mHaveCaps = data.optBoolean("haveCaps", true)
        // The four ramp defaults are 2, 5, 3000 and 5000, ascending in the order start visible,
        // fully visible, start invisible, fully invisible.
        mVisibilityRampStartVisible = data.optDouble("visibilityRampStartVisible", 2.0)
        mVisibilityRampFullyVisible = data.optDouble("visibilityRampFullyVisible", 5.0)
        mVisibilityRampStartInvisible = data.optDouble("visibilityRampStartInvisible", 3000.0)
        mVisibilityRampFullyInvisible = data.optDouble("visibilityRampFullyInvisible", 5000.0)
        // Default type; it is replaced below only when lineType holds an enum value or a non-empty
        // string.
        mLineType = Vg3DEngineLineType.GEOMETRY_CONSTANT_SIZE
        mTextureUrl = data.optString("textureUrl")
        mTextureAnimationSpeed = data.optDouble("textureAnimationSpeed", 0.0)
        mTextureSize = data.optInt("textureSize", 0)
        mMaxCornerRadius = data.optInt("maxCornerRadius", 0)
        mMinTesselationDist = data.optInt("minTesselationDist", 0)
        mPositions = ArrayList<Vg3DEnginePosition>()
        mColors = ArrayList<String>()
        mWidths = ArrayList<Double>()
        // Read from the zIndex key; setZIndex later writes the same field.
        mZIndexManeuver = data.optInt("zIndex", 0)
        mLayerName = layerName
        // The line type may be given either as an enum value or as its textual name
        val lineType = data.opt("lineType") as? Vg3DEngineLineType
        val lineTypeString = data.opt("lineType") as? String
        // An enum value takes precedence over the string form, and an empty string keeps the
        // geometry default.
        if (lineType != null) {
            mLineType = lineType
        } else if (lineTypeString != null && lineTypeString.isNotEmpty()) {
            mLineType = lineTypeFromString(lineTypeString)
        }
        val positions = data.opt("positions")
        // A list already stored in the JSONObject is used as is, the same instance rather than a
        // copy; otherwise a JSONArray under the key is scanned.
        mPositions = (positions as? ArrayList<Vg3DEnginePosition>) ?: run {
            val jsonPositions = data.optJSONArray("positions")
            if (jsonPositions != null) {
                val result = arrayListOf<Vg3DEnginePosition>()
                for (i in 0 until jsonPositions.length()) {
                    // Entries that are not positions are skipped, so the result can be shorter
                    // than the array: three entries with one mismatch give two positions.
                    val position = jsonPositions[i] as? Vg3DEnginePosition
                    if (position != null) {
                        result.add(position)
                    }
                }
                result
            } else arrayListOf<Vg3DEnginePosition>()
        }
        val colors = data.opt("colors")
        mColors = (colors as? ArrayList<String>) ?: run {
            val jsonColors = data.optJSONArray("colors")
            if (jsonColors != null) {
                val result = arrayListOf<String>()
                for (i in 0 until jsonColors.length()) {
                    // Non-string entries are dropped rather than converted.
                    val color = jsonColors[i] as? String
                    if (color != null) {
                        result.add(color)
                    }
                }
                result
            } else arrayListOf<String>()
        }
        val widths = data.opt("widths")
        mWidths = (widths as? ArrayList<Double>) ?: run {
            val jsonWidths = data.optJSONArray("widths")
            if (jsonWidths != null) {
                val result = arrayListOf<Double>()
                for (i in 0 until jsonWidths.length()) {
                    // The cast does not convert other number types, so only entries that are
                    // Double objects are kept.
                    val width = jsonWidths[i] as? Double
                    if (width != null) {
                        result.add(width)
                    }
                }
                result
            } else arrayListOf<Double>()
        }
    }

    /**
     * Matches by substring and tests pixel first, so a name containing both words maps to
     * PIXEL_CONSTANT_SIZE; any other text is printed to standard output and falls back to
     * GEOMETRY_CONSTANT_SIZE.
     */
    private fun lineTypeFromString(lineType: String): Vg3DEngineLineType {
        return when {
            lineType.contains("pixel") -> Vg3DEngineLineType.PIXEL_CONSTANT_SIZE
            lineType.contains("geometry") -> Vg3DEngineLineType.GEOMETRY_CONSTANT_SIZE
            else -> {
                print(lineType)
                Vg3DEngineLineType.GEOMETRY_CONSTANT_SIZE
            }
        }
    }

    fun setLayerName(layerName: String) {
        this.mLayerName = layerName
    }

    fun setTextureAnimationSpeed(speed: Double) {
        mTextureAnimationSpeed = speed
    }

    fun setTextureURL(textureUrl: String) {
        mTextureUrl = textureUrl
    }

    fun setZIndex(zIndex: Int) {
        mZIndexManeuver = zIndex
    }
}
