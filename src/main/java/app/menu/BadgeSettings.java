/*
 * Badge appearance for a menu item: whether it shows, its BadgeType, a maximum number and two
 * colours, with colour defaults taken from ColorDefaults. parseJson overlays values from JSON onto
 * the current fields, and toJson writes them back out using the flat key layout.
 */
package app.menu;

import app.json.BadgeProvider;
import app.util.ObjectUtils;

import com.fenvaza.mallcomm.Helpers.ColorDefaults;
import com.fenvaza.mallcomm.Helpers.JsonUtils;
import com.fenvaza.mallcomm.Helpers.JsonWriter;

import java.util.Objects;

import org.json.JSONObject;

public class BadgeSettings implements BadgeProvider {
    public int backgroundColour = ColorDefaults.getBadgeBackgroundColour();
    private boolean enabled = false;
    /**
     * Read from max_number or badge_max_number; 99 when neither key supplies a value.
     */
    public int maxNumber = 99;
    public int textColour = ColorDefaults.getBadgeTextColour();
    public BadgeType type = BadgeType.NUMBER;

    public static BadgeSettings fromJson(JSONObject root) {
        // A null root leaves every default in place.
        return new BadgeSettings().parseJson(root);
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Package-private and mutating. MenuItem.parseBadge calls it on the item's own instance, and
     * it returns this for chaining.
     */
    BadgeSettings parseJson(JSONObject root) {
        if (root != null) {
            // either a nested "badge" object or flat "badge_"-prefixed keys
            if (root.has("badge")) {
                // When a "badge" key exists, the flat keys are ignored entirely. Each read uses
                // the current field as its fallback, so a missing key keeps the earlier value. For
                // example, {"badge":{"max_number":9}} sets maxNumber to 9 and leaves the rest
                // untouched.
                JSONObject badge = JsonUtils.optJSONObject(root, "badge");
                this.enabled = JsonUtils.optBoolean(badge, "enabled", this.enabled);
                this.type = BadgeType.parse(JsonUtils.optStringOrNull(badge, "type"), this.type);
                this.maxNumber = JsonUtils.optInt(badge, "max_number", this.maxNumber);
                this.backgroundColour = JsonUtils.optColour(badge, "background_colour", this.backgroundColour);
                this.textColour = JsonUtils.optColour(badge, "text_colour", this.textColour);
            } else {
                this.enabled = JsonUtils.optBoolean(root, "badge_enable", this.enabled);
                this.type = BadgeType.parse(JsonUtils.optStringOrNull(root, "badge_type"), this.type);
                this.maxNumber = JsonUtils.optInt(root, "badge_max_number", this.maxNumber);
                this.backgroundColour = JsonUtils.optColour(root, "badge_background_colour", this.backgroundColour);
                this.textColour = JsonUtils.optColour(root, "badge_text_colour", this.textColour);
            }
        }
        return this;
    }

    @Override
    public JSONObject toJson() {
        // Always uses the flat badge_ layout, so fromJson reads this output through its else
        // branch.
        JSONObject root = new JSONObject();
        JsonWriter.putBoolean(root, "badge_enable", this.enabled);
        JsonWriter.putString(root, "badge_type", this.type.toString());
        JsonWriter.putInt(root, "badge_max_number", this.maxNumber);
        JsonWriter.putColour(root, "badge_background_colour", this.backgroundColour);
        JsonWriter.putColour(root, "badge_text_colour", this.textColour);
        return root;
    }

    public boolean equals(Object object) {
        if (!(object instanceof BadgeSettings)) {
            return false;
        }
        BadgeSettings o = (BadgeSettings) object;
        // Equality covers all five fields, the same ones hashCode hashes.
        if (!ObjectUtils.equal(Boolean.valueOf(this.enabled), Boolean.valueOf(o.enabled))) {
            return false;
        }
        if (!ObjectUtils.equal(this.type, o.type)) {
            return false;
        }
        if (!ObjectUtils.equal(Integer.valueOf(this.maxNumber), Integer.valueOf(o.maxNumber))) {
            return false;
        }
        if (!ObjectUtils.equal(Integer.valueOf(this.backgroundColour), Integer.valueOf(o.backgroundColour))) {
            return false;
        }
        if (!ObjectUtils.equal(Integer.valueOf(this.textColour), Integer.valueOf(o.textColour))) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        return Objects.hash(new Object[]{Boolean.valueOf(this.enabled), this.type, Integer.valueOf(this.maxNumber), Integer.valueOf(this.backgroundColour), Integer.valueOf(this.textColour)});
    }
}
