/*
 * Base for like subscribers. setLikes saves a new like state to the store, then posts a
 * LikesPostSync for the display on the default EventBus.
 */
package events.subscribers;

import org.greenrobot.eventbus.EventBus;

import com.fenvaza.mallcomm.DataBaseWithORM.DBLikes;

import models.LikeState;

import states.DisplayState;

import core.Subscriber;
import core.Target;

public abstract class LikesSubscriber extends BaseSubscriber implements Subscriber {

    public LikesSubscriber(Target target) {
        super(target);
    }

    public static void setLikes(Target target, final DBLikes store, final LikeState value) {
        // A null store, a null value, or a value identical (!=) to the stored one leaves
        // everything unchanged. A target that is not a DisplayState is also skipped.
        if (
            store != null &&
            value != null &&
            store.getLikes() != value
        ) {
            if (target instanceof DisplayState) {
                DisplayState display = (DisplayState)target;
                store.saveLikes(value);
                EventBus.getDefault().post(new LikesPostSync(display));
            }
        }
    }
}
