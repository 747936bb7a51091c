/*
 * Keeps the places handed to add in two maps, split by whether they are dynamic, plus a list of
 * place IDs asked once from the map module at construction. Lookups try the non-dynamic map before
 * the dynamic one. Active IDs come from both maps, while all IDs join the module's list with the
 * dynamic keys only.
 */
package com.renlevex.visiomoveessential.utils;

import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgStringVector;
import com.renlevex.visiomoveessential.model.VMEPlace;
import com.renlevex.visiomoveessential.model.VMEPlaceDynamic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Concrete implementation of the PlaceDao.
 */
public class VMEPlaceDaoCore implements VMEPlaceDao {
    /**
     * Non-dynamic places added through add, keyed by their ID.
     */
    private Map<String, VMEPlace>           mPlaces = new HashMap<>();
    private Map<String, VMEPlaceDynamic>    mDynamicPlaces = new HashMap<>();
    /**
     * Filled only in the constructor and never changed by add or remove; stays empty when the
     * module is null.
     */
    private List<String>                    mAllPlaceIDs = new ArrayList<>();
    private VgIMapModule                    mVgMapModule;

    /**
     * Constructor.
     * @param mapModule The map module used to query all place IDs, may be null
     */
    public VMEPlaceDaoCore(VgIMapModule mapModule) {
        mVgMapModule = mapModule;
        // With a null module, getAllIDs returns only the dynamic place IDs.
        if (mVgMapModule != null) {
            VgStringVector placeIDs = new VgStringVector();
            mVgMapModule.queryAllPlaceIDs(placeIDs);
            for (int i = 0; i < placeIDs.size(); i++) {
                mAllPlaceIDs.add(placeIDs.get(i));
            }
        }
    }

    @Override
    public void add(VMEPlace place) {
        // A second add with an ID already in the chosen map replaces the earlier entry there.
        if (place instanceof VMEPlaceDynamic) {
            mDynamicPlaces.put(place.getID(), (VMEPlaceDynamic)place);
        } else {
            mPlaces.put(place.getID(), place);
        }
    }

    @Override
    public boolean contains(String id) {
        // Builds a fresh combined list on each call, so the cost grows with the number of IDs.
        return getAllIDs().contains(id);
    }

    @Override
    public VMEPlace get(String id) {
        // If both maps held the same ID, the non-dynamic place would be returned.
        VMEPlace place = mPlaces.get(id);
        if (null == place) {
            place = mDynamicPlaces.get(id);
        }
        return place;
    }

    @Override
    public List<String> getActiveIDs() {
        List<String> ids = new ArrayList<>();
        ids.addAll(mPlaces.keySet());
        ids.addAll(mDynamicPlaces.keySet());
        // A read-only copy, so later add or remove calls do not change a list already returned.
        return Collections.unmodifiableList(ids);
    }

    @Override
    public List<String> getAllIDs() {
        List<String> ids = new ArrayList<>();
        ids.addAll(mAllPlaceIDs);
        ids.addAll(mDynamicPlaces.keySet());
        return Collections.unmodifiableList(ids);
    }

    @Override
    public void remove(String id) {
        // Clears the ID from both maps; an unknown ID is ignored.
        mPlaces.remove(id);
        mDynamicPlaces.remove(id);
    }
}
