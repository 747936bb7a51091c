package com.fenvaza.mallcomm.Helpers;

/**
 * What a category enables: a feed of posts and events.
 */
public class CategorySettings {

    private final boolean feedEnabled;
    private final boolean eventEnabled;

    public CategorySettings(boolean feedEnabled, boolean eventEnabled) {
        this.feedEnabled = feedEnabled;
        this.eventEnabled = eventEnabled;
    }

    public boolean isFeedEnabled() {
        return feedEnabled;
    }

    public boolean isEventEnabled() {
        return eventEnabled;
    }
}
