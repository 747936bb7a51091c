/*
 * Opens item views when an action event comes from the item's own category. handle checks that the
 * category matches. For a multi-item category it gathers item states from the event through
 * EventHelper and opens them as a pager placed on this item. Otherwise it shows a single ItemView.
 * showItem and showItems are public, so any ActionRouter can use them directly.
 */
package events.subscribers;

import views.ItemView;

import com.fenvaza.mallcomm.Helpers.ActionGate;
import com.fenvaza.mallcomm.Helpers.ActionRouter;
import com.fenvaza.mallcomm.Helpers.EventHelper;

import states.ItemState;

import events.ActionEvent;
import events.EventData;

import paging.PagedItems;

import java.util.List;

public class MallItemSubscriber extends ActionSubscriber {

    public MallItemSubscriber(ItemState item) {
        super(item);
    }

    private static ItemState getItem(EventData data) {
        return data.cast(ItemState.class);
    }

    /**
     * Accepts every item, so no collected item is filtered out.
     */
    private static boolean isVisible(ItemState item) {
        return true;
    }

    public static void showItem(ActionRouter router, final ItemState item) {
        router.show(
            ItemView.create(
                item.category,
                item.post.getCategoryId(),
                item.post.id
            )
        );
    }

    public static void showItems(ActionRouter router, final List<ItemState> list, final ItemState item) {
        // When only one item was collected, the pager is skipped and that item's own view opens.
        if (list.size() == 1 ) {
            showItem(router, item);
        } else {
            router.show(
                PagedItems.create(
                    item.category,
                    item.post.getCategoryId(),
                    new PagedItems.Source() {

                        @Override
                        public int getCurrentIndex() {
                            // Uses the list's own equality; if the item is not in the list, the
                            // pager is given -1.
                            return list.indexOf(item);
                        }

                        // Each page's view is built on request from the list entry at that index,
                        // not all at once.
                        @Override
                        public ActionEvent getItem(int index) {
                            ItemState list0 = list.get(index);
                            return ItemView.create(
                                list0.category,
                                list0.post.getCategoryId(),
                                list0.post.id
                            );
                        }

                        @Override
                        public int getCount() {
                            return list.size();
                        }
                    }
                )
            );
        }
    }

    //
    //  ActionSubscriber
    //
    @Override
    public void handle(ActionEvent event) {
        final ItemState item = this.<ItemState>castTo(ItemState.class);
        // Only events whose source id equals this item's category id are handled; all others are
        // ignored.
        if (
            item != null &&
            item.category.getId() == event.getSource().getId()
        ) {
            final ActionRouter router = ActionGate.getInstance().getRouter();
            if (item.category.getDisplaySettings().isMultiItem()) {
                List<ItemState> list = EventHelper.<EventData, ItemState>collectSubscribers(
                    event,
                    (data) -> getItem(data),
                    (item0) -> isVisible(item0)
                );
                showItems(router, list, item);
            } else {
                showItem(router, item);
            }
        }
    }
}
