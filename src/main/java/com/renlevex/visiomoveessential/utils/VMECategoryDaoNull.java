/*
 * Category store that keeps nothing: add discards its argument, get returns null for any ID, and
 * getAllIDs returns an empty list that cannot be modified.
 */
package com.renlevex.visiomoveessential.utils;

import com.renlevex.visiomoveessential.model.VMECategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VMECategoryDaoNull implements VMECategoryDao {

    @Override
    public void add(VMECategory category){

    }

    public VMECategory get(String categoryID) {
        return null;
    }

    public List<String> getAllIDs() {
        List<String> emptyList = new ArrayList<>();
        return Collections.unmodifiableList(emptyList);
    }

}
