/*
 * Opens post views in response to action events from a post's own category; events from other
 * categories are ignored. A protected post asks for login when nobody is signed in. List display
 * states are then gathered from the event and paged with no related items. In multi-item
 * categories, all usable posts are paged and each page gets related posts chosen by filterItems.
 * Anything else opens a single submit view. The static helpers build these views and route them
 * through an ActionRouter.
 */
package events.subscribers;

import models.CategoryRecord;
import models.PostRecord;
import models.PostType;

import com.fenvaza.mallcomm.Helpers.ActionGate;
import com.fenvaza.mallcomm.Helpers.ActionRouter;
import com.fenvaza.mallcomm.Helpers.CategorySettings;
import com.fenvaza.mallcomm.Helpers.EventHelper;
import com.fenvaza.mallcomm.Helpers.SessionState;
import com.fenvaza.mallcomm.api.managers.ContentManager;

import states.DisplayState;
import states.ListDisplayState;

import events.ActionEvent;
import events.EventData;

import paging.PagedItems;

import views.PostView;

import java.util.Collections;
import java.util.List;

public class PostSubscriber extends ActionSubscriber {

    public PostSubscriber(DisplayState item) {
        super(item);
    }

    /**
     * Supplies the extra items that a page's view is built with for a given display state.
     */
    public interface ItemsProvider {
        List itemsFor(DisplayState display);
    }

    //
    //  Object Loaders/Accessors
    //
    private static DisplayState getPostFromEvent(EventData data) {
        // Returns null unless the data holds a ListDisplayState.
        return data.cast(ListDisplayState.class);
    }

    /**
     * A post is accessible when it is not protected or a user is logged in. isUsable applies the
     * same rule on the multi-item path.
     */
    private static boolean isAccessible(DisplayState item) {
        return !item.isProtected() || SessionState.isLoggedIn();
    }

    private static List emptyItems(DisplayState display) {
        return Collections.emptyList();
    }

    private static DisplayState getPost(EventData data) {
        return data.cast(DisplayState.class);
    }

    private static boolean isUsable(DisplayState item) {
        return !item.isProtected() || SessionState.isLoggedIn();
    }

    private static PostRecord getPostData(DisplayState item) {
        return item.post;
    }

    /**
     * True only for a different record object with the same post type and an equal title, so the
     * display's own record never counts as a match.
     */
    private static boolean isSameData(DisplayState a, PostRecord b) {
        return
            a.post != b &&
            a.post.type == b.type &&
            EventHelper.equal(a.post.title, b.title)
        ;
    }

    /**
     * item supplies the category settings, posts is the candidate list and display is the page
     * being built. Related posts are taken only when the category has its feed or events enabled
     * and the page's post is an Offer or an Event; otherwise the page gets an empty list.
     */
    private static List filterItems(DisplayState item, List posts, DisplayState display) {
        CategorySettings settings = item.category.getSettings();
        boolean canShowFilteredPosts = settings.isFeedEnabled() || settings.isEventEnabled();
        PostType type = display.post.type;
        boolean isFilteredPost =
            type == PostType.Offer ||
            type == PostType.Event
        ;
        if (canShowFilteredPosts && isFilteredPost ) {
            // Passes the candidates, 3L, a mapper from each state to its PostRecord, and a test
            // that compares each record with the page's post.
            return EventHelper.<DisplayState, PostRecord>takeMatching(
                posts,
                3L,
                data0 -> getPostData(data0),
                b -> isSameData(display, b)
            );
        } else {
            return Collections.emptyList();
        }
    }

    //
    //  Action Helpers
    //
    public static ActionEvent createSubmitView(
        CategoryRecord category, PostRecord post,
        List items, String action
    ) {
        ActionEvent view = PostView.create(category, post, items, action);
        // The view is refreshed only when the category is the post's own category.
        if (category.getId() == post.getCategoryId()) {
            view.refresh();
        }
        return view;
    }

    public static void showSubmit(ActionRouter router, String action, PostRecord post) {
        // The category is looked up by the post's categoryKey; if none is found, nothing is shown.
        CategoryRecord category = ContentManager.getInstance().findCategory(post.categoryKey);
        if (category != null) {
            router.show(createSubmitView(category, post, Collections.emptyList(), action));
        }
    }

    public static void showPostSubmit(ActionRouter router, String action, DisplayState item) {
        router.show(createSubmitView(item.category, item.post, Collections.emptyList(), action));
    }

    public static void showPostItems(ActionRouter router, final String action, final List<DisplayState> list, final DisplayState item, final ItemsProvider provider) {
        // With one collected post the pager is skipped, and the post's submit view opens directly
        // with no provider items.
        if (list.size() == 1 ) {
            showPostSubmit(router, action, item);
        } else {
            router.show(
                PagedItems.create(
                    item.category,
                    action,
                    new PagedItems.Source() {

                        // Each page is built when it is requested, using the provider's items for
                        // that page's post.
                        @Override
                        public ActionEvent getItem(int index) {
                            DisplayState post1 = list.get(index);
                            return createSubmitView(
                                post1.category,
                                post1.post,
                                provider.itemsFor(post1),
                                action
                            );
                        }

                        @Override
                        public int getCurrentIndex() {
                            // Gives -1 if the item is not in the collected list.
                            return list.indexOf(item);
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

        final DisplayState item = this.<DisplayState>castTo(DisplayState.class);
        String action = event.getAction();

        if (item != null && item.category.getId() == event.getSource().getId()) {

            // This check runs before any routing, so a protected post does not open for a
            // logged-out user; after the prompt, handle returns without showing anything.
            if (item.isProtected() && !SessionState.isLoggedIn()) {
                // protected content needs a logged-in user
                SessionState.promptLogin();
                return;
            }

            final ActionRouter router = ActionGate.getInstance().getRouter();

            // List display states are checked first, so they take this path even in multi-item
            // categories.
            if (item instanceof ListDisplayState) {
                List<DisplayState> list = EventHelper.<EventData, DisplayState>collectSubscribers(
                    event,
                    (data) -> getPostFromEvent(data),
                    (post) -> isAccessible(post)
                );
                showPostItems(router, action, list, item, (post) -> emptyItems(post));
            } else if (item.category.getDisplaySettings().isMultiItem()) {
                List<DisplayState> list = EventHelper.<EventData, DisplayState>collectSubscribers(
                    event,
                    (data) -> getPost(data),
                    (post) -> isUsable(post)
                );
                // Related items for every page are drawn from this same collected list, using this
                // subscriber's item for the category settings.
                showPostItems(router, action, list, item, (post) -> filterItems(item, list, post));
            } else {
                showPostSubmit(router, action, item);
            }
        }
    }
}
