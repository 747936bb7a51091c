/*
 * Null-safe equality, and one hash combined over several values, for model equals and hashCode
 * methods.
 */
package app.util;

import java.util.Arrays;
import java.util.Objects;

public class ObjectUtils {
    public static boolean equal(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static int hash(Object... values) {
        return Arrays.hashCode(values);
    }
}
