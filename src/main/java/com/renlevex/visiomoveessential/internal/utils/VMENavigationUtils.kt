/*
 * Translates maneuver types from the 3D engine into what the SDK shows: marker and icon drawable
 * ids, their resource names as strings, action string ids, and public VMEManeuverType values. The
 * lookup tables are filled once in the object's initializer and only read afterwards.
 * correctManeuverType derives the type for one route instruction from the instruction after it,
 * and its result is the key for these lookups. A separate helper maps floor transition attribute
 * strings to VMEFloorTransitionType.
 */
package com.renlevex.visiomoveessential.internal.utils

import com.renlevex.visiomoveessential.R
import com.renlevex.visiomoveessential.enums.VMEFloorTransitionType
import com.renlevex.visiomoveessential.enums.VMEManeuverType
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineManeuverType
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEngineNavigation
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEngineNavigationInstruction

import java.util.HashMap

internal object VMENavigationUtils {

    /**
     * Action string ids. This is the only table with an UNKNOWN entry, so it holds seventeen keys
     * while every other table holds sixteen.
     */
    private var smManeuverActionRes: HashMap<Vg3DEngineManeuverType, Int> = HashMap()
    /**
     * Marker drawable ids, keyed by the same sixteen types as the icon table.
     */
    private val smManeuverMarkerResources: HashMap<Vg3DEngineManeuverType, Int> = HashMap()
    /**
     * Marker drawable names as plain strings. The getter turns a missing entry into "" instead of
     * null.
     */
    private val smManeuverMarkerAliasResources: HashMap<Vg3DEngineManeuverType, String> = HashMap()
    private var smManeuverIconResources: HashMap<Vg3DEngineManeuverType, Int> = HashMap()
    private var smManeuverIconAliasResources: HashMap<Vg3DEngineManeuverType, String> = HashMap()
    /**
     * Engine type to public type. UNKNOWN has no entry, so the lookup returns null for it.
     */
    private var smManeuverTypes: HashMap<Vg3DEngineManeuverType, VMEManeuverType> = HashMap()

