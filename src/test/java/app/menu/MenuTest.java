package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.fenvaza.mallcomm.Helpers.SessionState;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    @After
    public void resetSession() {
        SessionState.getCurrent().loggedIn = false;
    }

    @Test
    public void menuIsReadFromJsonIntoSectionsWithBadgesAndProfileHeader() throws Exception {
        Menu menu = Menu.fromJson(new JSONObject("{\"modified_date\":5,\"profile_header\":{\"title\":\"Hi\"},\"menu_items\":["
                + "{\"title\":\"Shop\",\"action_type\":\"PICKED\",\"category_id\":3},"
                + "{\"title\":\"Me\",\"action_type\":\"HEADER\"},"
                + "{\"title\":\"Profile\",\"action_type\":\"MY_PROFILE\",\"badge\":{\"enabled\":true,\"max_number\":9}}]}"));
        assertEquals(5, menu.modifiedDate);
        assertEquals("Hi", menu.profileHeader.title);
        assertEquals(2, menu.getSectionCount());
        assertEquals("Shop", menu.getSection(0).entries.get(0).getTitle());
        assertNull(menu.getSection(0).header);
        assertEquals("Me", menu.getSection(1).header.getTitle());
        BadgeSettings badge = menu.findItem(ActionType.MY_PROFILE).getBadge();
        assertTrue(badge.isEnabled());
        assertEquals(9, badge.maxNumber);
        assertNull(Menu.fromJson(new JSONObject("{}")));
    }

    @Test
    public void accountItemsAreAddedForAUserAndForAGuest() throws Exception {
        assertTrue(Menu.createDefault().containsItem(ActionType.HOME));
        SessionState.getCurrent().loggedIn = true;
        Menu user = Menu.fromJson(new JSONObject("{\"menu_items\":[{\"title\":\"Settings\",\"action_type\":\"SETTINGS\"}]}"));
        user.ensureAccountItems();
        assertTrue(user.getSection(0).containsType(ActionType.LOGOUT));
        assertEquals(1, user.getSectionCount());

        SessionState.getCurrent().loggedIn = false;
        Menu guest = Menu.fromJson(new JSONObject("{\"menu_items\":[{\"title\":\"Home\",\"action_type\":\"HOME\"}]}"));
        guest.ensureAccountItems();
        assertEquals(2, guest.getSectionCount());
        assertTrue(guest.containsItem(ActionType.SETTINGS));
        guest.ensureAccountItems();
        assertEquals(2, guest.getSectionCount());
    }

    @Test
    public void badgeIsReadNestedOrFlatAndWrittenFlat() throws Exception {
        BadgeSettings nested = BadgeSettings.fromJson(new JSONObject(
                "{\"badge\":{\"enabled\":true,\"type\":\"dot\",\"background_colour\":\"#00FF00\"}}"));
        BadgeSettings flat = BadgeSettings.fromJson(new JSONObject(
                "{\"badge_enable\":true,\"badge_type\":\"dot\",\"badge_background_colour\":\"#00FF00\"}"));
        assertEquals(BadgeType.DOT, nested.type);
        assertEquals(Color.GREEN, nested.backgroundColour);
        assertEquals(99, nested.maxNumber);
        assertEquals(nested, flat);
        assertEquals(nested, BadgeSettings.fromJson(nested.toJson()));
        assertFalse(BadgeSettings.fromJson(new JSONObject("{\"enabled\":true}")).isEnabled());
    }
}
