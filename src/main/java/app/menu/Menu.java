/*
 * A navigation menu built from JSON or from defaults: an ordered list of MenuSection objects plus
 * a modified date and a profile header. fromJson groups the parsed entries into sections, and
 * ensureAccountItems adds settings and logout entries to suit the session. The find methods search
 * the sections in list order. equals and hashCode both cover the date, the header and the
 * sections.
 */
package app.menu;

import app.util.ObjectUtils;

import com.fenvaza.mallcomm.Helpers.JsonUtils;
import com.fenvaza.mallcomm.Helpers.SessionState;
import com.fenvaza.mallcomm.MallcommApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Menu {
    public List<MenuSection> items = new ArrayList();
    public long modifiedDate = 0;
    public ProfileHeader profileHeader = new ProfileHeader();

    public static Menu fromJson(JSONObject root) {
        try {
            // Without a "menu_items" key, or on any exception during parsing (which is logged),
            // the result is null rather than an empty menu.
            if (root != null && root.has("menu_items")) {
                Menu menu = new Menu();
                menu.modifiedDate = JsonUtils.optLong(root, "modified_date");
                menu.profileHeader.parse(JsonUtils.optJSONObject(root, "profile_header"));
                JSONArray array = JsonUtils.optJSONArray(root, "menu_items");
                if (array != null) {
                    MenuSection current = null;
                    for (int i = 0; i < array.length(); i++) {
                        // Entries that parse to null are skipped; each entry receives its array
                        // index.
                        MenuEntry entry = MenuEntry.fromJson(JsonUtils.optArrayObject(array, i), i);
                        if (entry != null) {
                            // a header entry starts a new section; others join the current one
                            if (entry.isHeader()) {
                                current = new MenuSection(entry);
                                menu.addSection(current);
                            } else if (current != null) {
                                current.addEntry(entry);
                            } else {
                                // Non-header entries that come before the first header get a
                                // section of their own with no header entry. Example: [A, header
                                // H, B, C] yields two sections, [A] and H with [B, C].
                                current = new MenuSection();
                                menu.addSection(current);
                                current.addEntry(entry);
                            }
                        }
                    }
                }
                return menu;
            }
        } catch (Exception e) {
            MallcommApplication.logException(e);
        }
        return null;
    }

    public static Menu createDefault() {
        Menu m = new Menu();
        m.items.add(MenuSection.createMainSection());
        m.items.add(MenuSection.createAccountSection());
        return m;
    }

    public void addSection(MenuSection section) {
        this.items.add(section);
    }

    public int getSectionCount() {
        return this.items.size();
    }

    public void ensureAccountItems() {
        // Guests only need settings: an account section is appended when no SETTINGS entry exists
        // anywhere in the menu.
        if (SessionState.isGuest()) {
            if (findItem(ActionType.SETTINGS) == null) {
                this.items.add(MenuSection.createAccountSection());
                return;
            }
            return;
        }
        MenuItem logoutItem = findItem(ActionType.LOGOUT);
        MenuItem settingsItem = findItem(ActionType.SETTINGS);
        // Signed-in users need both entries. If neither is present, a full account section is
        // appended. If only one is present, the other is added to the same section. If both are
        // present, nothing changes.
        if (logoutItem == null && settingsItem == null) {
            this.items.add(MenuSection.createAccountSection());
        } else if (logoutItem == null) {
            MenuSection section = findSectionContaining(settingsItem);
            // If no section reports containing the found entry, a new empty section is appended to
            // hold the addition.
            if (section == null) {
                section = MenuSection.createEmptySection();
                this.items.add(section);
            }
            section.addEntry(MenuEntry.createLogout());
        } else if (settingsItem == null) {
            MenuSection section = findSectionContaining(logoutItem);
            if (section == null) {
                section = MenuSection.createEmptySection();
                this.items.add(section);
            }
            section.addEntry(MenuEntry.createSettings());
        }
    }

    public MenuSection getSection(int index) {
        // Out-of-range indexes return null instead of throwing.
        if (index < 0 || index >= this.items.size()) {
            return null;
        }
        return (MenuSection) this.items.get(index);
    }

    public boolean equals(Object object) {
        if (!(object instanceof Menu)) {
            return false;
        }
        Menu o = (Menu) object;
        if (!ObjectUtils.equal(Long.valueOf(this.modifiedDate), Long.valueOf(o.modifiedDate))) {
            return false;
        }
        if (!ObjectUtils.equal(this.profileHeader, o.profileHeader)) {
            return false;
        }
        if (!ObjectUtils.equal(this.items, o.items)) {
            return false;
        }
        return true;
    }

    public MenuItem findItem(ActionType type) {
        // Sections are searched in list order and the first match wins, so a duplicate action type
        // later in the menu is never returned.
        for (MenuSection section : this.items) {
            MenuEntry entry = section.findEntry(type);
            if (entry != null) {
                return entry;
            }
        }
        return null;
    }

    public MenuSection findSectionContaining(MenuItem item) {
        for (MenuSection section : this.items) {
            if (section.contains(item)) {
                return section;
            }
        }
        return null;
    }

    public int hashCode() {
        return ObjectUtils.hash(Long.valueOf(this.modifiedDate), this.profileHeader, this.items);
    }

    public boolean containsItem(ActionType type) {
        for (MenuSection section : this.items) {
            if (section.containsType(type)) {
                return true;
            }
        }
        return false;
    }
}
