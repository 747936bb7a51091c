package app.permission;

/**
 * Receives the answer to one permission request, under the request code it was made with.
 */
public abstract class PermissionRequestCallback {
    private final int requestCode;

    public PermissionRequestCallback(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public abstract void onResult(String[] permissions, int[] results);
}
