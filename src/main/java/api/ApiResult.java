package api;

import org.json.JSONObject;

/**
 * The result an API call answers with, in its "result" key.
 */
public enum ApiResult {
    Unknown, Success, Unauthorised;

    /**
     * Matches "result" to a constant ignoring case; a missing or other result is Unknown.
     */
    public static ApiResult parse(JSONObject json) {
        String result = json == null ? null : json.optString("result", null);
        for (ApiResult value : values()) {
            if (value.name().equalsIgnoreCase(result)) {
                return value;
            }
        }
        return Unknown;
    }
}
