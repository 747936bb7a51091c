/*
 * Abstract base for menu entries. Subclasses supply the action label and title, and each instance
 * owns a BadgeSettings that parseBadge updates in place from JSON.
 */
package app.menu;

import java.util.Objects;

import org.json.JSONObject;

public abstract class MenuItem {
    protected BadgeSettings badge = new BadgeSettings();

    public abstract ActionLabel getActionLabel();

    public abstract String getTitle();

    public BadgeSettings getBadge() {
        return this.badge;
    }

    void parseBadge(JSONObject root) {
        this.badge.parseJson(root);
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MenuItem)) {
            return false;
        }
        // Only the badge is compared, so two items with equal badges are equal here whatever their
        // titles or labels.
        return this.badge.equals(((MenuItem) o).badge);
    }

    public int hashCode() {
        return Objects.hash(new Object[]{this.badge});
    }
}
