package app.menu;

/**
 * How a menu item's badge shows its count: as a number or as a plain dot.
 */
public enum BadgeType {
    NUMBER("number"),
    DOT("dot");

    private final String label;

    BadgeType(String label) {
        this.label = label;
    }

    /**
     * Matches the label, ignoring case; anything else gives the fallback.
     */
    public static BadgeType parse(String value, BadgeType fallback) {
        for (BadgeType type : values()) {
            if (type.label.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return fallback;
    }

    @Override
    public String toString() {
        return label;
    }
}
