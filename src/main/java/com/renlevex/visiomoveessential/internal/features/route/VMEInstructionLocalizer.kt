/*
 * Builds one localized sentence per navigation instruction from three parts: a precondition
 * describing the move out of the previous step, an action for the current maneuver, and an
 * optional nearby-POI hint. The route request, POI data and venue layout must be set through their
 * setters before generateInstruction runs, because the helpers dereference them with !!. A shared
 * BooleanResult records whether a part kept the generic wording, and the near-POI hint is added
 * only when both the precondition and the action did. The joined text is then trimmed and its
 * first character upper-cased.
 */
package com.renlevex.visiomoveessential.internal.features.route

import android.content.Context
import com.renlevex.visiomoveessential.R
import com.renlevex.visiomoveessential.internal.datasource.poi.VMEPoiDao
import com.renlevex.visiomoveessential.internal.models.VMEVenueLayout
import com.renlevex.visiomoveessential.internal.utils.VMENavigationUtils
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineManeuverType
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEngineNavigation
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEngineNavigationInstruction
import com.renlevex.visiomoveessential.models.VMEPosition
import com.renlevex.visiomoveessential.models.VMERouteRequest
import java.util.Locale

/**
 * Class that localizes the instructions of a navigation
 */
internal class VMEInstructionLocalizer(private val context: Context) {

    /**
     * Supplies the origin and destinations. Destinations are indexed by each instruction's
     * destination index; a String entry is treated as a POI id, while a VMEPosition has no name to
     * show.
     */
    private var mRouteRequest: VMERouteRequest? = null
    private var mPoiDao: VMEPoiDao? = null
    private var mVenueLayout: VMEVenueLayout? = null

    /**
     * Sets pComplete to true, then back to false whenever it emits a specialised phrase (arrival,
     * floor change, modality change, entering or leaving a building). Only the fallback maneuver
     * text leaves it true. If pIndex is out of range, nothing is appended and pComplete keeps the
     * value set by the precondition.
     */
    private fun generateInstructionAction(
        pInstructions: Vg3DEngineNavigation,
        pIndex: Int, pComplete: BooleanResult
    ): String {
        val stringBuilder = StringBuilder()
        if (pIndex < pInstructions.numInstructions) {
            val allInstructions = pInstructions.getInstruction(pIndex)
            val nextInstruction =
                if (pIndex < pInstructions.numInstructions) pInstructions.getInstruction(
                    pIndex + 1
                ) else null

            val maneuver = VMENavigationUtils.correctManeuverType(pInstructions, pIndex)
            pComplete.mResult = true
            if (allInstructions != null) {
                when {
                    // END and WAYPOINT share the arrival phrase. Only a POI destination gets its
                    // name appended, through getPoiNameWithPoiID; a position destination ends
                    // after the action text.
                    maneuver == Vg3DEngineManeuverType.END || maneuver == Vg3DEngineManeuverType.WAYPOINT -> {
                        val destinationID =
                            mRouteRequest!!.mDestinations[allInstructions.getDestinationIndex()]
                        if (destinationID is String) {
                            stringBuilder.append(context.resources.getString(R.string.Navigation_ArriveAt))
                            stringBuilder.append(" ")
                            stringBuilder.append(
                                context.resources.getString(
                                    VMENavigationUtils.actionForManeuverType(
                                        maneuver
                                    )
                                )
                            )
                            stringBuilder.append(": ")
                            stringBuilder.append(getPoiNameWithPoiID(destinationID))
                        } else if (destinationID is VMEPosition) {
                            stringBuilder.append(context.resources.getString(R.string.Navigation_ArriveAt))
                            stringBuilder.append(" ")
                            stringBuilder.append(
                                context.resources.getString(
                                    VMENavigationUtils.actionForManeuverType(
                                        maneuver
                                    )
                                )
                            )
                        }
                        pComplete.mResult = false
                    }

                    // A floor change names the floor the next instruction lies on, using the venue
                    // layout's display name for that instruction's layer.
                    nextInstruction != null && (maneuver == Vg3DEngineManeuverType.GO_UP || maneuver == Vg3DEngineManeuverType.GO_DOWN) -> {
                        stringBuilder.append(
                            context.resources.getString(
                                VMENavigationUtils.actionForManeuverType(
                                    maneuver
                                )
                            )
                        )
                        stringBuilder.append(": ")
                        stringBuilder.append(
                            mVenueLayout!!.getDisplayNameByLayerName(
                                nextInstruction.getLayerName()
                            )
                        )
                        pComplete.mResult = false
                    }

                    // A modality change names the next instruction's modality. Its trailing space
                    // is removed by the final trim if it ends the text.
                    nextInstruction != null && maneuver == Vg3DEngineManeuverType.CHANGE_MODALITY -> {
                        stringBuilder.append(
                            context.resources.getString(
                                VMENavigationUtils.actionForManeuverType(
                                    maneuver
                                )
                            )
                        )
                        stringBuilder.append(": ")
                        stringBuilder.append(nextInstruction.getModality())
                        stringBuilder.append(" ")
                        pComplete.mResult = false
                    }
                    // A layer change is worded by where the current step is. From the global
                    // (outside) layer it enters the next building. Otherwise it exits the current
                    // building, and if the next step is also not outside it enters the next one
                    // too, e.g. building A to building B gives exit A and enter B.
                    nextInstruction != null && maneuver == Vg3DEngineManeuverType.CHANGE_LAYER
                    ->
                        if (isInstructionOutside(allInstructions)) {
                            stringBuilder.append(context.resources.getString(R.string.Navigation_Enter))
                            stringBuilder.append(": ")
                            stringBuilder.append(getBuildingNameWithFloorId(nextInstruction.getLayerName()))
                            stringBuilder.append(" ")
                            pComplete.mResult = false
                        } else {
                            stringBuilder.append(context.resources.getString(R.string.Navigation_Exit))
                            stringBuilder.append(": ")
                            stringBuilder.append(getBuildingNameWithFloorId(allInstructions.getLayerName()))
                            if (!isInstructionOutside(nextInstruction)) {
                                stringBuilder.append(" ")
                                stringBuilder.append(context.resources.getString(R.string.Navigation_And))
                                stringBuilder.append(" ")
                                stringBuilder.append(context.resources.getString(R.string.Navigation_Enter))
                                stringBuilder.append(": ")
                                stringBuilder.append(getBuildingNameWithFloorId(nextInstruction.getLayerName()))
                            }
                            pComplete.mResult = false
                        }

                    else -> stringBuilder.append(
                        context.resources.getString(
                            VMENavigationUtils.actionForManeuverType(
                                maneuver
                            )
                        )
                    )
                        .append(" ")
                }
            }
        }
        return stringBuilder.toString()
    }

