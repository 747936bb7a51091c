package core;

/**
 * Marks what a subscriber acts on (a displayed post or item state).
 */
public interface Target {
}
