/*
 * Static lookup tables and helpers for the library's maneuver types: four maps, filled once during
 * class initialization, turn a VgManeuverType into a marker drawable, an icon drawable, a
 * localized action string resource, or the route interface's own ManeuverType. correctManeuverType
 * re-derives an instruction's maneuver by comparing it with the following instruction when the
 * route request merges floor-change instructions; VMEInstructionLocalizer relies on it for both
 * the current and the previous instruction. Only the action map has an entry for Unknown; the
 * other three cover the same sixteen types.
 */
package com.renlevex.visiomoveessential.utils;

import com.renlevex.libVisioMove.VgINavigationInstructionConstRefPtr;
import com.renlevex.libVisioMove.VgINavigationRefPtr;
import com.renlevex.libVisioMove.VgManeuverType;
import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.interfaces.VMEComputeRouteInterface;

import java.util.HashMap;

public class VMENavigationUtils {

    // <ManeuverType Marker Icon Maps>
    private static HashMap<VgManeuverType, Integer> smManeuverMarkerResources = new HashMap<>();
    private static HashMap<VgManeuverType, Integer> smManeuverIconResources;
    private static HashMap<VgManeuverType, Integer> smManeuverActionRes;
    private static HashMap<VgManeuverType, VMEComputeRouteInterface.ManeuverType> smManeuverTypes;

    static {
        smManeuverMarkerResources.put(VgManeuverType.eVgManeuverTypeGoStraight, R.drawable.marker_instruction_go_straight);
        smManeuverMarkerResources.put(VgManeuverType.eVgManeuverTypeTurnGentleRight, R.drawable.marker_instruction_turn_gentle_right);
        smManeuverMarkerResources.put(VgManeuverType.eVgManeuverTypeTurnGentleLeft, R.drawable.marker_instruction_turn_gentle_left);
        smManeuverMarkerResources.put(VgManeuverType.eVgManeuverTypeTurnRight, R.drawable.marker_instruction_turn_right);
        smManeuverMarkerResources.put(VgManeuverType.eVgManeuverTypeTurnLeft, R.drawable.marker_instruction_turn_left);
        smManeuverMarkerResources.put(VgManeuverType.eVgManeuverTypeTurnSharpRight, R.drawable.marker_instruction_turn_sharp_right);
        smManeuverMarkerResources.put(VgManeuverType.eVgManeuverTypeTurnSharpLeft, R.drawable.marker_instruction_turn_sharp_left);
        smManeuverMarkerResources.put(VgManeuverType.eVgManeuverTypeUTurnRight, R.drawable.marker_instruction_uturn_right);
        smManeuverMarkerResources.put(VgManeuverType.eVgManeuverTypeUTurnLeft, R.drawable.marker_instruction_uturn_left);
        smManeuverMarkerResources.put(VgManeuverType.eVgManeuverTypeStart, R.drawable.marker_instruction_start);
        smManeuverMarkerResources.put(VgManeuverType.eVgManeuverTypeEnd, R.drawable.marker_instruction_end);
        smManeuverMarkerResources.put(VgManeuverType.eVgManeuverTypeGoUp, R.drawable.marker_instruction_go_up);
        smManeuverMarkerResources.put(VgManeuverType.eVgManeuverTypeGoDown, R.drawable.marker_instruction_go_down);
        smManeuverMarkerResources.put(VgManeuverType.eVgManeuverTypeChangeModality, R.drawable.marker_instruction_change_modality);
        smManeuverMarkerResources.put(VgManeuverType.eVgManeuverTypeChangeLayer, R.drawable.marker_instruction_change_layer);
        smManeuverMarkerResources.put(VgManeuverType.eVgManeuverTypeWaypoint, R.drawable.marker_instruction_waypoint);
    }
    // </ManeuverType Marker Icon Maps>

    // <ManeuverType Icon Maps>
    static {
        smManeuverIconResources = new HashMap<>();
        smManeuverIconResources.put(VgManeuverType.eVgManeuverTypeGoStraight, R.drawable.icon_instruction_go_straight);
        smManeuverIconResources.put(VgManeuverType.eVgManeuverTypeTurnGentleRight, R.drawable.icon_instruction_turn_gentle_right);
        smManeuverIconResources.put(VgManeuverType.eVgManeuverTypeTurnGentleLeft, R.drawable.icon_instruction_turn_gentle_left);
        smManeuverIconResources.put(VgManeuverType.eVgManeuverTypeTurnRight, R.drawable.icon_instruction_turn_right);
        smManeuverIconResources.put(VgManeuverType.eVgManeuverTypeTurnLeft, R.drawable.icon_instruction_turn_left);
        smManeuverIconResources.put(VgManeuverType.eVgManeuverTypeTurnSharpRight, R.drawable.icon_instruction_turn_sharp_right);
        smManeuverIconResources.put(VgManeuverType.eVgManeuverTypeTurnSharpLeft, R.drawable.icon_instruction_turn_sharp_left);
        smManeuverIconResources.put(VgManeuverType.eVgManeuverTypeUTurnRight, R.drawable.icon_instruction_uturn_right);
        smManeuverIconResources.put(VgManeuverType.eVgManeuverTypeUTurnLeft, R.drawable.icon_instruction_uturn_left);
        smManeuverIconResources.put(VgManeuverType.eVgManeuverTypeStart, R.drawable.icon_instruction_start);
        smManeuverIconResources.put(VgManeuverType.eVgManeuverTypeEnd, R.drawable.icon_instruction_end);
        smManeuverIconResources.put(VgManeuverType.eVgManeuverTypeGoUp, R.drawable.icon_instruction_go_up);
        smManeuverIconResources.put(VgManeuverType.eVgManeuverTypeGoDown, R.drawable.icon_instruction_go_down);
        smManeuverIconResources.put(VgManeuverType.eVgManeuverTypeChangeModality, R.drawable.icon_instruction_change_modality);
        smManeuverIconResources.put(VgManeuverType.eVgManeuverTypeChangeLayer, R.drawable.icon_instruction_change_layer);
        smManeuverIconResources.put(VgManeuverType.eVgManeuverTypeWaypoint, R.drawable.icon_instruction_waypoint);
    }
    // </ManeuverType Icon Maps>

