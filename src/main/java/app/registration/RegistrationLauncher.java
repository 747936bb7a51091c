/*
 * Starts RegistrationActivity from the given activity, passing the centre code as the extra that
 * screen displays.
 */
package app.registration;

import android.app.Activity;
import android.content.Intent;

public class RegistrationLauncher {
    /**
     * Starts registration (log-in) for the centre.
     */
    public static void launch(Activity activity, String centreCode) {
        activity.startActivity(new Intent(activity, RegistrationActivity.class)
                .putExtra(RegistrationActivity.EXTRA_CENTRE_CODE, centreCode));
    }
}
