package com.fenvaza.mallcomm.Helpers;

import androidx.fragment.app.Fragment;

import app.menu.ActionLabel;
import app.menu.ActionType;

import com.fenvaza.mallcomm.MainActivity;

import events.ActionEvent;

/**
 * Carries one navigation (its action type, title and label) to the screen it opens in MainActivity.
 */
public class ActionRouter {
    private final ActionType type;
    private String title;
    private ActionLabel label;

    public ActionRouter(ActionType type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLabel(ActionLabel label) {
        this.label = label;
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
