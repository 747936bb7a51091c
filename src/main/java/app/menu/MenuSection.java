/*
 * Groups menu entries under an optional header entry. Factory methods build the main section (home
 * and search), the account section (settings and logout under an account header) and an empty one.
 * Lookups scan the entry list in order, and sections compare by header and entries.
 */
package app.menu;

import app.util.ObjectUtils;

import com.fenvaza.mallcomm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A section of the menu: an optional header entry and the entries under it.
 */
public class MenuSection {
    public MenuEntry header;
    /**
     * Entries keep insertion order and may repeat, so findEntry returns the earliest match of a
     * type.
     */
    public List<MenuEntry> entries = new ArrayList<>();

    public MenuSection() {
    }

    public MenuSection(MenuEntry header) {
        this.header = header;
    }

    public static MenuSection createMainSection() {
        MenuSection section = new MenuSection();
        section.addEntry(MenuEntry.create(ActionType.HOME, R.string.app_menu_home));
        section.addEntry(MenuEntry.create(ActionType.SEARCH, R.string.app_menu_search));
        return section;
    }

    public static MenuSection createAccountSection() {
        MenuSection section = new MenuSection(MenuEntry.create(ActionType.HEADER, R.string.app_menu_account));
        section.addEntry(MenuEntry.createSettings());
        section.addEntry(MenuEntry.createLogout());
        return section;
    }

    public static MenuSection createEmptySection() {
        return new MenuSection();
    }

    public void addEntry(MenuEntry entry) {
        entries.add(entry);
    }

    /**
     * The first entry of the type; null when there is none.
     */
    public MenuEntry findEntry(ActionType type) {
        for (MenuEntry entry : entries) {
            if (entry.getAction().type == type) {
                return entry;
            }
        }
        return null;
    }

    public boolean contains(MenuItem item) {
        // Uses equals, so an equal but separate entry counts as contained.
        return entries.contains(item);
    }

    public boolean containsType(ActionType type) {
        // True when at least one entry has the type. The header is not searched, because it is
        // kept outside the entries list.
        return findEntry(type) != null;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof MenuSection)) {
            return false;
        }
        MenuSection o = (MenuSection) object;
        return ObjectUtils.equal(header, o.header) && ObjectUtils.equal(entries, o.entries);
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hash(header, entries);
    }
}
