/*
 * Stores and reads single typed values in an Android Bundle. putValue always writes under the
 * fixed key "value", while getValue reads any key and checks the stored object's runtime type
 * against the requested class.
 */
package app.measurement;

import android.os.Bundle;

public abstract class BundleUtils {
    public static void putValue(Bundle bundle, Object value) {
        if (value instanceof Double) {
            bundle.putDouble("value", ((Double) value).doubleValue());
        } else if (value instanceof Long) {
            bundle.putLong("value", ((Long) value).longValue());
        } else {
            // Any other type, Integer and Boolean included, is stored as its string form, so value
            // must be non-null here.
            bundle.putString("value", value.toString());
        }
    }

    public static Object getValue(Bundle bundle, String name, Class clazz, Object defaultValue) {
        Object fallback = bundle.get(name);
        // A missing key returns defaultValue. A present value whose class is not the requested
        // one, or a subclass of it, throws IllegalStateException naming the key and both types.
        if (fallback == null) {
            return defaultValue;
        }
        if (clazz.isAssignableFrom(fallback.getClass())) {
            return fallback;
        }
        throw new IllegalStateException(String.format("Invalid conditional user property field type. '%s' expected [%s] but was [%s]", new Object[]{name, clazz.getCanonicalName(), fallback.getClass().getCanonicalName()}));
    }
}
