/*
 * Builds one readable navigation instruction from a computed route by joining three localized
 * parts: a precondition that depends on the route origin or the previous maneuver, an action for
 * the current maneuver, and an optional hint naming a nearby place. generateInstruction drives the
 * three private generators, which share a BooleanResult flag that decides whether the near hint
 * may be added. Place names come from the place DAO, floor and building names from the venue
 * layout, and origin and destination descriptors from the route request, so the three setters must
 * be called before generating. Maneuver types come from VMENavigationUtils.correctManeuverType,
 * not from the raw instruction.
 */
package com.renlevex.visiomoveessential.utils;

import android.content.Context;

import com.renlevex.libVisioMove.VgINavigationInstructionConstRefPtr;
import com.renlevex.libVisioMove.VgINavigationRefPtr;
import com.renlevex.libVisioMove.VgManeuverType;
import com.renlevex.libVisioMove.VgNearPlaceVector;
import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.interfaces.VMEComputeRouteInterface;
import com.renlevex.visiomoveessential.model.VMEBuilding;
import com.renlevex.visiomoveessential.model.VMEPlace;
import com.renlevex.visiomoveessential.model.VMEPosition;
import com.renlevex.visiomoveessential.model.VMEVenueLayout;

public class VMEInstructionLocalizer {

    /**
     * Used only to read localized strings from resources.
     */
    private Context mContext;
    private VMEPlaceDao mPlaceDao;
    private VMEVenueLayout mVenueLayout;
    /**
     * Its origin and its destinations list, indexed by an instruction's destination index, name
     * the places left and reached.
     */
    private VMEComputeRouteInterface.RouteRequest mRouteRequest;

    /* Mutable boolean used by the generate methods to report whether a
       "near" hint may be appended to the instruction */
    private static class BooleanResult {

        public boolean mResult;

        public BooleanResult(boolean result){
            mResult = result;
        }
    }

    public VMEInstructionLocalizer(Context context) {
        mContext = context;
    }

    public void setPlaceData(VMEPlaceDao placeDao) {
        mPlaceDao = placeDao;
    }

    public void setVenueLayout(VMEVenueLayout venueLayout) {
        mVenueLayout = venueLayout;
    }

    public void setRouteRequest(VMEComputeRouteInterface.RouteRequest routeRequest){
        mRouteRequest = routeRequest;
    }

    public String generateInstruction(VgINavigationRefPtr navRefPtr, int instructionId) {
        // Starts false, but the precondition step sets it before anything reads it.
        BooleanResult shouldAddNear = new BooleanResult(false);

        String preconditionString = generateInstructionPrecondition(navRefPtr,
                instructionId,
                shouldAddNear);
        // The flag must be copied here, because generateInstructionAction resets the same object
        // to false before deciding. It tells whether a precondition branch was taken, not whether
        // the text is empty: an origin given as a VMEPosition yields no text and still leaves it
        // true.
        boolean noPrecondition = shouldAddNear.mResult;
        String actionString = generateInstructionAction(navRefPtr, instructionId, shouldAddNear);
        String nearString = "";

        // The near hint is only added when there is no precondition and the action is a plain maneuver
        if(noPrecondition && shouldAddNear.mResult){
            // Instruction 0 never gets a hint here, since generateInstructionNear returns an empty
            // string for it.
            nearString = generateInstructionNear(navRefPtr, instructionId);
        }

        // Compute final instruction
        String finalInstruction =
                String.format("%s%s%s", preconditionString, actionString, nearString);
        // The precondition and plain action formats end in a space, so the joined text is trimmed
        // and then its first character upper-cased; for example "a b " becomes "A b".
        if (finalInstruction != null && finalInstruction.length() > 0) {
            finalInstruction = finalInstruction.trim();
            finalInstruction =
                    finalInstruction.substring(0, 1).toUpperCase() + finalInstruction.substring(1, finalInstruction.length());
        }

        return finalInstruction;
    }

    private boolean isInstructionOutside(VgINavigationInstructionConstRefPtr instruction) {
        // An instruction counts as outside when its layer is the venue's global layer; any other
        // layer is treated as a floor ID by getBuildingNameWithFloorId.
        return instruction.getLayer().equals(mVenueLayout.mGlobalLayerName);
    }

    private String getBuildingNameWithFloorId(String floorId) {
        VMEBuilding building = mVenueLayout.getBuildingForFloorId(floorId);
        // Falls back to the floor ID itself when no building owns the floor or the building's name
        // is empty.
        String buildingNameFromFloorID = floorId;
        if (building != null && building.mName.length() > 0) {
            buildingNameFromFloorID = building.mName;
        }
        return buildingNameFromFloorID;
    }