    /**
     * Adds a near hint only for instructions after the first, and only from the first near POI.
     * The POI must exist and have a non-empty name.
     */
    private fun generateInstructionNear(
        pInstructions: Vg3DEngineNavigation, pIndex: Int
    ): String {
        val stringBuilder = StringBuilder()
        if (pIndex < pInstructions.numInstructions) {
            val instruction =
                pInstructions.getInstruction(pIndex)
            if (pIndex != 0 && instruction != null) {
                val near = instruction.getNearPois()

                if (near.size > 0) {
                    val poiID = near[0].mId
                    val poi = mPoiDao!![poiID]
                    if (poi != null) {
                        val poiName = poi.name
                        if (poiName != null && poiName.isNotEmpty()) {
                            stringBuilder.append(context.resources.getString(R.string.Navigation_Near))
                            stringBuilder.append(": ")
                            stringBuilder.append(getPoiNameWithPoiID(poiID))
                        }
                    }
                }
            }
        }
        return stringBuilder.toString()
    }

    /**
     * Describes the transition out of the previous step. At index 0 it speaks only when the origin
     * is a POI id (exit it, then). Later indexes switch on the previous instruction's maneuver: a
     * waypoint leaves that destination, a floor change says once at the current floor, and a layer
     * change says once outside or once inside. Any other maneuver leaves the text empty and
     * pComplete true.
     */
    private fun generateInstructionPrecondition(
        pInstructions: Vg3DEngineNavigation, pIndex: Int,
        pComplete: BooleanResult
    ): String {
        val stringBuilder = StringBuilder()
        pComplete.mResult = true
        val instruction =
            pInstructions.getInstruction(pIndex)

        if (pIndex == 0) {
            if (mRouteRequest!!.origin is String) {
                val originPoiID = mRouteRequest!!.origin as String
                stringBuilder.append(context.resources.getString(R.string.Navigation_Exit))
                stringBuilder.append(": ")
                stringBuilder.append(getPoiNameWithPoiID(originPoiID))
                stringBuilder.append(" ")
                stringBuilder.append(context.resources.getString(R.string.Navigation_Then))
                stringBuilder.append(" ")
                pComplete.mResult = false
            }
        } else if (instruction != null) {
            when (VMENavigationUtils.correctManeuverType(pInstructions, pIndex - 1)) {
                Vg3DEngineManeuverType.WAYPOINT -> {
                    val previousInstruction = pInstructions.getInstruction(pIndex - 1)
                    if (previousInstruction != null) {
                        val destinationID = mRouteRequest!!.mDestinations[previousInstruction.getDestinationIndex()]
                        if (destinationID is String) {
                            stringBuilder.append(context.resources.getString(R.string.Navigation_Exit))
                            stringBuilder.append(": ")
                            stringBuilder.append(getPoiNameWithPoiID(destinationID))
                            stringBuilder.append(" ")
                            stringBuilder.append(context.resources.getString(R.string.Navigation_Then))
                            stringBuilder.append(" ")
                        } else if (destinationID is VMEPosition) {
                            stringBuilder.append(context.resources.getString(R.string.Navigation_Leave))
                            stringBuilder.append(" ")
                            stringBuilder.append(context.resources.getString(R.string.Navigation_Waypoint))
                            stringBuilder.append(" ")
                            stringBuilder.append(context.resources.getString(R.string.Navigation_Then))
                            stringBuilder.append(" ")
                        }
                        // Set for any waypoint, even when the destination is neither a String nor
                        // a VMEPosition, so the near hint never follows a waypoint.
                        pComplete.mResult = false
                    }
                }

                Vg3DEngineManeuverType.GO_UP, Vg3DEngineManeuverType.GO_DOWN -> {
                    run {
                        // Uses the current instruction's layer, which is the floor reached by the
                        // previous floor change.
                        val buildingName =
                            mVenueLayout!!.getDisplayNameByLayerName(instruction.getLayerName())

                        stringBuilder.append(context.resources.getString(R.string.Navigation_OnceAt))
                        stringBuilder.append(" ")
                        stringBuilder.append(buildingName)
                        stringBuilder.append(", ")
                        pComplete.mResult = false
                    }
                }

                Vg3DEngineManeuverType.CHANGE_LAYER ->
                    if (isInstructionOutside(instruction)) {
                        stringBuilder.append(context.resources.getString(R.string.Navigation_OnceOutside))
                        stringBuilder.append(", ")
                        pComplete.mResult = false
                    } else {
                        stringBuilder.append(context.resources.getString(R.string.Navigation_OnceInside))
                        stringBuilder.append(", ")
                        pComplete.mResult = false
                    }

                else -> {}
            }
        }
        return stringBuilder.toString()
    }

