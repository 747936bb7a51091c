package events;

/**
 * What a subscriber is run on: returns itself as klass, or null when it is not one.
 */
public interface EventData {
    <T> T cast(Class<T> klass);
}
