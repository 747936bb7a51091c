/*
 * Builds one navigation instruction from a JSONObject and exposes its fields through getters.
 * Scalar fields are read by property initializers in declaration order, and mHeight is looked up
 * from the layer manager using the layer name read just before it. The init block then turns
 * maneuver type, position, near places, attributes and instruction positions into typed values,
 * and each of these may arrive as JSON or as an already-built object or list. equals compares
 * almost every field and treats instruction positions as an unordered collection, while hashCode
 * hashes a subset so that equal instructions still hash alike.
 */
package com.renlevex.visiomoveessential.internal.vg3dengine.models

import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineManeuverType
import com.renlevex.visiomoveessential.internal.vg3dengine.managers.Vg3DEngineLayerManager
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

internal class Vg3DEngineNavigationInstruction(
    data: JSONObject,
    private val mLayerManager: Vg3DEngineLayerManager
) {
    /**
     * A missing or non-numeric length becomes 0.0. No default is given for time, totalTime and
     * duration, so org.json yields NaN for them, and a missing layerName reads as empty.
     */
    var mLength: Double = data.optDouble("length", 0.0)
    var mLayerName: String = data.optString("layerName")
    var mTime: Double = data.optDouble("time")
    var mTotalTime: Double = data.optDouble("totalTime")
    var mDuration: Double = data.optDouble("duration")

    private var mIsEndOrTransitionPoint: Boolean = data.optBoolean("isEndOrTransitionPoint", false)
    /**
     * This line must stay below mLayerName. Initializers run in declaration order, so moving it up
     * would pass the layer name before it has been read.
     */
    private var mHeight: Double = mLayerManager.getHeightRangeForLayer(mLayerName)
    private var mModality: String = data.optString("modality")
    private var mIndex: Int = data.optInt("index")
    private var mDestinationIndex: Int = data.optInt("destinationIndex")
    var mLines: ArrayList<Vg3DEngineLine>
    var mManeuverDecorators: ArrayList<Vg3DEnginePoint>
    private var mManeuverType: Vg3DEngineManeuverType
    private var mPosition: Vg3DEnginePosition
    private var mNearPois: ArrayList<Vg3DEngineNearPoi>
    private var mAttributes: ArrayList<String>
    private var mPositions: ArrayList<Vg3DEnginePosition>

    init {
        mLines = ArrayList()
        mManeuverDecorators = ArrayList()
        // Unlike opt, get throws JSONException when the key is absent, so maneuverType is
        // required, as are nearPlaces, attributes and instructionPositions below. A value that is
        // present but is not a string gives UNKNOWN.
        mManeuverType = when (val maneuverType = data.get("maneuverType")) {
            is String -> {
                maneuverTypeFromString(maneuverType)
            }
            else -> {
                Vg3DEngineManeuverType.UNKNOWN
            }
        }
        // A Vg3DEnginePosition already stored in the object is used as is. Otherwise a JSON array
        // is converted, and a missing or non-array value gives a default-constructed position.
        mPosition = when (val position = data.opt("position")) {
            is Vg3DEnginePosition -> {
                position
            }
            else -> {
                when (val positionAsJSONArray = data.optJSONArray("position")) {
                    null -> Vg3DEnginePosition()
                    else -> Vg3DEnginePosition(positionAsJSONArray)
                }
            }
        }
        // An ArrayList or a JSONArray (the navigation data arrives as parsed JSON text) is read, and
        // any entry that is not a JSONObject is dropped. Any other value type gives an empty list.
        mNearPois = when (val nearPois = data.get("nearPlaces")) {
            is JSONArray -> ArrayList<Vg3DEngineNearPoi>().apply {
                for (i in 0 until nearPois.length()) {
                    (nearPois.get(i) as? JSONObject)?.let { this.add(Vg3DEngineNearPoi(it)) }
                }
            }
            is ArrayList<*> -> {
                when {
                    nearPois.isNotEmpty() -> {
                        ArrayList<Vg3DEngineNearPoi>().apply {
                            nearPois.forEach {
                                if (it is JSONObject) {
                                    this.add(Vg3DEngineNearPoi(it))
                                }
                            }
                        }
                    }
                    else -> {
                        ArrayList()
                    }
                }
            }
            else -> {
                ArrayList()
            }
        }
        // From a JSONArray only String entries are copied. A non-empty ArrayList is stored as the
        // same object without checking its element types, so the caller and this instance share
        // it. An empty list or any other type gives a new empty list.
        mAttributes = when (val attributes = data.get("attributes")) {
            is JSONArray -> ArrayList<String>().apply {
                for (i in 0 until attributes.length()) {
                    (attributes.get(i) as? String)?.let { this.add(it) }
                }
            }
            is ArrayList<*> -> {
                when (attributes.isEmpty()) {
                    true -> ArrayList()
                    false -> {
                        attributes as ArrayList<String>
                    }
                }
            }
            else -> {
                ArrayList()
            }
        }
        // Each JSONArray entry must itself be an array holding one position, and other entries are
        // skipped. Any other value is kept as is if it is an ArrayList, with its elements
        // unchecked, and is otherwise replaced by an empty list.
        mPositions = when (val positions = data.get("instructionPositions")) {
            is JSONArray -> {
                ArrayList<Vg3DEnginePosition>().apply {
                    var i = 0
                    val size = positions.length()
                    while (i < size) {
                        val positionIJSONArray = positions.get(i)
                        if (positionIJSONArray is JSONArray) {
                            this.add(Vg3DEnginePosition(positionIJSONArray))
                        }
                        ++i
                    }
                }
            }
            else -> {
                positions as? ArrayList<Vg3DEnginePosition> ?: ArrayList()
            }
        }
    }

    /**
     * Matches by lowercase substring, and the first branch that matches wins, so the order is part
     * of the rule. For example, "uTurnLeft" lowercases to "uturnleft", which also contains
     * "turnleft", so the U-turn checks must stay above the plain turn checks. "turnGentleRight"
     * does not contain "turnright" because of the word in between. A string that matches no branch
     * gives UNKNOWN.
     */
    private fun maneuverTypeFromString(s: String): Vg3DEngineManeuverType {
        return when {
            s.lowercase(Locale.ROOT).contains("unknown") -> Vg3DEngineManeuverType.UNKNOWN
            s.lowercase(Locale.ROOT)
                .contains("goStraight".lowercase(Locale.ROOT)) -> Vg3DEngineManeuverType.GO_STRAIGHT
            s.lowercase(Locale.ROOT)
                .contains("turnGentleRight".lowercase(Locale.ROOT)) -> Vg3DEngineManeuverType.TURN_GENTLE_RIGHT
            s.lowercase(Locale.ROOT)
                .contains("turnGentleLeft".lowercase(Locale.ROOT)) -> Vg3DEngineManeuverType.TURN_GENTLE_LEFT
            s.lowercase(Locale.ROOT)
                .contains("uTurnRight".lowercase(Locale.ROOT)) -> Vg3DEngineManeuverType.U_TURN_RIGHT
            s.lowercase(Locale.ROOT)
                .contains("uTurnLeft".lowercase(Locale.ROOT)) -> Vg3DEngineManeuverType.U_TURN_LEFT
            s.lowercase(Locale.ROOT)
                .contains("turnRight".lowercase(Locale.ROOT)) -> Vg3DEngineManeuverType.TURN_RIGHT
            s.lowercase(Locale.ROOT)
                .contains("turnLeft".lowercase(Locale.ROOT)) -> Vg3DEngineManeuverType.TURN_LEFT
            s.lowercase(Locale.ROOT)
                .contains("turnSharpRight".lowercase(Locale.ROOT)) -> Vg3DEngineManeuverType.TURN_SHARP_RIGHT
            s.lowercase(Locale.ROOT)
                .contains("turnSharpLeft".lowercase(Locale.ROOT)) -> Vg3DEngineManeuverType.TURN_SHARP_LEFT
            s.lowercase(Locale.ROOT).contains("start") -> Vg3DEngineManeuverType.START
            s.lowercase(Locale.ROOT).contains("end") -> Vg3DEngineManeuverType.END
            s.lowercase(Locale.ROOT)
                .contains("goUp".lowercase(Locale.ROOT)) -> Vg3DEngineManeuverType.GO_UP
            s.lowercase(Locale.ROOT)
                .contains("goDown".lowercase(Locale.ROOT)) -> Vg3DEngineManeuverType.GO_DOWN
            s.lowercase(Locale.ROOT)
                .contains("changeModality".lowercase(Locale.ROOT)) -> Vg3DEngineManeuverType.CHANGE_MODALITY
            s.lowercase(Locale.ROOT)
                .contains("changeLayer".lowercase(Locale.ROOT)) -> Vg3DEngineManeuverType.CHANGE_LAYER
            s.lowercase(Locale.ROOT).contains("waypoint") -> Vg3DEngineManeuverType.WAYPOINT
            else -> Vg3DEngineManeuverType.UNKNOWN
        }
    }

    /**
     * Fields are compared one at a time, and the first difference returns false. mLines and
     * mManeuverDecorators are not compared.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null) {
            return false
        }
        if (other !is Vg3DEngineNavigationInstruction) {
            return false
        }
        if (this === other) {
            return true
        }
        if (!mLength.equals(other.mLength)) {
            return false
        }
        if (!mLayerName.contentEquals(other.mLayerName)) {
            return false
        }
        if (!mTime.equals(other.mTime)) {
            return false
        }
        if (!mTotalTime.equals(other.mTotalTime)) {
            return false
        }
        if (!mDuration.equals(other.mDuration)) {
            return false
        }
        if (mIsEndOrTransitionPoint != other.mIsEndOrTransitionPoint) {
            return false
        }
        if (mAttributes != other.mAttributes) {
            return false
        }
        if (mManeuverType != other.mManeuverType) {
            return false
        }
        if (mHeight != other.mHeight) {
            return false
        }
        if (!mModality.contentEquals(other.mModality)) {
            return false
        }
        if (mIndex != other.mIndex) {
            return false
        }
        if (!mPosition.equals(other.mPosition)) {
            return false
        }
        if (mNearPois != other.mNearPois) {
            return false
        }

        // Pairs each position with one unused matching position in the other list, so order is
        // ignored. For example, [A, B] against [B, A] gives 2, which equals the size, so they match.
        if (mPositions.size != other.mPositions.size) {
            return false
        } else {
            var i = 0
            // The other list is copied so that matches can be removed without changing the other
            // instance. Only mLatitude and mLongitude decide a match. With duplicates, [A, A]
            // against [A, B] removes the one A on the first pass and finds none on the second,
            // which gives 1, so the result is false.
            val unmatched = ArrayList(other.mPositions)
            for (position in mPositions) {
                val otherIndex = unmatched.indexOfFirst { otherPosition ->
                    otherPosition.mLatitude == position.mLatitude
                        && otherPosition.mLongitude == position.mLongitude
                }
                if (otherIndex >= 0) {
                    unmatched.removeAt(otherIndex)
                    i++
                }
            }
            if (i != mPositions.size) {
                return false
            }
        }

        return mDestinationIndex == other.mDestinationIndex
    }

    /**
     * Hashes only fields that equals also compares, so equal instructions hash alike. mPositions
     * adds only its size because equals ignores position order, and mPosition, mHeight and
     * mNearPois are left out.
     */
    override fun hashCode(): Int {
        var result = mLength.hashCode()
        result = 31 * result + mLayerName.hashCode()
        result = 31 * result + mTime.hashCode()
        result = 31 * result + mTotalTime.hashCode()
        result = 31 * result + mDuration.hashCode()
        result = 31 * result + mIsEndOrTransitionPoint.hashCode()
        result = 31 * result + mAttributes.hashCode()
        result = 31 * result + mManeuverType.hashCode()
        result = 31 * result + mModality.hashCode()
        result = 31 * result + mIndex
        result = 31 * result + mPositions.size
        result = 31 * result + mDestinationIndex
        return result
    }

    /**
     * Each list getter returns the stored list itself, so changes made through it change this
     * instance and what equals and hashCode see.
     */
    fun getAttributes(): ArrayList<String> {
        return mAttributes
    }

    fun getDestinationIndex(): Int {
        return mDestinationIndex
    }

    fun getDuration(): Double {
        return mDuration
    }

    /**
     * Read from the layer manager once, at construction. Later changes to mLayerName do not update
     * it.
     */
    fun getHeight(): Double {
        return mHeight
    }

    fun getIndex(): Int {
        return mIndex
    }

    fun getInstructionPositions(): ArrayList<Vg3DEnginePosition> {
        return mPositions
    }

    fun getLayerName(): String {
        return mLayerName
    }

    fun getLength(): Double {
        return mLength
    }

    fun getManeuverType(): Vg3DEngineManeuverType {
        return mManeuverType
    }

    fun getModality(): String {
        return mModality
    }

    fun getNearPois(): ArrayList<Vg3DEngineNearPoi> {
        return mNearPois
    }

    fun getPosition(): Vg3DEnginePosition {
        return mPosition
    }
}
