/*
 * Stands in for a place store that holds nothing: adds and removes do nothing, lookups find
 * nothing and both ID lists come back empty and read-only.
 */
package com.renlevex.visiomoveessential.utils;

import com.renlevex.visiomoveessential.model.VMEPlace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Null implementation of the PlaceDao, acting as a placeholder.
 */
public class VMEPlaceDaoNull implements VMEPlaceDao {
    @Override
    public void add(VMEPlace place) {
    }

    @Override
    public boolean contains(String id) {
        return false;
    }

    @Override
    public VMEPlace get(String id) {
        return null;
    }

    @Override
    public List<String> getActiveIDs() {
        // A new empty list on each call; trying to modify it throws UnsupportedOperationException.
        return Collections.unmodifiableList(new ArrayList<String>());
    }

    @Override
    public List<String> getAllIDs() {
        return Collections.unmodifiableList(new ArrayList<String>());
    }

    @Override
    public void remove(String id) {
    }
}