    private String getPlaceNameWithPlaceID(String placeID) {
        VMEPlace place = mPlaceDao.get(placeID);
        String placeName;

        // A known place shows its name, or its ID when the name is empty; an unknown ID shows the
        // localized not-available text instead.
        if (place != null) {
            placeName = placeID;
            if(place.getName().length() > 0){
                placeName = place.getName();
            }
        }
        else{
            placeName = mContext.getResources().getString(R.string.RouteSetupView_PlaceNotAvailable);
        }
        return placeName;
    }

    private String generateInstructionAction(VgINavigationRefPtr navRefPtr,
                                             int instructionId,
                                             BooleanResult shouldAddNear) {
        // The next instruction is read only by the floor, modality and layer-change branches
        // below, which take their target from it.
        VgINavigationInstructionConstRefPtr currentInstruction = navRefPtr.getInstruction(instructionId);
        VgINavigationInstructionConstRefPtr nextInstruction = navRefPtr.getInstruction(instructionId + 1);

        // The corrected type can differ from the raw one when the route request merges
        // floor-change instructions.
        VgManeuverType currentManeuverType = VMENavigationUtils.correctManeuverType(navRefPtr, instructionId);

        String actionString;
        // Cleared so that every branch except the plain-maneuver one forbids the near hint.
        shouldAddNear.mResult = false;

        if ((currentManeuverType == VgManeuverType.eVgManeuverTypeEnd)
                || (currentManeuverType == VgManeuverType.eVgManeuverTypeWaypoint)
                ) {
            // The current instruction's destination index picks the target from the request's
            // destinations: a String is a place ID and gets named, a VMEPosition has no name to
            // show, and any other descriptor gives an empty action.
            Object placeDescriptor = mRouteRequest.getDestinations().get((int) currentInstruction.getDestinationIndex());
            if(placeDescriptor instanceof String){
                String placeID = (String) placeDescriptor;
                String placeName = getPlaceNameWithPlaceID(placeID);
                actionString = String.format("%s %s: %s",
                        mContext.getResources().getString(R.string.Navigation_ArriveAt),
                        mContext.getResources().getString(VMENavigationUtils.actionForManeuverType(currentManeuverType)),
                        placeName);
            }
            else if(placeDescriptor instanceof VMEPosition){
                actionString = String.format("%s %s",
                        mContext.getResources().getString(R.string.Navigation_ArriveAt),
                        mContext.getResources().getString(VMENavigationUtils.actionForManeuverType(currentManeuverType)));
            }
            else {
                actionString = "";
            }

        } else if (currentManeuverType == VgManeuverType.eVgManeuverTypeGoUp
                || currentManeuverType == VgManeuverType.eVgManeuverTypeGoDown) {
            // The floor reached is the next instruction's layer, shown by the venue layout's
            // display name for it.
            String floorName = mVenueLayout.getDisplayNameForLayerName(nextInstruction.getLayer());
            actionString = String.format("%s: %s",
                    mContext.getResources().getString(VMENavigationUtils.actionForManeuverType(currentManeuverType)),
                    floorName);
        } else if (currentManeuverType == VgManeuverType.eVgManeuverTypeChangeModality) {
            // Names the modality the next instruction uses.
            actionString = String.format("%s: %s ",
                    mContext.getResources().getString(VMENavigationUtils.actionForManeuverType(currentManeuverType)),
                    nextInstruction.getModality());
        } else if (currentManeuverType == VgManeuverType.eVgManeuverTypeChangeLayer) {
            // Starting on the global layer means this change enters a building, named from the
            // next instruction's floor.
            if (isInstructionOutside(currentInstruction)) {
                String nextBuildingName = getBuildingNameWithFloorId(nextInstruction.getLayer());
                actionString = String.format("%s: %s ",
                        mContext.getResources().getString(R.string.Navigation_Enter),
                        nextBuildingName);
            } else {
                // The building being exited is found from the current layer. When the next
                // instruction is also indoors, "and enter" is appended with the building found
                // from the next instruction's layer.
                String prevBuildingName = getBuildingNameWithFloorId(currentInstruction.getLayer());
                actionString = String.format("%s: %s",
                        mContext.getResources().getString(R.string.Navigation_Exit),
                        prevBuildingName);
                if (!isInstructionOutside(nextInstruction)) {
                    String onceInside = String.format("%s %s %s: %s",
                            actionString,
                            mContext.getResources().getString(R.string.Navigation_And),
                            mContext.getResources().getString(R.string.Navigation_Enter),
                            getBuildingNameWithFloorId(nextInstruction.getLayer()));
                    actionString = onceInside;
                }
            }
        } else {
            // Every other type, Start and Unknown included, is spoken by its mapped action string
            // alone, followed by a space.
            actionString = String.format("%s ",
                    mContext.getResources().getString(VMENavigationUtils.actionForManeuverType
                            (currentManeuverType)));

            // Only a plain maneuver may be followed by a near hint
            shouldAddNear.mResult = true;
        }

        return actionString;
    }

