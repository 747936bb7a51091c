package app.styles;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import app.permission.PermissionRequestCallback;

/**
 * The activity that hosts the app's screens, as the screens see it: permission requests and the
 * location client go through it. Each request's answer reaches the callback it was made with.
 */
public abstract class VenueConfig extends FragmentActivity {
    private final SparseArray<PermissionRequestCallback> permissionCallbacks = new SparseArray<>();

    public void requestPermissions(String[] permissions, PermissionRequestCallback callback) {
        permissionCallbacks.put(callback.getRequestCode(), callback);
        requestPermissions(permissions, callback.getRequestCode());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] results) {
        super.onRequestPermissionsResult(requestCode, permissions, results);
        PermissionRequestCallback callback = permissionCallbacks.get(requestCode);
        if (callback != null) {
            permissionCallbacks.remove(requestCode);
            callback.onResult(permissions, results);
        }
    }
}
