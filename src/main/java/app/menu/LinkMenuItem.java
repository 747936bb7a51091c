package app.menu;

/**
 * A menu item that is a link: dispatching it hands its label to the router and gives no
 * subtitle.
 */
public abstract class LinkMenuItem extends MenuItem {
}
