package models;

import app.menu.MapInfo;

import com.fenvaza.mallcomm.Helpers.CategorySettings;

/**
 * A content category of the centre: its id and key, what it enables, and how its posts are shown.
 */
public class CategoryRecord {

    private final int id;
    private final String key;
    private final CategorySettings settings;
    private final DisplaySettings displaySettings;
    private Options options = new Options(false);
    private MapSettings mapSettings = new MapSettings(null);

    public CategoryRecord(int id, String key, CategorySettings settings, DisplaySettings displaySettings) {
        this.id = id;
        this.key = key;
        this.settings = settings;
        this.displaySettings = displaySettings;
    }

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public CategorySettings getSettings() {
        return settings;
    }

    public DisplaySettings getDisplaySettings() {
        return displaySettings;
    }

    public Options getOptions() {
        return options;
    }

    public CategoryRecord setOptions(Options options) {
        this.options = options;
        return this;
    }

    public MapSettings getMapSettings() {
        return mapSettings;
    }

    public CategoryRecord setMapSettings(MapSettings mapSettings) {
        this.mapSettings = mapSettings;
        return this;
    }

    /**
     * The category's map: the venue its map screen shows, or none.
     */
    public static class MapSettings {

        private final MapInfo mapInfo;

        public MapSettings(MapInfo mapInfo) {
            this.mapInfo = mapInfo;
        }

        public MapInfo getMapInfo() {
            return mapInfo;
        }
    }

    /**
     * The category's options: a home category is the app's home screen.
     */
    public static class Options {

        private final boolean home;

        public Options(boolean home) {
            this.home = home;
        }

        public boolean isHome() {
            return home;
        }
    }

    /**
     * How the category's posts are shown: a multi-item category pages across its posts.
     */
    public static class DisplaySettings {

        private final boolean multiItem;

        public DisplaySettings(boolean multiItem) {
            this.multiItem = multiItem;
        }

        public boolean isMultiItem() {
            return multiItem;
        }
    }
}
