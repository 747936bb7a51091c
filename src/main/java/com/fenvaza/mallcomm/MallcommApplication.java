package com.fenvaza.mallcomm;

import android.app.Application;
import android.content.Context;
import android.util.Log;

/**
 * The app's Application: gives static access to itself, its context and its resources, and logs
 * caught exceptions.
 */
public class MallcommApplication extends Application {
    private static final String TAG = "Mallcomm";
    private static MallcommApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MallcommApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static String getAppString(int id) {
        return instance.getString(id);
    }

    public static String getStringResource(int id) {
        return getAppString(id);
    }

    public static boolean getBooleanResource(int id) {
        return instance.getResources().getBoolean(id);
    }

    public static void logException(Exception e) {
        Log.e(TAG, "caught", e);
    }

    /**
     * The map screen's name for logException.
     */
    public static void o(Exception e) {
        logException(e);
    }
}
