/*
 * Checks and requests one fixed group of runtime permissions through the hosting VenueConfig
 * activity, which routes the answer back to the callback.
 */
package app.permission;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import app.styles.VenueConfig;

/**
 * Tells whether the screen's activity holds a group of runtime permissions, and asks for them.
 */
public class PermissionRequester {
    private final String[] permissions;

    PermissionRequester(String... permissions) {
        this.permissions = permissions;
    }

    public boolean isGranted(VenueConfig config) {
        // Every permission must be granted, so the first missing one gives false. An empty group
        // counts as granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(config, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void request(VenueConfig config, PermissionRequestCallback callback) {
        config.requestPermissions(permissions, callback);
    }
}