    /**
     * Falls back to the raw floor id when no building is found or the building's name is empty.
     */
    private fun getBuildingNameWithFloorId(floorId: String): String {
        val building = mVenueLayout!!.getBuildingByFloorId(floorId)
        return if (building != null && building.name.isNotEmpty()) building.name else floorId
    }

    /**
     * Returns the POI name, the id itself if the name is empty, or the localized not-available
     * text when the POI is unknown.
     */
    private fun getPoiNameWithPoiID(poiID: String): String {
        val poi = mPoiDao!![poiID]
        if (poi != null) {
            return poi.name.ifEmpty { poiID }
        } else {
            return context.resources.getString(R.string.RouteSetupView_PoiNotAvailable)
        }
    }

    /**
     * A step counts as outside when it lies on the venue's global layer.
     */
    private fun isInstructionOutside(instruction: Vg3DEngineNavigationInstruction): Boolean {
        return instruction.getLayerName() == mVenueLayout!!.globalLayerName
    }

    /**
     * Generates the localized instruction for a given index
     *
     * @param pNavigation The navigation
     * @param pIndex  The index of the instruction to generate
     * @return The instruction as string
     */
    fun generateInstruction(
        pNavigation: Vg3DEngineNavigation,
        pIndex: Int
    ): String {
        // One BooleanResult is reused for both parts. Its value after the precondition is saved
        // first, because generateInstructionAction overwrites it.
        val complete = BooleanResult(false)
        val first = generateInstructionPrecondition(pNavigation, pIndex, complete)
        val preconditionComplete = complete.mResult
        val second = generateInstructionAction(
            pNavigation,
            pIndex,
            complete
        )
        // The near hint is appended only when neither part used a specialised phrase, e.g. a plain
        // turn mid-route. It is not appended to an arrival or to a step right after a floor
        // change.
        val third = if (preconditionComplete && complete.mResult) generateInstructionNear(pNavigation, pIndex) else ""


        var str = String.format("%s%s%s", first, second, third)

        if (str.isNotEmpty()) {
            var startPos = 0
            var endPos = str.length - 1
            // Iterate from left to right to find the position of
            // the first character that is not a white space
            var breakFlag = false
            // Trims the way String.trim does: characters whose code is at or below the space
            // (0x20) are dropped from both ends. E.g. "  turn left " gives startPos 2 and endPos
            // 10, yielding "turn left".
            while (!breakFlag && startPos <= endPos) {
                val c = str[startPos]
                if (c - ' ' <= 0) {
                    startPos++
                } else {
                    breakFlag = true
                }
            }

            // Iterate from right to left to find the position of
            // the first character that is not a white space
            breakFlag = false
            while (!breakFlag && endPos >= startPos) {
                val c = str[endPos]
                if (c - ' ' <= 0) {
                    endPos--
                } else {
                    breakFlag = true
                }
            }

            // endPos is now the position of the last character that is not a white space
            str = str.subSequence(startPos, endPos + 1).toString()
            // Capitalises only the first character, using Locale.ROOT so the casing does not
            // depend on the device locale, e.g. "turn left" becomes "Turn left".
            str = str.substring(0, 1).uppercase(Locale.ROOT) + str.substring(1, str.length)
        }
        return str
    }

    /**
     * The three setters must each be given a non-null value before generateInstruction runs, since
     * the helpers dereference these fields with !!.
     */
    fun setPoiData(mPoiDao: VMEPoiDao?) {
        this.mPoiDao = mPoiDao
    }

    fun setRouteRequest(mRouteRequest: VMERouteRequest?) {
        this.mRouteRequest = mRouteRequest
    }

    fun setVenueLayout(mVenueLayout: VMEVenueLayout?) {
        this.mVenueLayout = mVenueLayout
    }

    /**
     * Simple class which wraps a boolean to pass it by reference
     */
    private class BooleanResult(var mResult: Boolean)
}
