/*
 * Copies the favourite flag from this subscriber's display state onto any other display state for
 * the same post that the event bus delivers.
 */
package events.subscribers;

import states.DisplayState;

import events.EventData;

import core.Subscriber;

public class FavouritePostSync extends FavouriteSubscriber implements Subscriber {

    public FavouritePostSync(DisplayState item) {
        super(item);
    }

    //
    //  Subscriber
    //
    @Override
    public void onEvent(Object target) {
        syncFavouritePost((EventData)target);
    }

    //
    //  PostSync
    //
    public void syncFavouritePost(EventData data) {
        DisplayState a = this.<DisplayState>castTo(DisplayState.class);
        DisplayState b = data.cast(DisplayState.class);
        // The event is skipped when it carries this same state, when either side is not a
        // DisplayState, or when the post ids differ. A value is written only when the two values
        // differ.
        if (a != b && a != null && b != null && a.post.id == b.post.id) {
            if (a.favourite.getValue() != b.favourite.getValue()) {
                b.favourite.setValue(a.favourite.getValue());
            }
        }
    }
}
