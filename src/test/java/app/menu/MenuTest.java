/*
 * Tests the app menu model: Menu built from JSON or defaults, account items added according to the
 * session's login flag, BadgeSettings read from nested or flat JSON, and the launcher's options
 * menu built from the shipped menu. Tests that change the shared SessionState singleton rely on
 * the @After method to put it back to a guest before the next test.
 */
package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import com.fenvaza.mallcomm.Helpers.SessionState;
import com.fenvaza.mallcomm.MainActivity;
import com.fenvaza.mallcomm.Policies.PolicyActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    @After
    public void resetSession() {
        SessionState.getCurrent().loggedIn = false;
    }

    /**
     * The launcher lists the shipped menu (res/raw/app_menu.json) with a guest's account items in its
     * options menu, headers disabled; a chosen entry opens its screen, and one of a type the model does not know
     * opens nothing.
     */
    @Test
    public void launcherShowsTheShippedMenuAndOpensTheChosenEntrysScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.view.Menu options = shadowOf(activity).getOptionsMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < options.size(); i++) {
            // A " (off)" suffix marks each disabled item, so a single list comparison checks
            // titles and enabled state together, e.g. "Help (off)" for a header.
            titles.add(options.getItem(i).getTitle() + (options.getItem(i).isEnabled() ? "" : " (off)"));
        }
        assertEquals(Arrays.asList("Home", "What's on", "Search", "Favourites", "Gift cards", "Help (off)", "Help and support",
                "Terms and conditions", "Account (off)", "Settings", "Log out"), titles);

        // Item 2 is "Search"; performIdentifierAction returns true once the activity handles it,
        // and the looper is idled so the new fragment is attached before title and text are read.
        assertTrue(options.performIdentifierAction(options.getItem(2).getItemId(), 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Search", activity.getTitle().toString());
        assertEquals("search\nMallcomm", ((TextView) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content).getView()).getText().toString());
        // Item 4, "Gift cards", is of a type the model does not know, so the menu reports it as
        // unhandled and opens nothing.
        assertFalse(options.performIdentifierAction(options.getItem(4).getItemId(), 0));
        // Item 7, "Terms and conditions", starts PolicyActivity, and the policy kind travels in
        // the EXTRA_TYPE extra.
        assertTrue(options.performIdentifierAction(options.getItem(7).getItemId(), 0));
        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals("TermsAndConditions", policy.getStringExtra(PolicyActivity.EXTRA_TYPE));

        // The shipped category data marks What's on, not the map's category, as the app's home.
        assertTrue(MenuAction.createPicked(2, false, false).isHomeTarget());
        assertFalse(MenuAction.createPicked(1, false, false).isHomeTarget());
        // A DASHBOARD_PLUS action counts as a home target without naming any category.
        assertTrue(new MenuAction(ActionType.DASHBOARD_PLUS).isHomeTarget());
    }

    @Test
    public void accountItemsAreAddedForAUserAndForAGuest() throws Exception {
        // An object without "menu_items" gives null rather than an empty menu.
        assertNull(Menu.fromJson(new JSONObject("{}")));
        assertTrue(Menu.createDefault().containsItem(ActionType.HOME));
        SessionState.getCurrent().loggedIn = true;
        Menu user = Menu.fromJson(new JSONObject("{\"menu_items\":[{\"title\":\"Settings\",\"action_type\":\"SETTINGS\"}]}"));
        // For a logged-in user the account items, including LOGOUT, are merged into the existing
        // single section, so the section count stays 1.
        user.ensureAccountItems();
        assertTrue(user.getSection(0).containsType(ActionType.LOGOUT));
        assertEquals(1, user.getSectionCount());

        SessionState.getCurrent().loggedIn = false;
        Menu guest = Menu.fromJson(new JSONObject("{\"menu_items\":[{\"title\":\"Home\",\"action_type\":\"HOME\"}]}"));
        // For a guest a second section is appended holding items such as SETTINGS.
        guest.ensureAccountItems();
        assertEquals(2, guest.getSectionCount());
        assertTrue(guest.containsItem(ActionType.SETTINGS));
        // A second call adds nothing, so ensureAccountItems can be called repeatedly without
        // duplicating the account section.
        guest.ensureAccountItems();
        assertEquals(2, guest.getSectionCount());
    }

    @Test
    public void badgeIsReadNestedOrFlatAndWrittenFlat() throws Exception {
        BadgeSettings nested = BadgeSettings.fromJson(new JSONObject(
                "{\"badge\":{\"enabled\":true,\"type\":\"dot\",\"background_colour\":\"#00FF00\"}}"));
        // The flat form prefixes each key with "badge_" (and uses "badge_enable"); both forms must
        // produce equal settings.
        BadgeSettings flat = BadgeSettings.fromJson(new JSONObject(
                "{\"badge_enable\":true,\"badge_type\":\"dot\",\"badge_background_colour\":\"#00FF00\"}"));
        assertEquals(BadgeType.DOT, nested.type);
        assertEquals(Color.GREEN, nested.backgroundColour);
        // maxNumber is absent from the JSON and falls back to 99.
        assertEquals(99, nested.maxNumber);
        assertEquals(nested, flat);
        // Writing with toJson and reading the result back must give equal settings.
        assertEquals(nested, BadgeSettings.fromJson(nested.toJson()));
        // A top-level "enabled" key is not one of the keys read, so the badge stays disabled.
        assertFalse(BadgeSettings.fromJson(new JSONObject("{\"enabled\":true}")).isEnabled());
    }
}
