/*
 * Base for the favourite sync subscribers. Its static helper first writes the new favourite value
 * to the store, then posts a matching sync subscriber on the default EventBus so that other states
 * of the same post can copy the flag.
 */
package events.subscribers;

import org.greenrobot.eventbus.EventBus;

import com.fenvaza.mallcomm.DataBaseWithORM.DBFavourite;

import states.DisplayState;
import states.ItemState;

import core.Subscriber;
import core.Target;

public abstract class FavouriteSubscriber extends BaseSubscriber implements Subscriber {

    public FavouriteSubscriber(Target target) {
        super(target);
    }

    //
    //  Utility Actions
    //
    public static void setFavourite(Target target, final DBFavourite store, final Boolean value) {
        // A null value counts as false.
        final boolean newState = value != null && value;
        // Nothing is stored or posted when the stored flag already equals the new one. The same
        // holds when the target is neither a DisplayState nor an ItemState.
        if (store.isFavourite() != newState) {
            if (target instanceof DisplayState) {
                DisplayState display = (DisplayState)target;
                store.update(display.category.getId(), newState);
                EventBus.getDefault().post(new FavouritePostSync(display));
            } else if (target instanceof ItemState) {
                ItemState item = (ItemState)target;
                store.update(item.category.getId(), newState);
                EventBus.getDefault().post(new FavouriteItemSync(item));
            }
        }
    }
}