    // <ManeuverType Action Resource Maps>
    static {
        smManeuverActionRes = new HashMap<>();
        // Unknown is mapped here, so its action text can also be fetched through
        // getManeuverActionManeuverType.
        smManeuverActionRes.put(VgManeuverType.eVgManeuverTypeUnknown, R.string.Navigation_Unknown);
        smManeuverActionRes.put(VgManeuverType.eVgManeuverTypeGoStraight, R.string.Navigation_GoStraight);
        smManeuverActionRes.put(VgManeuverType.eVgManeuverTypeTurnGentleRight, R.string.Navigation_TurnGentleRight);
        smManeuverActionRes.put(VgManeuverType.eVgManeuverTypeTurnGentleLeft, R.string.Navigation_TurnGentleLeft);
        smManeuverActionRes.put(VgManeuverType.eVgManeuverTypeTurnRight, R.string.Navigation_TurnRight);
        smManeuverActionRes.put(VgManeuverType.eVgManeuverTypeTurnLeft, R.string.Navigation_TurnLeft);
        smManeuverActionRes.put(VgManeuverType.eVgManeuverTypeTurnSharpRight, R.string.Navigation_TurnSharpRight);
        smManeuverActionRes.put(VgManeuverType.eVgManeuverTypeTurnSharpLeft, R.string.Navigation_TurnSharpLeft);
        smManeuverActionRes.put(VgManeuverType.eVgManeuverTypeUTurnRight, R.string.Navigation_UTurnRight);
        smManeuverActionRes.put(VgManeuverType.eVgManeuverTypeUTurnLeft, R.string.Navigation_UTurnLeft);
        smManeuverActionRes.put(VgManeuverType.eVgManeuverTypeStart, R.string.Navigation_Start);
        smManeuverActionRes.put(VgManeuverType.eVgManeuverTypeEnd, R.string.Navigation_End);
        smManeuverActionRes.put(VgManeuverType.eVgManeuverTypeGoUp, R.string.Navigation_GoUp);
        smManeuverActionRes.put(VgManeuverType.eVgManeuverTypeGoDown, R.string.Navigation_GoDown);
        smManeuverActionRes.put(VgManeuverType.eVgManeuverTypeChangeModality, R.string.Navigation_ChangeModality);
        smManeuverActionRes.put(VgManeuverType.eVgManeuverTypeChangeLayer, R.string.Navigation_ChangeLayer);
        smManeuverActionRes.put(VgManeuverType.eVgManeuverTypeWaypoint, R.string.Navigation_Waypoint);
    }
    // </ManeuverType Action Resource Maps>

