package app.host;

/**
 * A screen that the host activity shows, with the parts of the host's frame it uses.
 */
public interface MapHost {
    boolean hasToolbar();

    boolean hasSearch();

    boolean hasShare();
}
