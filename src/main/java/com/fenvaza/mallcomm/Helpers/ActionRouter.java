package com.fenvaza.mallcomm.Helpers;

import androidx.fragment.app.Fragment;

import app.menu.ActionLabel;
import app.menu.ActionType;

import com.fenvaza.mallcomm.MainActivity;

import events.ActionEvent;

/**
 * Carries one navigation to the screen it opens in MainActivity. Of what a navigation is given
 * (its action type, title and label), the screens here use only the title.
 */
public class ActionRouter {
    private String title;

    public ActionRouter(ActionType type) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLabel(ActionLabel label) {
    }

    /**
     * Shows a post, item or pager screen an event handler built.
     */
    public void show(ActionEvent view) {
        open(view);
    }

    /**
     * Shows the fragment as MainActivity's screen, under this router's title when it has one.
     */
    public void open(Fragment fragment) {
        MainActivity activity = MainActivity.getInstance();
        if (activity == null) {
            return;
        }
        if (title != null) {
            activity.setTitle(title);
        }
        activity.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment).commitAllowingStateLoss();
        ActionGate.getInstance().setRouter(this);
    }
}
