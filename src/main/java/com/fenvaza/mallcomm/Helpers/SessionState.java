package com.fenvaza.mallcomm.Helpers;

import android.app.AlertDialog;

import app.registration.RegistrationLauncher;

import com.fenvaza.mallcomm.MainActivity;
import com.fenvaza.mallcomm.R;

/**
 * The signed-in session: the centre the app is registered with and whether a user is logged in
 * (a guest is not). Gated screens need a logged-in user; asking for access prompts a log-in.
 */
public class SessionState {
    private static final SessionState current = new SessionState();

    public String centreCode;
    public boolean loggedIn;
    public boolean favouritesEnabled;

    public static SessionState getCurrent() {
        return current;
    }

    public static boolean isLoggedIn() {
        return current.loggedIn;
    }

    public static boolean isGuest() {
        return !current.loggedIn;
    }

    public static boolean canOpenMoreMenu() {
        return isLoggedIn();
    }

    public static void requestMoreMenuAccess() {
        promptLogin();
    }

    public static boolean canOpenProfile() {
        return isLoggedIn();
    }

    public static void requestProfileAccess() {
        promptLogin();
    }

    public static boolean isFavouritesEnabled() {
        return current.favouritesEnabled;
    }

    public static boolean canOpenFavourites() {
        return isLoggedIn();
    }

    /**
     * Favourites turned off for the centre are refused; otherwise a log-in is asked for.
     */
    public static void requestFavouritesAccess() {
        MainActivity activity = MainActivity.getInstance();
        if (!isFavouritesEnabled()) {
            if (activity != null) {
                new AlertDialog.Builder(activity).setMessage(R.string.app_favourites_unavailable)
                        .setPositiveButton(R.string.ok, null).show();
            }
            return;
        }
        promptLogin();
    }

    /**
     * Asks the user to log in; accepting opens the registration for the current centre.
     */
    public static void promptLogin() {
        final MainActivity activity = MainActivity.getInstance();
        if (activity == null) {
            return;
        }
        new AlertDialog.Builder(activity).setMessage(R.string.app_login_required)
                .setPositiveButton(R.string.app_log_in, (dialog, which) -> RegistrationLauncher.launch(activity, current.centreCode))
                .setNegativeButton(android.R.string.cancel, null).show();
    }
}
