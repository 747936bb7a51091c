/*
 * Enumerates the menu actions and carries out each one. navigate finds the running MainActivity
 * and, for each constant, does one of four things: it opens a screen through the activity, hands a
 * fragment to the ActionRouter, starts an activity or dialog, or asks SessionState for access when
 * the session may not open the screen. fromString maps a stored name back to a constant and falls
 * back to NULL. navigateDefault is the entry point when no menu item is involved.
 */
package app.menu;

import app.dashboard.DashboardPlusFragment;
import app.events.EventsFragment;
import app.help.HelpFragment;
import app.password.ChangePasswordDialog;
import app.registration.RegistrationLauncher;
import app.registration.RegistrationState;

import com.fenvaza.mallcomm.Helpers.ActionRouter;
import com.fenvaza.mallcomm.Helpers.CentreHelper;
import com.fenvaza.mallcomm.Helpers.MenuItemHolder;
import com.fenvaza.mallcomm.Helpers.SessionState;
import com.fenvaza.mallcomm.MainActivity;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.Policies.PolicyActivity;
import com.fenvaza.mallcomm.Policies.PolicyContent;
import com.fenvaza.mallcomm.SearchCentreActivity;

public enum ActionType {
    NULL(""),
    HEADER("HEADER"),
    HOME("HOME"),
    DASHBOARD("DASHBOARD"),
    DASHBOARD_PLUS("DASHBOARD_PLUS"),
    SIDE_BAR("SIDE_BAR"),
    MORE_MENU("MORE_MENU"),
    MY_PROFILE("MY_PROFILE"),
    REGISTER_ANOTHER_ACCOUNT("REGISTER_ANOTHER_ACCOUNT"),
    PICKED("PICKED"),
    FAVOURITES("FAVOURITES"),
    NOTIFICATIONS("NOTIFICATIONS"),
    SEARCH("SEARCH"),
    SETTINGS("SETTINGS"),
    INVITE_BY_CONTACTS("INVITE_BY_CONTACTS"),
    GET_A_LINK("GET_A_LINK"),
    HELP_AND_SUPPORT("HELP_AND_SUPPORT"),
    LOGOUT("LOGOUT"),
    MY_EVENTS("MY_EVENTS"),
    CHANGE_PASSWORD("CHANGE_PASSWORD"),
    TERMS_AND_CONDITIONS("TERMS_AND_CONDITIONS"),
    PRIVACY_POLICY("PRIVACY_POLICY");
    
    /**
     * The label is stored, but fromString matches on the constant name through valueOf, not on
     * this label.
     */
    final String label;

    public boolean navigate(MenuItemHolder holder, ActionRouter router, String subtitle, int categoryId, int streamId) {
        MainActivity activity = MainActivity.getInstance();
        // With no live activity nothing can be shown, so the call returns false before any branch
        // runs.
        if (activity == null) {
            return false;
        }
        switch (this) {
            case HOME:
            case DASHBOARD:
                activity.showHome(router);
                break;
            case DASHBOARD_PLUS:
                router.open(DashboardPlusFragment.newInstance(holder));
                break;
            case SIDE_BAR:
                activity.showSideBar(router);
                break;
            case MORE_MENU:
                // When SessionState refuses, the screen is not opened. An access request is made
                // instead, and the call still returns true.
                if (SessionState.canOpenMoreMenu()) {
                    activity.showMoreMenu(router, subtitle);
                    break;
                }
                SessionState.requestMoreMenuAccess();
                break;
            case MY_PROFILE:
                if (SessionState.canOpenProfile()) {
                    activity.showMyProfile(router, subtitle);
                    break;
                }
                SessionState.requestProfileAccess();
                break;
            case REGISTER_ANOTHER_ACCOUNT:
                // A boolean app resource picks the flow. When it is true, stored registration
                // state is cleared and registration starts for the current centre code. When it is
                // false, the centre search screen opens.
                if (MallcommApplication.getBooleanResource(2130968611)) {
                    RegistrationState.clear();
                    RegistrationLauncher.launch(activity, SessionState.getCurrent().centreCode);
                    break;
                }
                SearchCentreActivity.start(activity);
                break;
            case PICKED:
                // The most specific target wins: a positive stream id first, then a positive
                // category id, otherwise plain content. Example: streamId 5 with categoryId 3
                // opens stream 5 and passes the category along; streamId 0 with categoryId 3 opens
                // category 3.
                if (streamId > 0) {
                    CentreHelper.openStream(subtitle, categoryId, streamId, router);
                    break;
                }
                if (categoryId > 0) {
                    CentreHelper.openCategory(activity, subtitle, categoryId, router);
                    break;
                }
                CentreHelper.openContent(activity, subtitle, router);
                break;
            case FAVOURITES:
                // Favourites need both the feature switch and access; failing either one sends an
                // access request instead.
                if (SessionState.isFavouritesEnabled() && SessionState.canOpenFavourites()) {
                    activity.showFavourites(router, subtitle);
                    break;
                }
                SessionState.requestFavouritesAccess();
                break;
            case NOTIFICATIONS:
                activity.showNotifications(router, subtitle);
                break;
            case SEARCH:
                activity.showSearch(router, subtitle);
                break;
            case SETTINGS:
                activity.showSettings(router);
                break;
            case INVITE_BY_CONTACTS:
                activity.showInviteByContacts(subtitle, router);
                break;
            case GET_A_LINK:
                activity.getALink();
                break;
            case HELP_AND_SUPPORT:
                router.open(HelpFragment.newInstance(subtitle, MallcommApplication.getStringResource(2131887076)));
                break;
            case LOGOUT:
                activity.logout();
                break;
            case MY_EVENTS:
                router.open(EventsFragment.newInstance(null, subtitle));
                break;
            case CHANGE_PASSWORD:
                ChangePasswordDialog.show(activity);
                break;
            case TERMS_AND_CONDITIONS:
                PolicyActivity.start(activity, PolicyContent.Type.TermsAndConditions);
                break;
            case PRIVACY_POLICY:
                PolicyActivity.start(activity, PolicyContent.Type.PrivacyPolicy);
                break;
            // NULL and HEADER have no case of their own, so they end here and return false.
            default:
                return false;
        }
        return true;
    }

    private ActionType(String label) {
        this.label = label;
    }

    public static ActionType fromString(String value) {
        try {
            // valueOf throws for an unknown name and NullPointerException for null. Both are
            // logged and mapped to NULL, so callers never get null back.
            return valueOf(value);
        } catch (Exception ex) {
            MallcommApplication.logException(ex);
            return NULL;
        }
    }

    public ActionRouter toRouter() {
        return new ActionRouter(this);
    }

    public String getName() {
        return name();
    }

    public boolean isHomeLike() {
        // HOME, DASHBOARD and DASHBOARD_PLUS count as home; MenuAction.isHomeTarget also adds
        // picked categories flagged as home.
        switch (this) {
            case HOME:
            case DASHBOARD:
            case DASHBOARD_PLUS:
                return true;
            default:
                return false;
        }
    }

    public boolean navigateDefault(ActionRouter router, String subtitle, int categoryId, int streamId) {
        // No menu item is at hand here, so the holder is null; among the branches, only
        // DASHBOARD_PLUS reads the holder.
        return navigate(null, router, subtitle, categoryId, streamId);
    }
}
