package app.menu;

import com.fenvaza.mallcomm.Helpers.JsonUtils;

import org.json.JSONObject;

public class MapInfo {
    private final String hash;

    private MapInfo(String hash) {
        this.hash = hash;
    }

    /**
     * Returns null when map_hash is absent; data itself must not be null.
     */
    public static MapInfo fromJson(JSONObject data) {
        if (data.has("map_hash")) {
            return new MapInfo(JsonUtils.optString(data, "map_hash", ""));
        }
        return null;
    }

    public String getHash() {
        return this.hash;
    }
}
