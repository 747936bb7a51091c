/*
 * Builds the menu's entries, either from server JSON through fromJson or from app strings through
 * create and its logout and settings shortcuts. Each entry joins a title, an ActionLabel and a
 * MenuAction, and the action's type decides whether the entry is a section header. Equality adds
 * these three fields to MenuItem's own comparison, so entries compare by content in lists.
 */
package app.menu;

import app.util.ObjectUtils;

import com.fenvaza.mallcomm.Helpers.JsonUtils;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.R;

import org.json.JSONObject;

/**
 * One entry of the menu: its title, action label, the action it runs and its badge. An entry of
 * type HEADER starts a section.
 */
public class MenuEntry extends MenuItem {
    private String title;
    private ActionLabel actionLabel;
    private MenuAction action;

    private MenuEntry(String title, ActionLabel actionLabel, MenuAction action) {
        this.title = title;
        this.actionLabel = actionLabel;
        this.action = action;
    }

    /**
     * Reads title, label, subtitle, the action keys MenuAction reads and the badge; null for a
     * null object.
     */
    public static MenuEntry fromJson(JSONObject json, int position) {
        if (json == null) {
            return null;
        }
        // Missing title, label or subtitle keys stay null here. The badge is read afterwards from
        // the same object.
        MenuEntry entry = new MenuEntry(JsonUtils.optStringOrNull(json, "title"),
                new ActionLabel(JsonUtils.optStringOrNull(json, "label"), JsonUtils.optStringOrNull(json, "subtitle")),
                MenuAction.fromJson(json));
        entry.parseBadge(json);
        return entry;
    }

    static MenuEntry create(ActionType type, int titleId) {
        // The title doubles as the label text, so a built-in entry shows the same string in both
        // places.
        String title = MallcommApplication.getAppString(titleId);
        return new MenuEntry(title, new ActionLabel(title), new MenuAction(type));
    }

    public static MenuEntry createLogout() {
        return create(ActionType.LOGOUT, R.string.app_menu_logout);
    }

    public static MenuEntry createSettings() {
        return create(ActionType.SETTINGS, R.string.app_menu_settings);
    }

    public boolean isHeader() {
        return action.type == ActionType.HEADER;
    }

    public MenuAction getAction() {
        return action;
    }

    @Override
    public ActionLabel getActionLabel() {
        return actionLabel;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public boolean equals(Object object) {
        // Checking super first makes MenuItem's own comparison part of the result before the three
        // fields here are compared.
        if (!(object instanceof MenuEntry) || !super.equals(object)) {
            return false;
        }
        MenuEntry o = (MenuEntry) object;
        return ObjectUtils.equal(title, o.title) && ObjectUtils.equal(actionLabel, o.actionLabel)
                && ObjectUtils.equal(action, o.action);
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hash(super.hashCode(), title, actionLabel, action);
    }
}