    /**
     * Runs once, when the object is first accessed. No table is written anywhere else, so a new
     * engine maneuver type needs an entry in all six tables to get a marker, icon, alias, action
     * and public type.
     */
    init {
        smManeuverMarkerResources[Vg3DEngineManeuverType.GO_STRAIGHT] =
            R.drawable.vme_marker_instruction_go_straight
        smManeuverMarkerResources[Vg3DEngineManeuverType.TURN_GENTLE_RIGHT] =
            R.drawable.vme_marker_instruction_turn_gentle_right
        smManeuverMarkerResources[Vg3DEngineManeuverType.TURN_GENTLE_LEFT] =
            R.drawable.vme_marker_instruction_turn_gentle_left

        smManeuverMarkerResources[Vg3DEngineManeuverType.TURN_RIGHT] =
            R.drawable.vme_marker_instruction_turn_right
        smManeuverMarkerResources[Vg3DEngineManeuverType.TURN_LEFT] =
            R.drawable.vme_marker_instruction_turn_left
        smManeuverMarkerResources[Vg3DEngineManeuverType.TURN_SHARP_RIGHT] =
            R.drawable.vme_marker_instruction_turn_sharp_right
        smManeuverMarkerResources[Vg3DEngineManeuverType.TURN_SHARP_LEFT] =
            R.drawable.vme_marker_instruction_turn_sharp_left
        smManeuverMarkerResources[Vg3DEngineManeuverType.U_TURN_RIGHT] =
            R.drawable.vme_marker_instruction_uturn_right
        smManeuverMarkerResources[Vg3DEngineManeuverType.U_TURN_LEFT] =
            R.drawable.vme_marker_instruction_uturn_left

        smManeuverMarkerResources[Vg3DEngineManeuverType.START] =
            R.drawable.vme_marker_instruction_start
        smManeuverMarkerResources[Vg3DEngineManeuverType.END] =
            R.drawable.vme_marker_instruction_end

        smManeuverMarkerResources[Vg3DEngineManeuverType.GO_UP] =
            R.drawable.vme_marker_instruction_go_up
        smManeuverMarkerResources[Vg3DEngineManeuverType.GO_DOWN] =
            R.drawable.vme_marker_instruction_go_down

        smManeuverMarkerResources[Vg3DEngineManeuverType.CHANGE_MODALITY] =
            R.drawable.vme_marker_instruction_change_modality
        smManeuverMarkerResources[Vg3DEngineManeuverType.CHANGE_LAYER] =
            R.drawable.vme_marker_instruction_change_layer
        smManeuverMarkerResources[Vg3DEngineManeuverType.WAYPOINT] =
            R.drawable.vme_marker_instruction_waypoint

        smManeuverIconResources[Vg3DEngineManeuverType.GO_STRAIGHT] =
            R.drawable.vme_icon_instruction_go_straight
        smManeuverIconResources[Vg3DEngineManeuverType.TURN_GENTLE_RIGHT] =
            R.drawable.vme_icon_instruction_turn_gentle_right
        smManeuverIconResources[Vg3DEngineManeuverType.TURN_GENTLE_LEFT] =
            R.drawable.vme_icon_instruction_turn_gentle_left

        smManeuverIconResources[Vg3DEngineManeuverType.TURN_RIGHT] =
            R.drawable.vme_icon_instruction_turn_right
        smManeuverIconResources[Vg3DEngineManeuverType.TURN_LEFT] =
            R.drawable.vme_icon_instruction_turn_left
        smManeuverIconResources[Vg3DEngineManeuverType.TURN_SHARP_RIGHT] =
            R.drawable.vme_icon_instruction_turn_sharp_right
        smManeuverIconResources[Vg3DEngineManeuverType.TURN_SHARP_LEFT] =
            R.drawable.vme_icon_instruction_turn_sharp_left
        smManeuverIconResources[Vg3DEngineManeuverType.U_TURN_RIGHT] =
            R.drawable.vme_icon_instruction_uturn_right
        smManeuverIconResources[Vg3DEngineManeuverType.U_TURN_LEFT] =
            R.drawable.vme_icon_instruction_uturn_left

        smManeuverIconResources[Vg3DEngineManeuverType.START] =
            R.drawable.vme_icon_instruction_start
        smManeuverIconResources[Vg3DEngineManeuverType.END] =
            R.drawable.vme_icon_instruction_end

        smManeuverIconResources[Vg3DEngineManeuverType.GO_UP] =
            R.drawable.vme_icon_instruction_go_up
        smManeuverIconResources[Vg3DEngineManeuverType.GO_DOWN] =
            R.drawable.vme_icon_instruction_go_down

        smManeuverIconResources[Vg3DEngineManeuverType.CHANGE_MODALITY] =
            R.drawable.vme_icon_instruction_change_modality
        smManeuverIconResources[Vg3DEngineManeuverType.CHANGE_LAYER] =
            R.drawable.vme_icon_instruction_change_layer
        smManeuverIconResources[Vg3DEngineManeuverType.WAYPOINT] =
            R.drawable.vme_icon_instruction_waypoint

        // Because UNKNOWN is mapped only here, both action getters still find a string for it.
        smManeuverActionRes[Vg3DEngineManeuverType.UNKNOWN] =
            R.string.Navigation_Unknown
        smManeuverActionRes[Vg3DEngineManeuverType.GO_STRAIGHT] =
            R.string.Navigation_GoStraight
        smManeuverActionRes[Vg3DEngineManeuverType.TURN_GENTLE_RIGHT] =
            R.string.Navigation_TurnGentleRight
        smManeuverActionRes[Vg3DEngineManeuverType.TURN_GENTLE_LEFT] =
            R.string.Navigation_TurnGentleLeft

        smManeuverActionRes[Vg3DEngineManeuverType.TURN_RIGHT] =
            R.string.Navigation_TurnRight
        smManeuverActionRes[Vg3DEngineManeuverType.TURN_LEFT] =
            R.string.Navigation_TurnLeft
        smManeuverActionRes[Vg3DEngineManeuverType.TURN_SHARP_RIGHT] =
            R.string.Navigation_TurnSharpRight
        smManeuverActionRes[Vg3DEngineManeuverType.TURN_SHARP_LEFT] =
            R.string.Navigation_TurnSharpLeft
        smManeuverActionRes[Vg3DEngineManeuverType.U_TURN_RIGHT] =
            R.string.Navigation_UTurnRight
        smManeuverActionRes[Vg3DEngineManeuverType.U_TURN_LEFT] =
            R.string.Navigation_UTurnLeft

        smManeuverActionRes[Vg3DEngineManeuverType.START] =
            R.string.Navigation_Start
        smManeuverActionRes[Vg3DEngineManeuverType.END] = R.string.Navigation_End

        smManeuverActionRes[Vg3DEngineManeuverType.GO_UP] =
            R.string.Navigation_GoUp
        smManeuverActionRes[Vg3DEngineManeuverType.GO_DOWN] =
            R.string.Navigation_GoDown

        smManeuverActionRes[Vg3DEngineManeuverType.CHANGE_MODALITY] =
            R.string.Navigation_ChangeModality
        smManeuverActionRes[Vg3DEngineManeuverType.CHANGE_LAYER] =
            R.string.Navigation_ChangeLayer
        smManeuverActionRes[Vg3DEngineManeuverType.WAYPOINT] =
            R.string.Navigation_Waypoint

        smManeuverTypes[Vg3DEngineManeuverType.GO_STRAIGHT] =
            VMEManeuverType.GO_STRAIGHT
        smManeuverTypes[Vg3DEngineManeuverType.TURN_GENTLE_RIGHT] =
            VMEManeuverType.TURN_GENTLE_RIGHT
        smManeuverTypes[Vg3DEngineManeuverType.TURN_GENTLE_LEFT] =
            VMEManeuverType.TURN_GENTLE_LEFT

        smManeuverTypes[Vg3DEngineManeuverType.TURN_RIGHT] =
            VMEManeuverType.TURN_RIGHT
        smManeuverTypes[Vg3DEngineManeuverType.TURN_LEFT] =
            VMEManeuverType.TURN_LEFT
        smManeuverTypes[Vg3DEngineManeuverType.TURN_SHARP_RIGHT] =
            VMEManeuverType.TURN_SHARP_RIGHT
        smManeuverTypes[Vg3DEngineManeuverType.TURN_SHARP_LEFT] =
            VMEManeuverType.TURN_SHARP_LEFT
        // The engine's U_TURN_RIGHT and U_TURN_LEFT map to the public UTURN_RIGHT and UTURN_LEFT.
        smManeuverTypes[Vg3DEngineManeuverType.U_TURN_RIGHT] =
            VMEManeuverType.UTURN_RIGHT
        smManeuverTypes[Vg3DEngineManeuverType.U_TURN_LEFT] =
            VMEManeuverType.UTURN_LEFT

        smManeuverTypes[Vg3DEngineManeuverType.START] =
            VMEManeuverType.START
        smManeuverTypes[Vg3DEngineManeuverType.END] = VMEManeuverType.END

        smManeuverTypes[Vg3DEngineManeuverType.GO_UP] =
            VMEManeuverType.GO_UP
        smManeuverTypes[Vg3DEngineManeuverType.GO_DOWN] =
            VMEManeuverType.GO_DOWN

        smManeuverTypes[Vg3DEngineManeuverType.CHANGE_MODALITY] =
            VMEManeuverType.CHANGE_MODALITY
        smManeuverTypes[Vg3DEngineManeuverType.CHANGE_LAYER] =
            VMEManeuverType.CHANGE_LAYER
        smManeuverTypes[Vg3DEngineManeuverType.WAYPOINT] =
            VMEManeuverType.WAYPOINT

        // Each alias repeats the name of the matching marker drawable id above, so renaming a
        // drawable means updating both tables.
        smManeuverMarkerAliasResources[Vg3DEngineManeuverType.GO_STRAIGHT] =
            "vme_marker_instruction_go_straight"
        smManeuverMarkerAliasResources[Vg3DEngineManeuverType.TURN_GENTLE_RIGHT] =
            "vme_marker_instruction_turn_gentle_right"
        smManeuverMarkerAliasResources[Vg3DEngineManeuverType.TURN_GENTLE_LEFT] =
            "vme_marker_instruction_turn_gentle_left"

        smManeuverMarkerAliasResources[Vg3DEngineManeuverType.TURN_RIGHT] =
            "vme_marker_instruction_turn_right"
        smManeuverMarkerAliasResources[Vg3DEngineManeuverType.TURN_LEFT] =
            "vme_marker_instruction_turn_left"
        smManeuverMarkerAliasResources[Vg3DEngineManeuverType.TURN_SHARP_RIGHT] =
            "vme_marker_instruction_turn_sharp_right"
        smManeuverMarkerAliasResources[Vg3DEngineManeuverType.TURN_SHARP_LEFT] =
            "vme_marker_instruction_turn_sharp_left"
        smManeuverMarkerAliasResources[Vg3DEngineManeuverType.U_TURN_RIGHT] =
            "vme_marker_instruction_uturn_right"
        smManeuverMarkerAliasResources[Vg3DEngineManeuverType.U_TURN_LEFT] =
            "vme_marker_instruction_uturn_left"

        smManeuverMarkerAliasResources[Vg3DEngineManeuverType.START] =
            "vme_marker_instruction_start"
        smManeuverMarkerAliasResources[Vg3DEngineManeuverType.END] =
            "vme_marker_instruction_end"

        smManeuverMarkerAliasResources[Vg3DEngineManeuverType.GO_UP] =
            "vme_marker_instruction_go_up"
        smManeuverMarkerAliasResources[Vg3DEngineManeuverType.GO_DOWN] =
            "vme_marker_instruction_go_down"

        smManeuverMarkerAliasResources[Vg3DEngineManeuverType.CHANGE_MODALITY] =
            "vme_marker_instruction_change_modality"
        smManeuverMarkerAliasResources[Vg3DEngineManeuverType.CHANGE_LAYER] =
            "vme_marker_instruction_change_layer"
        smManeuverMarkerAliasResources[Vg3DEngineManeuverType.WAYPOINT] =
            "vme_marker_instruction_waypoint"

        // The icon aliases follow the same rule against the icon drawable ids.
        smManeuverIconAliasResources[Vg3DEngineManeuverType.GO_STRAIGHT] =
            "vme_icon_instruction_go_straight"
        smManeuverIconAliasResources[Vg3DEngineManeuverType.TURN_GENTLE_RIGHT] =
            "vme_icon_instruction_turn_gentle_right"
        smManeuverIconAliasResources[Vg3DEngineManeuverType.TURN_GENTLE_LEFT] =
            "vme_icon_instruction_turn_gentle_left"

        smManeuverIconAliasResources[Vg3DEngineManeuverType.TURN_RIGHT] =
            "vme_icon_instruction_turn_right"
        smManeuverIconAliasResources[Vg3DEngineManeuverType.TURN_LEFT] =
            "vme_icon_instruction_turn_left"
        smManeuverIconAliasResources[Vg3DEngineManeuverType.TURN_SHARP_RIGHT] =
            "vme_icon_instruction_turn_sharp_right"
        smManeuverIconAliasResources[Vg3DEngineManeuverType.TURN_SHARP_LEFT] =
            "vme_icon_instruction_turn_sharp_left"
        smManeuverIconAliasResources[Vg3DEngineManeuverType.U_TURN_RIGHT] =
            "vme_icon_instruction_uturn_right"
        smManeuverIconAliasResources[Vg3DEngineManeuverType.U_TURN_LEFT] =
            "vme_icon_instruction_uturn_left"

        smManeuverIconAliasResources[Vg3DEngineManeuverType.START] =
            "vme_icon_instruction_start"
        smManeuverIconAliasResources[Vg3DEngineManeuverType.END] =
            "vme_icon_instruction_end"

        smManeuverIconAliasResources[Vg3DEngineManeuverType.GO_UP] =
            "vme_icon_instruction_go_up"
        smManeuverIconAliasResources[Vg3DEngineManeuverType.GO_DOWN] =
            "vme_icon_instruction_go_down"

        smManeuverIconAliasResources[Vg3DEngineManeuverType.CHANGE_MODALITY] =
            "vme_icon_instruction_change_modality"
        smManeuverIconAliasResources[Vg3DEngineManeuverType.CHANGE_LAYER] =
            "vme_icon_instruction_change_layer"
        smManeuverIconAliasResources[Vg3DEngineManeuverType.WAYPOINT] =
            "vme_icon_instruction_waypoint"
    }

