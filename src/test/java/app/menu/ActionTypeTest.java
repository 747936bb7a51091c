/*
 * Drives ActionType commands against a live MainActivity under Robolectric and checks where each
 * one lands. The run helper navigates, drains the main looper, then reports the result. It checks
 * in a fixed order: a started activity with its policy type extra, the change-password fragment
 * found by tag, help text, a ScreenFragment's screen name, and otherwise the shown fragment's
 * class name. Session flags are shared static state, so they are set inside tests and reset after
 * each one.
 */
package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import app.help.HelpFragment;
import app.registration.RegistrationActivity;

import com.fenvaza.mallcomm.Helpers.SessionState;
import com.fenvaza.mallcomm.MainActivity;
import com.fenvaza.mallcomm.Policies.PolicyActivity;
import com.fenvaza.mallcomm.ScreenFragment;
import com.fenvaza.mallcomm.SearchCentreActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ActionTypeTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // The centre code must be set before the activity is built. The login test later expects
        // this same "C1" in the registration intent.
        SessionState.getCurrent().centreCode = "C1";
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void resetSession() {
        // SessionState.getCurrent() outlives each test, so without this reset, flags set by one
        // test would carry over into the next.
        SessionState.getCurrent().centreCode = null;
        SessionState.getCurrent().loggedIn = false;
        SessionState.getCurrent().favouritesEnabled = false;
    }

    /** Runs the action and tells what it opened: a screen, a started activity or a dialog. */
    private String run(ActionType type, int categoryId, int streamId) {
        // navigate must report that it handled the action, and a false return fails the test
        // before any result is read.
        assertTrue(type.navigate(null, type.toRouter(), "sub", categoryId, streamId));
        // Idling lets posted fragment transactions and activity starts complete before they are
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so each run sees only what this
        // action started.
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            String extra = started.getStringExtra(PolicyActivity.EXTRA_TYPE);
            return started.getComponent().getShortClassName() + (extra == null ? "" : " " + extra);
        }
        if (activity.getSupportFragmentManager().findFragmentByTag("change_password") != null) {
            return "change password";
        }
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (shown instanceof HelpFragment) {
            return "help: " + ((HelpFragment) shown).getHelpText();
        }
        // Screens the app shows through ScreenFragment are named by their screen string, and any
        // other fragment by its class.
        return shown instanceof ScreenFragment ? ((ScreenFragment) shown).getScreen() : shown.getClass().getSimpleName();
    }

    @Test
    public void eachCommandReachesTheScreenItsCodeNames() {
        // With a logged-in user and favourites enabled, no gate applies, so every command reaches
        // its own screen.
        SessionState.getCurrent().loggedIn = true;
        SessionState.getCurrent().favouritesEnabled = true;
        assertEquals("home", run(ActionType.DASHBOARD, 0, 0));
        assertEquals("DashboardPlusFragment", run(ActionType.DASHBOARD_PLUS, 0, 0));
        assertEquals("side bar", run(ActionType.SIDE_BAR, 0, 0));
        assertEquals("more menu", run(ActionType.MORE_MENU, 0, 0));
        assertEquals("my profile", run(ActionType.MY_PROFILE, 0, 0));
        assertEquals(".SearchCentreActivity", run(ActionType.REGISTER_ANOTHER_ACCOUNT, 0, 0));
        // PICKED goes to the most specific target it is given: a non-zero stream id wins ("stream
        // 4"), then a non-zero category ("category 3"), and otherwise the content screen.
        assertEquals("stream 4", run(ActionType.PICKED, 3, 4));
        assertEquals("category 3", run(ActionType.PICKED, 3, 0));
        assertEquals("content", run(ActionType.PICKED, 0, 0));
        assertEquals("favourites", run(ActionType.FAVOURITES, 0, 0));
        assertEquals("notifications", run(ActionType.NOTIFICATIONS, 0, 0));
        assertEquals("search", run(ActionType.SEARCH, 0, 0));
        assertEquals("settings", run(ActionType.SETTINGS, 0, 0));
        assertEquals("invite by contacts", run(ActionType.INVITE_BY_CONTACTS, 0, 0));
        assertEquals("get a link", run(ActionType.GET_A_LINK, 0, 0));
        assertEquals("help: " + activity.getString(com.fenvaza.mallcomm.R.string.app_help_and_support_text),
                run(ActionType.HELP_AND_SUPPORT, 0, 0));
        assertEquals("EventsFragment", run(ActionType.MY_EVENTS, 0, 0));
        assertEquals(".Policies.PolicyActivity TermsAndConditions", run(ActionType.TERMS_AND_CONDITIONS, 0, 0));
        assertEquals(".Policies.PolicyActivity PrivacyPolicy", run(ActionType.PRIVACY_POLICY, 0, 0));
        // Logging out returns to home and clears the session, which the next line checks through
        // isLoggedIn.
        assertEquals("home", run(ActionType.LOGOUT, 0, 0));
        assertFalse(SessionState.isLoggedIn());
        assertEquals("change password", run(ActionType.CHANGE_PASSWORD, 0, 0));
        // HEADER and NULL lead nowhere, so navigateDefault returns false for them.
        assertFalse(ActionType.HEADER.navigateDefault(ActionType.HEADER.toRouter(), null, 0, 0));
        assertFalse(ActionType.NULL.navigateDefault(ActionType.NULL.toRouter(), null, 0, 0));
    }

    @Test
    public void gatedCommandsAskAGuestToLogInAndRefuseDisabledFavourites() {
        // A guest can still open HOME. The gated commands leave home shown and raise the
        // login-required dialog instead.
        assertEquals("home", run(ActionType.HOME, 0, 0));
        for (ActionType gated : new ActionType[] {ActionType.MORE_MENU, ActionType.MY_PROFILE}) {
            // Clearing the recorded dialogs makes the assertion read the dialog this command
            // raised, not the previous one.
            ShadowAlertDialog.reset();
            assertEquals("home", run(gated, 0, 0));
            assertEquals(activity.getString(com.fenvaza.mallcomm.R.string.app_login_required),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
        // The positive button of the last login dialog starts the registration activity for the
        // current centre code.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("C1", login.getStringExtra(RegistrationActivity.EXTRA_CENTRE_CODE));

        // Logged in but with favourites still disabled, FAVOURITES stays on home and shows the
        // unavailable message.
        SessionState.getCurrent().loggedIn = true;
        assertEquals("home", run(ActionType.FAVOURITES, 0, 0));
        assertEquals(activity.getString(com.fenvaza.mallcomm.R.string.app_favourites_unavailable),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void nothingRunsWithoutTheMainActivity() {
        // Once the activity is destroyed, its static instance is cleared and navigateDefault
        // refuses to run, returning false.
        controller.pause().stop().destroy();
        assertNull(MainActivity.getInstance());
        assertFalse(ActionType.HOME.navigateDefault(ActionType.HOME.toRouter(), null, 0, 0));
    }
}
