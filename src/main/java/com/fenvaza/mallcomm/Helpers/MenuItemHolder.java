package com.fenvaza.mallcomm.Helpers;

import app.menu.MenuItem;

/**
 * Hands the menu item a navigation came from to the screen it opens.
 */
public class MenuItemHolder {
    private final MenuItem item;

    public MenuItemHolder(MenuItem item) {
        this.item = item;
    }

    public MenuItem getItem() {
        return item;
    }
}
