package events;

import androidx.fragment.app.Fragment;

import models.CategoryRecord;

/**
 * A screen that asks for an action from a category; the router shows it, and the post and item
 * views are ones too.
 */
public class ActionEvent extends Fragment {

    private final CategoryRecord source;
    private final String action;
    private boolean refreshRequested;

    public ActionEvent() {
        this(null, null);
    }

    public ActionEvent(CategoryRecord source, String action) {
        this.source = source;
        this.action = action;
    }

    public CategoryRecord getSource() {
        return source;
    }

    public String getAction() {
        return action;
    }

    /**
     * Asks the screen to reload its content from the stores when it is shown.
     */
    public void refresh() {
        refreshRequested = true;
    }

    protected boolean isRefreshRequested() {
        return refreshRequested;
    }
}
