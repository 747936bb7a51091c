/*
 * Looks up app-level values from Android resources. The package name comes from the resource
 * anchor id when it resolves, and otherwise from the context's own package. The two getters look a
 * resource up by name and type in a given package and return null when it is absent.
 */
package app.measurement;

import android.content.Context;
import android.content.res.Resources;

import app.common.ResourceAnchor;

public abstract class ResourceUtils {
    public static String getResourcePackageName(Context context) {
        try {
            return context.getResources().getResourcePackageName(ResourceAnchor.id);
        } catch (Resources.NotFoundException e) {
            return context.getPackageName();
        }
    }

    public static final String getGoogleAppId(String name, Resources resources, String packageName) {
        String appId = null;
        // getIdentifier returns 0 when no such resource exists, which leaves the result null
        // without attempting a read.
        int identifier = resources.getIdentifier("google_app_id", "string", packageName);
        if (identifier != 0) {
            try {
                appId = resources.getString(identifier);
            } catch (Resources.NotFoundException e) {
                // missing resource: result stays null
            }
        }
        return appId;
    }

    public static final Boolean getForceDisableUpdates(String name, Resources resources, String packageName) {
        Boolean forceDisable = null;
        int identifier = resources.getIdentifier("google_analytics_force_disable_updates", "bool", packageName);
        if (identifier != 0) {
            try {
                // Boxed so that an absent resource (null) stays distinct from an explicit false.
                forceDisable = Boolean.valueOf(resources.getBoolean(identifier));
            } catch (Resources.NotFoundException e) {
                // missing resource: result stays null
            }
        }
        return forceDisable;
    }
}
