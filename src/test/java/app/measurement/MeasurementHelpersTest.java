/*
 * Runs under Robolectric and checks two helper classes. A typed value put into a Bundle is read
 * back under the key "value", and a missing key yields the given default. Lookups by name return
 * the app's resource package and no Google app id for "app".
 */
package app.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MeasurementHelpersTest {

    @Test
    public void typedValueGoesIntoABundleAndComesBack() {
        Bundle bundle = new Bundle();
        BundleUtils.putValue(bundle, 42L);
        assertEquals(42L, BundleUtils.getValue(bundle, "value", Long.class, null));
        assertEquals("x", BundleUtils.getValue(bundle, "missing", String.class, "x"));
    }

    @Test
    public void resourcesAreLookedUpByName() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("com.fenvaza.mallcomm", ResourceUtils.getResourcePackageName(context));
        assertNull(ResourceUtils.getGoogleAppId("app", context.getResources(), context.getPackageName()));
    }
}