    // String resource of the action for a maneuver type, or the unknown action if none is mapped.
    fun actionForManeuverType(pManeuverType: Vg3DEngineManeuverType?): Int {
        return pManeuverType?.let { smManeuverActionRes[it] } ?: R.string.Navigation_Unknown
    }

    /**
     * Return the fixed maneuver type, if needed, according to the instruction and the next one.
     *
     * The maneuver type takes into account whether we are changing modality, floor, or arrive to
     * the destination.
     *
     * @param pNavigation   The current navigation.
     * @param iInstruction  The current instruction, which we want to correct the maneuver for.
     *
     */
    fun correctManeuverType(pNavigation: Vg3DEngineNavigation,
                            iInstruction: Int): Vg3DEngineManeuverType {
        // An index at or past the end gives UNKNOWN. A null instruction in the next step gives
        // UNKNOWN too, because that is the starting value.
        if (iInstruction >= pNavigation.numInstructions) return Vg3DEngineManeuverType.UNKNOWN

        var correctedManeuverType: Vg3DEngineManeuverType = Vg3DEngineManeuverType.UNKNOWN
        val instruction = pNavigation.getInstruction(iInstruction) ?: return correctedManeuverType
        // The engine's own type stands unless one of the checks below overrides it.
        correctedManeuverType = instruction.getManeuverType()
        val nextInstruction: Vg3DEngineNavigationInstruction? =
            if (iInstruction + 1 < pNavigation.numInstructions) {
                pNavigation.getInstruction(iInstruction + 1)
            } else {
                null
            }

        // The checks run in priority order: modality change, then destination index change, then
        // layer change. The first one that applies decides, so an instruction that changes both
        // modality and layer becomes CHANGE_MODALITY.
        if (nextInstruction != null) {
            if (instruction.getModality() != nextInstruction.getModality()) {
                correctedManeuverType = Vg3DEngineManeuverType.CHANGE_MODALITY
            } else if (instruction.getDestinationIndex() != nextInstruction.getDestinationIndex()) {
                // Chosen when the destination index differs between this instruction and the next,
                // even if their layers also differ.
                correctedManeuverType = Vg3DEngineManeuverType.WAYPOINT
            } else if (!instruction.getLayerName().contentEquals(nextInstruction.getLayerName())) {
                // Floor change.
                val instructionHeight = instruction.getHeight()
                val nextInstructionHeight = nextInstruction.getHeight()
                // The direction comes from the heights, not the layer names. A height of 0
                // followed by 4.5 gives GO_UP, 4.5 followed by 0 gives GO_DOWN, and equal heights
                // on differently named layers give CHANGE_LAYER.
                correctedManeuverType = if (nextInstructionHeight > instructionHeight) {
                    Vg3DEngineManeuverType.GO_UP
                } else if (nextInstructionHeight < instructionHeight) {
                    Vg3DEngineManeuverType.GO_DOWN
                } else {
                    Vg3DEngineManeuverType.CHANGE_LAYER
                }
            }
        } else {
            // The last instruction always becomes END, whatever type the engine reported for it.
            correctedManeuverType = Vg3DEngineManeuverType.END
        }

        return correctedManeuverType
    }

