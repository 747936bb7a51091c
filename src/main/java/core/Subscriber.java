package core;

/**
 * Something posted on the event bus; each displayed state that receives it runs it on itself.
 */
public interface Subscriber {
    void onEvent(Object target);
}
