/*
 * Tests MenuAction against the launcher under Robolectric: an action read from JSON must survive a
 * Parcel round trip unchanged, navigate the launcher to the picked category, and resolve fields
 * that several JSON keys can name. The shown helper drains the main looper before reading the
 * content fragment, so any navigation queued by navigate has run by the time a test checks the
 * screen.
 */
package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Parcel;

import com.fenvaza.mallcomm.MainActivity;
import com.fenvaza.mallcomm.ScreenFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuActionTest {
    /**
     * Idles the main looper first so pending fragment transactions run, then casts whatever sits
     * in the content container to ScreenFragment.
     */
    private static ScreenFragment shown(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return (ScreenFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void actionFromJsonOrParcelNavigates() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The JSON names the type with "action" and the category with "categoryid", so the test
        // also covers the alternative keys.
        MenuAction action = MenuAction.fromJson(new JSONObject("{\"action\":\"PICKED\",\"categoryid\":7,\"reload_current\":true}"));
        Parcel parcel = Parcel.obtain();
        action.writeToParcel(parcel, 0);
        // Rewinds the parcel to its start before reading; otherwise createFromParcel would begin
        // at the end of the written data.
        parcel.setDataPosition(0);
        MenuAction copy = MenuAction.CREATOR.createFromParcel(parcel);
        assertEquals(action, copy);
        // The copy must equal the original, and refreshCurrent is still null even though the JSON
        // carried "reload_current": true.
        assertNull(copy.refreshCurrent);

        // navigate, given the router of the action's own type, must report success, and the
        // fragment shown afterwards names category 7.
        assertTrue(copy.navigate(copy.type.toRouter()));
        assertEquals("category 7", shown(activity).getScreen());
    }

    @Test
    public void jsonKeysTakeTheFirstPresentOne() throws Exception {
        // When two keys name the same field, the first present one wins: "action_type" beats
        // "action" (SEARCH, not HOME) and "category_id" beats "categoryid" (2, not 3).
        MenuAction action = MenuAction.fromJson(new JSONObject(
                "{\"action_type\":\"SEARCH\",\"action\":\"HOME\",\"category_id\":2,\"categoryid\":3,\"streamid\":4}"));
        assertEquals(ActionType.SEARCH, action.type);
        assertEquals(2, action.categoryId);
        assertEquals(4, action.streamId);
        assertNull(action.reloadCurrent);
        // An object with only a "type" key holding an unknown name gives ActionType.NULL instead
        // of throwing.
        assertEquals(ActionType.NULL, MenuAction.fromJson(new JSONObject("{\"type\":\"NOPE\"}")).type);
    }
}
