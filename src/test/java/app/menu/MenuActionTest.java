package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Parcel;
import android.widget.TextView;

import com.fenvaza.mallcomm.Helpers.ActionRouter;
import com.fenvaza.mallcomm.Helpers.SessionState;
import com.fenvaza.mallcomm.MainActivity;
import com.fenvaza.mallcomm.ScreenFragment;
import com.fenvaza.mallcomm.api.managers.ContentManager;

import java.util.Arrays;

import models.CategoryRecord;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuActionTest {
    private static ScreenFragment shown(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return (ScreenFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @After
    public void reset() {
        SessionState.getCurrent().loggedIn = false;
        ContentManager.getInstance().setCategories(Arrays.asList());
    }

    @Test
    public void actionFromJsonOrParcelNavigatesAndDispatches() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MenuAction action = MenuAction.fromJson(new JSONObject("{\"action\":\"PICKED\",\"categoryid\":7,\"reload_current\":true}"));
        Parcel parcel = Parcel.obtain();
        action.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        MenuAction copy = MenuAction.CREATOR.createFromParcel(parcel);
        assertEquals(action, copy);
        assertNull(copy.refreshCurrent);

        assertTrue(copy.navigate(copy.type.toRouter()));
        assertEquals("category 7", shown(activity).getScreen());

        MenuEntry entry = MenuEntry.fromJson(new JSONObject("{\"title\":\"More\",\"label\":\"$APP_TITLE$\",\"type\":\"MORE_MENU\"}"), 0);
        ActionRouter router = ActionType.MORE_MENU.toRouter();
        SessionState.getCurrent().loggedIn = true;
        assertTrue(entry.getAction().dispatch(entry, router));
        assertEquals("More", activity.getTitle().toString());
        assertEquals("more menu\nMallcomm", ((TextView) shown(activity).getView()).getText().toString());
    }

    @Test
    public void jsonKeysTakeTheFirstPresentOne() throws Exception {
        MenuAction action = MenuAction.fromJson(new JSONObject(
                "{\"action_type\":\"SEARCH\",\"action\":\"HOME\",\"category_id\":2,\"categoryid\":3,\"streamid\":4}"));
        assertEquals(ActionType.SEARCH, action.type);
        assertEquals(2, action.categoryId);
        assertEquals(4, action.streamId);
        assertNull(action.reloadCurrent);
        assertEquals(ActionType.NULL, MenuAction.fromJson(new JSONObject("{\"type\":\"NOPE\"}")).type);
    }

    @Test
    public void aPickedHomeCategoryIsAHomeTarget() {
        CategoryRecord.DisplaySettings display = new CategoryRecord.DisplaySettings(false);
        ContentManager.getInstance().setCategories(Arrays.asList(
                new CategoryRecord(1, "home", null, display).setOptions(new CategoryRecord.Options(true)),
                new CategoryRecord(2, "shops", null, display)));
        assertTrue(MenuAction.createPicked(1, false, false).isHomeTarget());
        assertFalse(MenuAction.createPicked(2, false, false).isHomeTarget());
        assertTrue(new MenuAction(ActionType.DASHBOARD_PLUS).isHomeTarget());
    }
}