    //<ManeuverType Conversion>
    static {
        // Converts the library enum to the public interface enum; Unknown has no entry.
        smManeuverTypes = new HashMap<>();
        smManeuverTypes.put(VgManeuverType.eVgManeuverTypeGoStraight, VMEComputeRouteInterface.ManeuverType.GO_STRAIGHT);
        smManeuverTypes.put(VgManeuverType.eVgManeuverTypeTurnGentleRight, VMEComputeRouteInterface.ManeuverType.TURN_GENTLE_RIGHT);
        smManeuverTypes.put(VgManeuverType.eVgManeuverTypeTurnGentleLeft, VMEComputeRouteInterface.ManeuverType.TURN_GENTLE_LEFT);
        smManeuverTypes.put(VgManeuverType.eVgManeuverTypeTurnRight, VMEComputeRouteInterface.ManeuverType.TURN_RIGHT);
        smManeuverTypes.put(VgManeuverType.eVgManeuverTypeTurnLeft, VMEComputeRouteInterface.ManeuverType.TURN_LEFT);
        smManeuverTypes.put(VgManeuverType.eVgManeuverTypeTurnSharpRight, VMEComputeRouteInterface.ManeuverType.TURN_SHARP_RIGHT);
        smManeuverTypes.put(VgManeuverType.eVgManeuverTypeTurnSharpLeft, VMEComputeRouteInterface.ManeuverType.TURN_SHARP_LEFT);
        smManeuverTypes.put(VgManeuverType.eVgManeuverTypeUTurnRight, VMEComputeRouteInterface.ManeuverType.UTURN_RIGHT);
        smManeuverTypes.put(VgManeuverType.eVgManeuverTypeUTurnLeft, VMEComputeRouteInterface.ManeuverType.UTURN_LEFT);
        smManeuverTypes.put(VgManeuverType.eVgManeuverTypeStart, VMEComputeRouteInterface.ManeuverType.START);
        smManeuverTypes.put(VgManeuverType.eVgManeuverTypeEnd, VMEComputeRouteInterface.ManeuverType.END);
        smManeuverTypes.put(VgManeuverType.eVgManeuverTypeGoUp, VMEComputeRouteInterface.ManeuverType.GO_UP);
        smManeuverTypes.put(VgManeuverType.eVgManeuverTypeGoDown, VMEComputeRouteInterface.ManeuverType.GO_DOWN);
        smManeuverTypes.put(VgManeuverType.eVgManeuverTypeChangeModality, VMEComputeRouteInterface.ManeuverType.CHANGE_MODALITY);
        smManeuverTypes.put(VgManeuverType.eVgManeuverTypeChangeLayer, VMEComputeRouteInterface.ManeuverType.CHANGE_LAYER);
        smManeuverTypes.put(VgManeuverType.eVgManeuverTypeWaypoint, VMEComputeRouteInterface.ManeuverType.WAYPOINT);
    }
    //</ManeuverType Conversion>

    public static int actionForManeuverType(VgManeuverType type) {
        // Checks for a missing entry before unboxing, so any type without one falls back to the
        // Unknown string.
        Integer actionRes = smManeuverActionRes.get(type);
        if (actionRes != null) {
            return actionRes;
        }
        return R.string.Navigation_Unknown;
    }

    public static VgManeuverType correctManeuverType(VgINavigationRefPtr navigationRef, int instructionIndex) {

        // Starts from the instruction's own maneuver type, which is returned unchanged unless the
        // route's request parameters turn on merging of floor-change instructions.
        VgINavigationInstructionConstRefPtr currentInstruction =
                new VgINavigationInstructionConstRefPtr(navigationRef.getInstruction(instructionIndex));
        VgManeuverType type = currentInstruction.getManeuverType();

        // With merging on, the type is recomputed against the next instruction in priority order:
        // no valid next instruction gives End, then a modality change, then a destination index
        // change, then a layer change; if none differ, the raw type is kept.
        if (navigationRef.getRequestParameters().getMMergeFloorChangeInstructions()) {
            VgINavigationInstructionConstRefPtr nextInstruction = new VgINavigationInstructionConstRefPtr(navigationRef.getInstruction(instructionIndex + 1));

            if (!nextInstruction.isValid()) {
                type = VgManeuverType.eVgManeuverTypeEnd;
            } else if (!currentInstruction.getModality().equals(nextInstruction.getModality())) {
                // Because modality is checked first, an instruction that changes both modality and
                // floor is reported as ChangeModality.
                type = VgManeuverType.eVgManeuverTypeChangeModality;
            } else if (currentInstruction.getDestinationIndex() != nextInstruction.getDestinationIndex()) {
                // A differing destination index means the next leg heads for another destination,
                // so this instruction ends at a waypoint.
                type = VgManeuverType.eVgManeuverTypeWaypoint;
            } else if (!currentInstruction.getLayer().equals(nextInstruction.getLayer())) {
                // On a layer change the heights decide direction: current 0.0 and next 4.5 gives
                // GoUp, the reverse gives GoDown, and equal heights give ChangeLayer.
                float currentHeight = currentInstruction.getHeight();
                float nextHeight = nextInstruction.getHeight();

                if (nextHeight > currentHeight) {
                    type = VgManeuverType.eVgManeuverTypeGoUp;
                } else if (nextHeight < currentHeight) {
                    type = VgManeuverType.eVgManeuverTypeGoDown;
                } else {
                    // Different layer at the same height
                    type = VgManeuverType.eVgManeuverTypeChangeLayer;
                }
            }
        }

        return type;
    }

    /**
     * The map's Integer is unboxed to int, so the type must have an entry; Unknown has none here.
     */
    public static int getIconResForManeuverType(VgManeuverType type) {
        return smManeuverIconResources.get(type);
    }

    /**
     * Unboxed like the icon lookup, but Unknown is mapped too, so all seventeen keys resolve;
     * actionForManeuverType is the variant with a fallback.
     */
    public static int getManeuverActionManeuverType(VgManeuverType type) {
        return smManeuverActionRes.get(type);
    }

    public static VMEComputeRouteInterface.ManeuverType getManeuverTypeForManeuverType(VgManeuverType type) {
        // Returns null for a type with no entry, such as Unknown, since no unboxing happens.
        return smManeuverTypes.get(type);
    }

    /**
     * Unboxed from the map, so only the sixteen mapped types can be passed.
     */
    public static int getMarkerResForManeuverType(VgManeuverType type) {
        return smManeuverMarkerResources.get(type);
    }

}
