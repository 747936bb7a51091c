/*
 * Base for read subscribers. setRead marks the store as read, then posts a ReadPostSync for the
 * display so that other states of that post update.
 */
package events.subscribers;

import org.greenrobot.eventbus.EventBus;

import com.fenvaza.mallcomm.DataBaseWithORM.DBRead;

import states.DisplayState;

import core.Subscriber;
import core.Target;

public abstract class ReadSubscriber extends BaseSubscriber implements Subscriber {

    public ReadSubscriber(Target target) {
        super(target);
    }

    public static void setRead(Target target, final DBRead store, final Boolean value) {
        // Only a true value acts, so this helper can mark a post read but never unread. An
        // already-read store or a non-DisplayState target changes nothing.
        if (value != null && value) {
            if (!store.isRead()) {
                if (target instanceof DisplayState) {
                    DisplayState display = (DisplayState)target;
                    store.markRead();
                    EventBus.getDefault().post(new ReadPostSync(display));
                }
            }
        }
    }
}
