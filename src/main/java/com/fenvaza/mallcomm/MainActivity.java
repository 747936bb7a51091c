package com.fenvaza.mallcomm;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.map.MapFragment;
import app.menu.ActionType;
import app.menu.MapInfo;
import app.menu.MenuEntry;
import app.menu.MenuSection;
import app.styles.VenueConfig;

import com.fenvaza.mallcomm.Helpers.ActionRouter;
import com.fenvaza.mallcomm.Helpers.CategorySettings;
import com.fenvaza.mallcomm.Helpers.SessionState;
import com.fenvaza.mallcomm.api.managers.ContentManager;

import models.CategoryRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's main screen, which the launcher starts: it loads the centre's categories and menu that
 * ship with the app, shows the map screen and the menu's entries in its action bar's options menu.
 * The screens it shows for the menu's commands are not in this code: each is shown in its plainest
 * form (ScreenFragment with its name and subtitle).
 */
public class MainActivity extends VenueConfig {
    private static MainActivity instance;
    private final List<MenuEntry> menuEntries = new ArrayList<>();

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        readMenu();
        if (savedInstanceState == null) {
            showMap();
        }
    }

    /**
     * Shows the map screen of the first category whose map settings name a venue, or the
     * map-unavailable view when none does.
     */
    private void showMap() {
        List<CategoryRecord> categories = readCategories();
        ContentManager.getInstance().setCategories(categories);
        for (CategoryRecord category : categories) {
            if (category.getMapSettings().getMapInfo() != null) {
                Fragment map = (Fragment) MapFragment.create(category, getString(R.string.app_map_title));
                getSupportFragmentManager().beginTransaction().replace(android.R.id.content, map).commit();
                return;
            }
        }
        setContentView(R.layout.view_exception);
        ((TextView) findViewById(R.id.textViewException)).setText(R.string.MAPS_MAP_UNAVAILABLE);
    }

    /**
     * The categories in res/raw/app_categories.json; a category with a map_hash has a map, one
     * with home set is the app's home.
     */
    private List<CategoryRecord> readCategories() {
        List<CategoryRecord> categories = new ArrayList<>();
        try (InputStream in = getResources().openRawResource(R.raw.app_categories)) {
            JSONArray data = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                CategoryRecord category = new CategoryRecord(item.getInt("id"), item.getString("key"),
                        new CategorySettings(item.optBoolean("feed_enabled"), item.optBoolean("event_enabled")),
                        new CategoryRecord.DisplaySettings(item.optBoolean("multi_item")));
                category.setOptions(new CategoryRecord.Options(item.optBoolean("home")));
                categories.add(category.setMapSettings(new CategoryRecord.MapSettings(MapInfo.fromJson(item))));
            }
        } catch (IOException | JSONException e) {
            MallcommApplication.logException(e);
        }
        return categories;
    }

    /**
     * The entries of the menu in res/raw/app_menu.json (the default menu when it reads as none)
     * with the account items, in order, each section's header first.
     */
    private void readMenu() {
        app.menu.Menu menu = null;
        try (InputStream in = getResources().openRawResource(R.raw.app_menu)) {
            menu = app.menu.Menu.fromJson(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (IOException | JSONException e) {
            MallcommApplication.logException(e);
        }
        if (menu == null) {
            menu = app.menu.Menu.createDefault();
        }
        menu.ensureAccountItems();
        for (MenuSection section : menu.items) {
            if (section.header != null) {
                menuEntries.add(section.header);
            }
            menuEntries.addAll(section.entries);
        }
    }

    /**
     * One item per menu entry, its index as id; a header entry is a plain, disabled item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu options) {
        for (int i = 0; i < menuEntries.size(); i++) {
            options.add(Menu.NONE, i, i, menuEntries.get(i).getTitle()).setEnabled(!menuEntries.get(i).isHeader());
        }
        return super.onCreateOptionsMenu(options);
    }

    /**
     * Runs the chosen entry's action, which opens the screen its command names; an entry of a type
     * the model does not know (NULL) opens nothing.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MenuEntry entry = menuEntries.get(item.getItemId());
        return entry.getAction().dispatch(entry, entry.getAction().type.toRouter());
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    public void showHome(ActionRouter router) {
        router.open(ScreenFragment.newInstance("home", null));
    }

    public void showSideBar(ActionRouter router) {
        router.open(ScreenFragment.newInstance("side bar", null));
    }

    public void showMoreMenu(ActionRouter router, String subtitle) {
        router.open(ScreenFragment.newInstance("more menu", subtitle));
    }

    public void showMyProfile(ActionRouter router, String subtitle) {
        router.open(ScreenFragment.newInstance("my profile", subtitle));
    }

    public void showFavourites(ActionRouter router, String subtitle) {
        router.open(ScreenFragment.newInstance("favourites", subtitle));
    }

    public void showNotifications(ActionRouter router, String subtitle) {
        router.open(ScreenFragment.newInstance("notifications", subtitle));
    }

    public void showSearch(ActionRouter router, String subtitle) {
        router.open(ScreenFragment.newInstance("search", subtitle));
    }

    public void showSettings(ActionRouter router) {
        router.open(ScreenFragment.newInstance("settings", null));
    }

    public void showInviteByContacts(String subtitle, ActionRouter router) {
        router.open(ScreenFragment.newInstance("invite by contacts", subtitle));
    }

    public void getALink() {
        ActionType.GET_A_LINK.toRouter().open(ScreenFragment.newInstance("get a link", null));
    }

    /**
     * Ends the user's session, keeping the centre, and goes home.
     */
    public void logout() {
        SessionState.getCurrent().loggedIn = false;
        showHome(ActionType.HOME.toRouter());
    }
}
