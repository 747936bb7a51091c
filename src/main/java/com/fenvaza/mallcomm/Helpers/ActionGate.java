package com.fenvaza.mallcomm.Helpers;

import com.fenvaza.mallcomm.MainActivity;

/**
 * Keeps the router of the screen on show and the category that screen shows, so a navigation to
 * the category already on show is handled there instead of opening it again.
 */
public class ActionGate {
    private static final ActionGate instance = new ActionGate();

    private ActionRouter router;
    private int categoryId;

    public static ActionGate getInstance() {
        return instance;
    }

    public ActionRouter getRouter() {
        return router;
    }

    void setRouter(ActionRouter router) {
        this.router = router;
        this.categoryId = 0;
    }

    void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * True when the category is already on show: a reload or refresh opens it again in place,
     * otherwise it stays as it is. False when another screen is on show.
     */
    public boolean handleCategory(int categoryId, boolean reload, boolean refresh) {
        if (router == null || categoryId != this.categoryId) {
            return false;
        }
        if (reload || refresh) {
            CentreHelper.openCategory(MainActivity.getInstance(), null, categoryId, router);
        }
        return true;
    }
}
