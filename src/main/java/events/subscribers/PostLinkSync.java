/*
 * Reads the current like state from the database reached through a post record, and copies it onto
 * any display state of that same post that the bus delivers.
 */
package events.subscribers;

import models.PostRecord;

import models.LikeState;

import states.DisplayState;

import events.EventData;

import core.Subscriber;

public class PostLinkSync implements Subscriber {

    private final PostRecord post;

    public PostLinkSync(PostRecord post) {
        this.post = post;
    }

    //
    //  Subscriber
    //
    @Override
    public void onEvent(Object target) {
        applyEvent((EventData)target);
    }

    //
    //  PostSync
    //
    public void applyEvent(EventData data) {
        DisplayState state = data.cast(DisplayState.class);
        // Data that is not a DisplayState, or that belongs to another post id, is ignored. The
        // like state is set only when it differs from the current one.
        if (state != null && this.post.id == state.post.id) {
            LikeState likeState = this.post.remote.api.database().getLikeState();
            if (likeState != state.likes.getValue()) {
                state.likes.setValue(likeState);
            }
        }
    }
}
