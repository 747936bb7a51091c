package app.json;

import org.json.JSONObject;

/**
 * A model that writes its badge settings as JSON.
 */
public interface BadgeProvider {
    JSONObject toJson();
}
