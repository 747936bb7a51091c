package com.fenvaza.mallcomm.Helpers;

import android.graphics.Color;

/**
 * Colours used when the app's JSON gives none.
 */
public class ColorDefaults {
    public static int getBadgeBackgroundColour() {
        return Color.RED;
    }

    public static int getBadgeTextColour() {
        return Color.WHITE;
    }
}
