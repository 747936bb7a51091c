/*
 * Holds one app-wide list of categories, which the main screen fills once they are read. Lookups
 * scan the list in order, so the first match wins when ids or keys repeat.
 */
package com.fenvaza.mallcomm.api.managers;

import java.util.ArrayList;
import java.util.List;

import models.CategoryRecord;

/**
 * The centre's content as loaded: its categories.
 */
public class ContentManager {
    private static final ContentManager instance = new ContentManager();

    private final List<CategoryRecord> categories = new ArrayList<>();

    public static ContentManager getInstance() {
        return instance;
    }

    public void setCategories(List<CategoryRecord> categories) {
        // Clearing first makes this a replacement; the elements are copied in, so later changes to
        // the caller's list are not seen.
        this.categories.clear();
        this.categories.addAll(categories);
    }

    /**
     * Null when no category has the id.
     */
    public CategoryRecord getCategory(int id) {
        for (CategoryRecord category : categories) {
            if (category.getId() == id) {
                return category;
            }
        }
        return null;
    }

    /**
     * Null when no category has the key.
     */
    public CategoryRecord findCategory(String key) {
        for (CategoryRecord category : categories) {
            // A null key matches nothing, not even a category whose key is null.
            if (key != null && key.equals(category.getKey())) {
                return category;
            }
        }
        return null;
    }
}
