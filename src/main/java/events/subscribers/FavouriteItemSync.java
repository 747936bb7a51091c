/*
 * Copies the favourite flag from this subscriber's item onto any other item state for the same
 * post that the event bus delivers.
 */
package events.subscribers;

import states.ItemState;

import events.EventData;

import core.Subscriber;

public class FavouriteItemSync extends FavouriteSubscriber implements Subscriber {

    public FavouriteItemSync(ItemState item) {
        super(item);
    }

    //
    //  Subscriber
    //
    @Override
    public void onEvent(Object target) {
        syncFavourite((EventData)target);
    }

    //
    //  ItemSync
    //
    public void syncFavourite(EventData data) {
        ItemState a = this.<ItemState>castTo(ItemState.class);
        ItemState b = data.cast(ItemState.class);
        // Nothing happens when the event carries this same item, when either side is not an
        // ItemState, or when the post ids differ. The flag is written only when the two values
        // differ.
        if (a != b && a != null && b != null && a.post.id == b.post.id) {
            if (a.favourite.getValue() != b.favourite.getValue()) {
                b.favourite.setValue(a.favourite.getValue());
            }
        }
    }
}
