package events.subscribers;

import states.DisplayState;

import events.EventData;

import core.Subscriber;

public class LikesPostSync extends LikesSubscriber implements Subscriber {

    public LikesPostSync(DisplayState item) {
        super(item);
    }

    //
    //  Subscriber
    //
    @Override
    public void onEvent(Object target) {
        syncLikes((EventData)target);
    }

    //
    //  PostSync
    //
    public void syncLikes(EventData data) {
        DisplayState a = this.<DisplayState>castTo(DisplayState.class);
        DisplayState b = data.cast(DisplayState.class);
        // Copies this post's like state onto other DisplayStates for the same post. The state
        // that started the sync is skipped.
        if (a != b && a != null && b != null && a.post.id == b.post.id) {
            if (a.likes.getValue() != b.likes.getValue()) {
                b.likes.setValue(a.likes.getValue());
            }
        }
    }
}
