package app.permission;

import android.Manifest;

/**
 * The runtime permissions the app asks for, each with its requester.
 */
public enum PermissionType {
    LOCATION(new PermissionRequester(Manifest.permission.ACCESS_FINE_LOCATION));

    private final PermissionRequester requester;

    PermissionType(PermissionRequester requester) {
        this.requester = requester;
    }

    public PermissionRequester getRequester() {
        return requester;
    }
}
