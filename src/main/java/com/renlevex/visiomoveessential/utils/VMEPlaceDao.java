package com.renlevex.visiomoveessential.utils;

import com.renlevex.visiomoveessential.model.VMEPlace;

import java.util.List;

/**
 * PlaceDao store Dynamic and Static Place objects.
 */
public interface VMEPlaceDao {

    /**
     * Add a place to the DAO.
     * @param place
     */
    void add(VMEPlace place);

    /**
     * Check if a place exists in the DAO.
     * @param id Place ID
     * @return true if place is in the DAO
     */
    boolean contains(String id);

    /**
     * Get the Place for the given ID.
     * @param id
     * @return The corresponding place or null if not found
     */
    VMEPlace get(String id);

    /**
     * Get the IDs of the places added to the DAO.
     * @return A list of place id
     */
    List<String> getActiveIDs();

    /**
     * Get all Place IDs.
     * @return A list of place id
     */
    List<String> getAllIDs();

    /**
     * Remove a place from the DAO.
     * @param id Place id.
     */
    void remove(String id);
}
