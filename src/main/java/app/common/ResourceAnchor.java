package app.common;

import com.fenvaza.mallcomm.R;

/**
 * A resource of the app's own package, which tells the package that owns the app's resources.
 */
public final class ResourceAnchor {
    public static final int id = R.string.app_name;
}
