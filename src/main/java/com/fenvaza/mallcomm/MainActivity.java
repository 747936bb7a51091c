package com.fenvaza.mallcomm;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.menu.ActionType;

import com.fenvaza.mallcomm.Helpers.ActionRouter;
import com.fenvaza.mallcomm.Helpers.SessionState;

/**
 * The app's main screen. The screens it shows for the menu's commands are not in this code: each
 * is shown in its plainest form (ScreenFragment with its name and subtitle).
 */
public class MainActivity extends FragmentActivity {
    private static MainActivity instance;

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    public void showHome(ActionRouter router) {
        router.open(ScreenFragment.newInstance("home", null));
    }

    public void showSideBar(ActionRouter router) {
        router.open(ScreenFragment.newInstance("side bar", null));
    }

    public void showMoreMenu(ActionRouter router, String subtitle) {
        router.open(ScreenFragment.newInstance("more menu", subtitle));
    }

    public void showMyProfile(ActionRouter router, String subtitle) {
        router.open(ScreenFragment.newInstance("my profile", subtitle));
    }

    public void showFavourites(ActionRouter router, String subtitle) {
        router.open(ScreenFragment.newInstance("favourites", subtitle));
    }

    public void showNotifications(ActionRouter router, String subtitle) {
        router.open(ScreenFragment.newInstance("notifications", subtitle));
    }

    public void showSearch(ActionRouter router, String subtitle) {
        router.open(ScreenFragment.newInstance("search", subtitle));
    }

    public void showSettings(ActionRouter router) {
        router.open(ScreenFragment.newInstance("settings", null));
    }

    public void showInviteByContacts(String subtitle, ActionRouter router) {
        router.open(ScreenFragment.newInstance("invite by contacts", subtitle));
    }

    public void getALink() {
        ActionType.GET_A_LINK.toRouter().open(ScreenFragment.newInstance("get a link", null));
    }

    /**
     * Ends the user's session, keeping the centre, and goes home.
     */
    public void logout() {
        SessionState.getCurrent().loggedIn = false;
        ActionType.HOME.toRouter().open(ScreenFragment.newInstance("home", null));
    }
}