    /**
     * Returns null for UNKNOWN or any other type without an icon, so callers must handle a missing
     * drawable.
     */
    fun getIconResForManeuverType(pManeuverType: Vg3DEngineManeuverType): Int? {
        return smManeuverIconResources[pManeuverType]
    }

    /**
     * Falls back to "" rather than null, unlike the drawable id getters.
     */
    fun getIconAliasResForManeuverType(pManeuverType: Vg3DEngineManeuverType): String {
        return smManeuverIconAliasResources[pManeuverType] ?: ""
    }

    /**
     * Unlike actionForManeuverType, this returns null for an unmapped type instead of the unknown
     * action.
     */
    fun getManeuverActionManeuverType(pManeuverType: Vg3DEngineManeuverType): Int? {
        return smManeuverActionRes[pManeuverType]
    }

    /**
     * Returns null for UNKNOWN and for any other type that is not in the table.
     */
    fun getManeuverTypeForManeuverType(pManeuverType: Vg3DEngineManeuverType): VMEManeuverType? {
        return smManeuverTypes[pManeuverType]
    }

    /**
     * Returns "" when the type has no marker alias, including UNKNOWN.
     */
    fun getMarkerAliasForManeuverType(pManeuverType: Vg3DEngineManeuverType): String {
        return smManeuverMarkerAliasResources[pManeuverType] ?: ""
    }

    /**
     * Returns null for UNKNOWN or any other type without a marker drawable.
     */
    fun getMarkerResForManeuverType(pManeuverType: Vg3DEngineManeuverType): Int? {
        return smManeuverMarkerResources[pManeuverType]
    }

    /**
     * Converts a floor transition attribute to the corresponding floor transition type.
     *
     * @param pAttribute The floor transition attribute.
     * @return The corresponding floor transition type, or NONE if the attribute is null or not
     *         recognized.
     **/
    fun getFloorTransitionTypeFromAttribute(pAttribute: String?): VMEFloorTransitionType {
        // Matching is exact and case-sensitive, so "Lift" or " lift" falls to NONE. Only "lift"
        // maps to ELEVATOR, and "unknown" maps to UNKNOWN rather than NONE.
        return when (pAttribute) {
            "unknown" -> VMEFloorTransitionType.UNKNOWN
            "lift" -> VMEFloorTransitionType.ELEVATOR
            "escalator" -> VMEFloorTransitionType.ESCALATOR
            "stairway" -> VMEFloorTransitionType.STAIRWAY
            else -> {
                VMEFloorTransitionType.NONE
            }
        }
    }

}
