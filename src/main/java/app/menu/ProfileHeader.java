/*
 * Holds the menu's profile header text and image address, updated in place from JSON. Equality
 * compares all three fields.
 */
package app.menu;

import app.util.ObjectUtils;

import com.fenvaza.mallcomm.Helpers.JsonUtils;

import org.json.JSONObject;

/**
 * The menu's profile header: a title, subtitle and image; keys missing from the JSON keep their
 * values.
 */
public class ProfileHeader {
    public String title;
    public String subtitle;
    public String imageUrl;

    public void parse(JSONObject root) {
        // The current value is the fallback. For example, parsing {"title":"A"} and then
        // {"subtitle":"B"} leaves title A, subtitle B and imageUrl still null.
        title = JsonUtils.optString(root, "title", title);
        subtitle = JsonUtils.optString(root, "subtitle", subtitle);
        imageUrl = JsonUtils.optString(root, "image_url", imageUrl);
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof ProfileHeader)) {
            return false;
        }
        ProfileHeader o = (ProfileHeader) object;
        return ObjectUtils.equal(title, o.title) && ObjectUtils.equal(subtitle, o.subtitle)
                && ObjectUtils.equal(imageUrl, o.imageUrl);
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hash(title, subtitle, imageUrl);
    }
}