    private String generateInstructionNear(VgINavigationRefPtr navRefPtr,
                                           int instructionId) {
        VgINavigationInstructionConstRefPtr currentInstruction = navRefPtr.getInstruction(instructionId);

        String nearString = "";

        // The first instruction never gets a near hint.
        if (instructionId != 0) {

            VgNearPlaceVector nearPlaces = currentInstruction.getNearPlaces();

            if (nearPlaces.size() > 0) {
                // Only the first near place is used; its MID is looked up as a place ID, so an
                // unknown MID yields the not-available text.
                String mid = nearPlaces.get(0).getMID();
                String placeName = getPlaceNameWithPlaceID(mid);
                nearString = String.format("%s: %s",
                        mContext.getResources().getString(R.string.Navigation_Near),
                        placeName);
            }
        }

        return nearString;
    }

    private String generateInstructionPrecondition(VgINavigationRefPtr navRefPtr,
                                                   int instructionId,
                                                   BooleanResult shouldAddNear) {
        // Defaults to allowing the near hint; each branch that handles a preceding event clears
        // it.
        shouldAddNear.mResult = true;

        VgINavigationInstructionConstRefPtr currentInstruction = navRefPtr.getInstruction(instructionId);

        String preconditionString = "";

        // The first instruction is preceded by leaving the origin, but only when the origin is a
        // place ID; a VMEPosition origin gives no precondition.
        if (instructionId == 0) {
            Object placeDescriptor = mRouteRequest.getOrigin();
            if(placeDescriptor instanceof String){
                String placeID = (String) placeDescriptor;
                String placeName = getPlaceNameWithPlaceID(placeID);

                String exitString = mContext.getResources().getString(R.string.Navigation_Exit);
                String thenString = mContext.getResources().getString(R.string.Navigation_Then);

                preconditionString = String.format("%s: %s %s ", exitString, placeName, thenString);
                shouldAddNear.mResult = false;
            }
        } else {
            // Later instructions depend on how the previous one ended, using the corrected type so
            // merged floor changes are recognized.
            VgManeuverType previousManeuverType = VMENavigationUtils.correctManeuverType(navRefPtr, instructionId - 1);

            if(previousManeuverType == VgManeuverType.eVgManeuverTypeWaypoint){
                VgINavigationInstructionConstRefPtr previousInstruction = navRefPtr.getInstruction(instructionId - 1);

                // The waypoint just reached is the previous instruction's destination: a place ID
                // becomes exit, name, then; a position becomes the generic leave-waypoint text;
                // any other descriptor leaves the text empty but still clears the flag.
                Object placeDescriptor = mRouteRequest.getDestinations().get((int) previousInstruction.getDestinationIndex());

                if(placeDescriptor instanceof String){
                    String placeID = (String) placeDescriptor;
                    String previousPlaceName = getPlaceNameWithPlaceID(placeID);

                    String exitString = mContext.getResources().getString(R.string.Navigation_Exit);
                    String thenString = mContext.getResources().getString(R.string.Navigation_Then);

                    preconditionString = String.format("%s: %s %s ", exitString, previousPlaceName, thenString);
                }
                else if(placeDescriptor instanceof VMEPosition){
                    String leaveString = mContext.getResources().getString(R.string.Navigation_Leave);
                    String waypointString = mContext.getResources().getString(R.string.Navigation_Waypoint);

                    String thenString = mContext.getResources().getString(R.string.Navigation_Then);

                    preconditionString = String.format("%s %s %s ", leaveString, waypointString, thenString);
                }
                shouldAddNear.mResult = false;
            }
            else if (previousManeuverType == VgManeuverType.eVgManeuverTypeGoDown ||
                    previousManeuverType == VgManeuverType.eVgManeuverTypeGoUp) {
                // After a floor change, the current instruction's layer is the floor just reached.
                String floorDisplayName = mVenueLayout.getDisplayNameForLayerName(currentInstruction.getLayer());
                String onceAtString = mContext.getResources().getString(R.string.Navigation_OnceAt);
                preconditionString = String.format("%s %s, ", onceAtString, floorDisplayName);
                shouldAddNear.mResult = false;
            } else if(previousManeuverType == VgManeuverType.eVgManeuverTypeChangeLayer) {

                // Whether the layer change led outside or inside is read from the current
                // instruction's layer, not the previous one.
                if (isInstructionOutside(currentInstruction)) {
                    String onceOutsideString = mContext.getResources().getString(R.string.Navigation_OnceOutside);
                    preconditionString = String.format("%s, ", onceOutsideString);
                } else {
                    String onceInsideString = mContext.getResources().getString(R.string.Navigation_OnceInside);
                    preconditionString = String.format("%s, ", onceInsideString);
                }
                shouldAddNear.mResult = false;
            }
        }

        return preconditionString;
    }

}
