/*
 * Contract for a store of categories keyed by ID: adding one, looking one up by ID, and listing
 * every stored ID.
 */
package com.renlevex.visiomoveessential.utils;

import com.renlevex.visiomoveessential.model.VMECategory;

import java.util.List;

public interface VMECategoryDao {

    void add(VMECategory category);

    VMECategory get(String categoryID);

    List<String> getAllIDs();

}
