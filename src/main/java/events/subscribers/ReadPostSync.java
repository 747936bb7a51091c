/*
 * Copies the read flag from this subscriber's display state onto any other display state for the
 * same post that the event bus delivers.
 */
package events.subscribers;

import states.DisplayState;

import events.EventData;

import core.Subscriber;

public class ReadPostSync extends ReadSubscriber implements Subscriber {

    public ReadPostSync(DisplayState item) {
        super(item);
    }

    //
    //  Subscriber
    //
    @Override
    public void onEvent(Object target) {
        syncRead((EventData)target);
    }

    //
    //  PostSync
    //
    public void syncRead(EventData data) {
        DisplayState a = this.<DisplayState>castTo(DisplayState.class);
        DisplayState b = data.cast(DisplayState.class);
        // The event is skipped for this same state, for a non-DisplayState, or for another post
        // id. The value is written only when the two values differ.
        if (a != b && a != null && b != null && a.post.id == b.post.id) {
            if (a.read.getValue() != b.read.getValue()) {
                b.read.setValue(a.read.getValue());
            }
        }
    }
}
