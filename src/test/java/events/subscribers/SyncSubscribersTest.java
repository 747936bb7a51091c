/*
 * Checks that FavouriteSubscriber, LikesSubscriber and ReadSubscriber write a flag to its store
 * (DBFavourite, DBLikes, DBRead) and push it into the other attached states of the same post. It
 * also checks that a PostLinkSync posted on the EventBus copies the stored like state into them.
 * Each test attaches states with show() and changes the first copy's value. It then calls the
 * subscriber's static setter and idles the main looper so the update is delivered, before checking
 * the store and the other copies. Posts 1 and 2 share category 7, so states of post 2 show whether
 * an update reaches only matching posts.
 */
package events.subscribers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.fenvaza.mallcomm.DataBaseWithORM.DBFavourite;
import com.fenvaza.mallcomm.DataBaseWithORM.DBLikes;
import com.fenvaza.mallcomm.DataBaseWithORM.DBRead;
import com.fenvaza.mallcomm.Helpers.CategorySettings;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import models.CategoryRecord;
import models.LikeState;
import models.PostRecord;
import models.PostType;
import states.DisplayState;
import states.ItemState;
import states.PostState;

@RunWith(RobolectricTestRunner.class)
public class SyncSubscribersTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final CategoryRecord category = new CategoryRecord(7, "news", new CategorySettings(true, false), new CategoryRecord.DisplaySettings(false));
    /**
     * Two posts in the same category; only copies of post 1 should follow its updates.
     */
    private final PostRecord post = new PostRecord(context, 1, 7, "news", PostType.News, "Opening", false);
    private final PostRecord other = new PostRecord(context, 2, 7, "news", PostType.News, "Closing", false);
    private final List<PostState> shown = new ArrayList<>();

    private <S extends PostState> S show(S state) {
        state.attach();
        shown.add(state);
        return state;
    }

    @After
    public void hideAll() {
        for (PostState state : shown) {
            state.detach();
        }
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void favouritingAPostStoresItAndUpdatesItsOtherCopies() {
        DisplayState a = show(new DisplayState(category, post));
        DisplayState b = show(new DisplayState(category, post));
        DisplayState c = show(new DisplayState(category, other));
        // The copy's own value is set first, then the setter stores that flag and spreads it.
        a.favourite.setValue(true);
        FavouriteSubscriber.setFavourite(a, new DBFavourite(context, post.id), true);
        // Delivery to the other copies goes through the main looper, hence the idle.
        idle();
        assertTrue(new DBFavourite(context, post.id).isFavourite());
        assertTrue(b.favourite.getValue());
        // A copy of another post keeps its value.
        assertFalse(c.favourite.getValue());
    }

    @Test
    public void favouritingAnItemStoresItAndUpdatesItsOtherCopies() {
        ItemState a = show(new ItemState(category, post));
        ItemState b = show(new ItemState(category, post));
        a.favourite.setValue(true);
        FavouriteSubscriber.setFavourite(a, new DBFavourite(context, post.id), true);
        idle();
        assertTrue(new DBFavourite(context, post.id).isFavourite());
        assertTrue(b.favourite.getValue());
    }

    @Test
    public void aFlagThatAlreadyMatchesTheStoreIsNeitherStoredNorBroadcast() {
        // The store already holds true before any state exists.
        new DBFavourite(context, post.id).update(category.getId(), true);
        DisplayState a = show(new DisplayState(category, post));
        DisplayState b = show(new DisplayState(category, post));
        a.favourite.setValue(true);
        FavouriteSubscriber.setFavourite(a, new DBFavourite(context, post.id), true);
        idle();
        // Nothing is broadcast, so the second copy keeps its initial false.
        assertFalse(b.favourite.getValue());
    }

    @Test
    public void likingAPostStoresItAndUpdatesItsOtherCopies() {
        DisplayState a = show(new DisplayState(category, post));
        DisplayState b = show(new DisplayState(category, post));
        a.likes.setValue(LikeState.Liked);
        LikesSubscriber.setLikes(a, new DBLikes(context, post.id), LikeState.Liked);
        idle();
        assertEquals(LikeState.Liked, new DBLikes(context, post.id).getLikes());
        assertEquals(LikeState.Liked, b.likes.getValue());
    }

    @Test
    public void markingAPostReadStoresItAndUpdatesItsOtherCopies() {
        DisplayState a = show(new DisplayState(category, post));
        DisplayState b = show(new DisplayState(category, post));
        a.read.setValue(true);
        ReadSubscriber.setRead(a, new DBRead(context, post.id), true);
        idle();
        assertTrue(new DBRead(context, post.id).isRead());
        assertTrue(b.read.getValue());
    }

    @Test
    public void theStoredLikeStateIsPushedIntoEveryCopyOfThePost() {
        // The like is stored before any state is attached; the sync event then reads it back.
        new DBLikes(context, post.id).saveLikes(LikeState.Liked);
        DisplayState a = show(new DisplayState(category, post));
        DisplayState c = show(new DisplayState(category, other));
        EventBus.getDefault().post(new PostLinkSync(post));
        idle();
        assertEquals(LikeState.Liked, a.likes.getValue());
        // The other post's copy keeps None.
        assertEquals(LikeState.None, c.likes.getValue());
    }
}
