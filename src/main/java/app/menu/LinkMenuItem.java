package app.menu;

/**
 * A menu item that is a link: dispatching it keeps its label for the screen and gives no
 * subtitle.
 */
public class LinkMenuItem extends MenuItem {
    private final String title;
    private final ActionLabel actionLabel;

    public LinkMenuItem(String title, ActionLabel actionLabel) {
        this.title = title;
        this.actionLabel = actionLabel;
    }

    @Override
    public ActionLabel getActionLabel() {
        return actionLabel;
    }

    @Override
    public String getTitle() {
        return title;
    }
}
