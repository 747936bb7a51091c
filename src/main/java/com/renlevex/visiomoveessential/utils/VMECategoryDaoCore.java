/*
 * Keeps categories in a hash map keyed by each category's own ID, and serves lookups and ID
 * listings from that map.
 */
package com.renlevex.visiomoveessential.utils;

import com.renlevex.visiomoveessential.model.VMECategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VMECategoryDaoCore implements VMECategoryDao {

    private Map<String, VMECategory> mCategoryDao = new HashMap<>();

    @Override
    public void add(VMECategory category) {
        // A category whose ID is already present replaces the stored one.
        mCategoryDao.put(category.getID(), category);
    }

    public VMECategory get(String categoryID) {
        return mCategoryDao.get(categoryID);
    }

    /**
     * Return an unmodifiable list of all stored category IDs.
     */
    public List<String> getAllIDs() {
        // The keys are copied first, so later adds don't change a list already returned; hash map
        // order means the IDs come in no fixed order.
        List<String> allIDs = new ArrayList<>();
        allIDs.addAll(mCategoryDao.keySet());
        return Collections.unmodifiableList(allIDs);
    }
}
