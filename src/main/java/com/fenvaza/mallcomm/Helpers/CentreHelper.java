/*
 * Builds API addresses from the app's base URL string, and opens category, stream and content
 * screens through an ActionRouter. Opening a category or stream records its id in ActionGate after
 * the router shows the screen. Opening plain content leaves the id at the 0 the router's open
 * sets.
 */
package com.fenvaza.mallcomm.Helpers;

import android.app.Activity;
import android.content.Context;

import com.fenvaza.mallcomm.R;
import com.fenvaza.mallcomm.ScreenFragment;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The centre's content screens and API addresses.
 */
public class CentreHelper {
    private final Context context;

    public CentreHelper(Context context) {
        this.context = context;
    }

    /**
     * The API's date form, read and written in UTC.
     */
    public static SimpleDateFormat getUtcDateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // A fresh format is built on each call, so callers never share one SimpleDateFormat, which
        // is not thread-safe.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * {@code <base>/<endPoint>?<params joined by &>}. A "baseURL=" param gives the base and is not
     * sent; without one the centre's API address is used.
     */
    public String buildDefaultApiUrl(String endPoint, String[] params) {
        String base = context.getString(R.string.app_api_base_url);
        StringBuilder query = new StringBuilder();
        for (String param : params) {
            // For example, endPoint "posts" with params {"page=2", "size=10"} gives
            // <base>/posts?page=2&size=10. With no params, the address ends in a bare "?".
            if (param.startsWith("baseURL=")) {
                base = param.substring("baseURL=".length());
            } else {
                query.append(query.length() == 0 ? "" : "&").append(param);
            }
        }
        return base + "/" + endPoint + "?" + query;
    }

    public static void openStream(String subtitle, int categoryId, int streamId, ActionRouter router) {
        router.open(ScreenFragment.newInstance("stream " + streamId, subtitle));
        // This must follow open, because the router's open resets ActionGate's category id to 0
        // and an id set before it would be lost.
        ActionGate.getInstance().setCategoryId(categoryId);
    }

    public static void openCategory(Activity activity, String subtitle, int categoryId, ActionRouter router) {
        router.open(ScreenFragment.newInstance("category " + categoryId, subtitle));
        ActionGate.getInstance().setCategoryId(categoryId);
    }

    public static void openContent(Activity activity, String subtitle, ActionRouter router) {
        router.open(ScreenFragment.newInstance("content", subtitle));
    }
}
