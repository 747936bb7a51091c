/*
 * Checks how PostSubscriber and MallItemSubscriber open a post or item in the app's MainActivity.
 * Each test builds records of category 7 and attaches states with show(), which hideAll detaches
 * afterwards. act() then opens the category's screen through ActionRouter and hands the same
 * ActionEvent to the subscriber, idling the main looper after each step. Results are read from the
 * fragment in android.R.id.content. For a single page that is its text view; for paged display it
 * is its ViewPager and the resumed child fragment. startApp logs the user out before each test,
 * which the login-prompt test relies on.
 */
package events.subscribers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fenvaza.mallcomm.Helpers.ActionRouter;
import com.fenvaza.mallcomm.Helpers.CategorySettings;
import com.fenvaza.mallcomm.Helpers.SessionState;
import com.fenvaza.mallcomm.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import events.ActionEvent;
import models.CategoryRecord;
import models.PostRecord;
import models.PostType;
import states.DisplayState;
import states.ItemState;
import states.ListDisplayState;
import states.PostState;

@RunWith(RobolectricTestRunner.class)
public class OpenSubscribersTest {

    /**
     * The Robolectric application context, used for every PostRecord.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<PostState> shown = new ArrayList<>();
    private MainActivity activity;

    @Before
    public void startApp() {
        // Set before the activity is built, so every test starts logged out.
        SessionState.getCurrent().loggedIn = false;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void hideAll() {
        for (PostState state : shown) {
            state.detach();
        }
    }

    private CategoryRecord category(boolean multiItem) {
        // Id 7 matches the category id given to every post below; multiItem switches between
        // single and paged display in the tests.
        return new CategoryRecord(7, "offers", new CategorySettings(true, false), new CategoryRecord.DisplaySettings(multiItem));
    }

    private PostRecord post(long id, PostType type, String title, boolean loginRequired) {
        return new PostRecord(context, id, 7, "offers", type, title, loginRequired);
    }

    /**
     * Attached states are the ones the subscribers page across, as the list tests show.
     */
    private <S extends PostState> S show(S state) {
        state.attach();
        shown.add(state);
        return state;
    }

    /** Shows the category's screen as the app would, then lets the state's subscriber handle its action. */
    private void act(ActionSubscriber subscriber, CategoryRecord category) {
        ActionEvent event = new ActionEvent(category, "open");
        new ActionRouter(null).open(event);
        idle();
        // The subscriber handles the event only after the category screen is in place.
        subscriber.handle(event);
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment onShow() {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private ViewPager pager() {
        return (ViewPager) onShow().getView();
    }

    /**
     * The resumed child page is the one on screen; returns null if no page is resumed.
     */
    private String currentPage() {
        for (Fragment page : onShow().getChildFragmentManager().getFragments()) {
            if (page.isResumed()) {
                return ((TextView) page.getView()).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void aProtectedPostAsksALoggedOutUserToLogIn() {
        CategoryRecord category = category(false);
        DisplayState state = show(new DisplayState(category, post(1, PostType.News, "Members night", true)));
        act(new PostSubscriber(state), category);
        // A login dialog appears instead of the post.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertSame(ActionEvent.class, onShow().getClass());
    }

    @Test
    public void aPostOfASingleItemCategoryOpensOnItsOwn() {
        CategoryRecord category = category(false);
        DisplayState state = show(new DisplayState(category, post(1, PostType.News, "Opening", false)));
        // A second post of the same category is attached, yet a single-item category opens only
        // the chosen one.
        show(new DisplayState(category, post(2, PostType.News, "Closing", false)));
        act(new PostSubscriber(state), category);
        assertEquals("Opening\nNone", ((TextView) onShow().getView()).getText().toString());
    }

    @Test
    public void aListRowPagesAcrossTheRowsTheUserMayOpen() {
        CategoryRecord category = category(false);
        ListDisplayState row = show(new ListDisplayState(category, post(1, PostType.News, "A", false)));
        show(new ListDisplayState(category, post(2, PostType.News, "B", false)));
        // Of the four attached states, the members-only row is dropped for a logged-out user and
        // the DisplayState is not a row, leaving two pages.
        show(new ListDisplayState(category, post(3, PostType.News, "Members", true)));
        show(new DisplayState(category, post(4, PostType.News, "Not a row", false)));
        act(new PostSubscriber(row), category);
        assertEquals(2, pager().getAdapter().getCount());
        assertEquals("A\nNone", currentPage());
    }

    @Test
    public void aMultiItemPostPagesWithUpToThreeRelatedOffers() {
        CategoryRecord category = category(true);
        show(new DisplayState(category, post(10, PostType.Event, "Sale", false)));
        show(new DisplayState(category, post(11, PostType.Offer, "Other", false)));
        DisplayState current = show(new DisplayState(category, post(12, PostType.Offer, "Sale", false)));
        show(new DisplayState(category, post(13, PostType.Offer, "Sale", false)));
        show(new DisplayState(category, post(14, PostType.Offer, "Sale", false)));
        show(new DisplayState(category, post(15, PostType.Offer, "Sale", false)));
        show(new DisplayState(category, post(16, PostType.Offer, "Sale", false)));
        act(new PostSubscriber(current), category);
        // All seven attached states become pages, and post 12 is at position 2. Its page lists the
        // ids of the next three offers titled Sale (13, 14 and 15), so 16 is not listed, and
        // neither is the event or the differently titled offer.
        assertEquals(7, pager().getAdapter().getCount());
        assertEquals(2, pager().getCurrentItem());
        assertEquals("Sale\nNone\n13\n14\n15", currentPage());
    }

    @Test
    public void anItemOpensOnItsOwn() {
        CategoryRecord category = category(false);
        ItemState item = show(new ItemState(category, post(5, PostType.Standard, "Shoe shop", false)));
        act(new MallItemSubscriber(item), category);
        // An item's text is its category id, a slash, then its own id.
        assertEquals("7/5", ((TextView) onShow().getView()).getText().toString());
    }

    @Test
    public void aMultiItemCategoryPagesAcrossItsItems() {
        CategoryRecord category = category(true);
        show(new ItemState(category, post(5, PostType.Standard, "Shoe shop", false)));
        ItemState item = show(new ItemState(category, post(6, PostType.Standard, "Book shop", false)));
        act(new MallItemSubscriber(item), category);
        // Both items of the multi-item category become pages, opening at the chosen one.
        assertEquals(2, pager().getAdapter().getCount());
        assertEquals("7/6", currentPage());
    }
}
