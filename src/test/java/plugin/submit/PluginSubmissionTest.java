/*
 * Checks PluginSubmission through its saved JSON form: each case is built from a config, written
 * with toString, given a status and read back with parse. The tests then check which alert
 * showFirst picks, the URL it saves and how it reads exit_on_submitted.
 */
package plugin.submit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PluginSubmissionTest {
    private static final String ALERTS = "\"alert_success\":{\"title\":\"Sent\",\"message\":\"m\"},"
            + "\"alert_retry\":{\"title\":\"Later\",\"message\":\"m\"},\"alert_failure\":{\"title\":\"Failed\",\"message\":\"m\"}";

    /**
     * The status is set on the saved JSON rather than through the constructor, so each case goes
     * through parse the way a stored submission would. The extra text is spliced in after ALERTS,
     * so it must start with a comma.
     */
    private static PluginSubmission submission(String id, String status, String extra) throws Exception {
        String config = "{\"end_point\":\"plugin/submit\",\"send_until\":\"2999-01-01 00:00:00\"," + ALERTS + extra + "}";
        PluginSubmission built = new PluginSubmission(5, "https://plugins.example:8443/path?x=1", id, "d", config);
        JSONObject saved = new JSONObject(built.toString()).put("status", status);
        return PluginSubmission.parse(saved.toString());
    }

    private static String shownTitle(PluginSubmission... submissions) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // showFirst must report that it showed a dialog, and the title of the newest dialog tells
        // which alert it used.
        assertTrue(PluginSubmission.showFirst(activity, Arrays.asList(submissions), null));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void showFirstPrefersAFailureThenAnyNotYetSentThenTheFirst() throws Exception {
        PluginSubmission sent = submission("a", "Success", "");
        PluginSubmission retry = submission("b", "Retry", "");
        PluginSubmission failed = submission("c", "Failure", "");
        // The failure wins even though it is listed last. Without it, the Retry entry wins over
        // the earlier success.
        assertEquals("Failed", shownTitle(sent, retry, failed));
        assertEquals("Later", shownTitle(sent, retry));
        assertEquals("Sent", shownTitle(sent, submission("d", "Success", "")));
    }

    @Test
    public void submissionUrlKeepsOnlyThePluginHostAndSavedFormReadsBack() throws Exception {
        JSONObject saved = new JSONObject(submission("a", "Retry", "").toString());
        // The port, path and query of the plugin URL are dropped. The end point, plugin data,
        // category and webview version form the rest.
        assertEquals("https://plugins.example/plugin/submit?plugin_data=d&categoryid=5&webview_version=10",
                saved.getString("submission_url"));
        // A category id of 0 makes parse give null.
        assertNull(PluginSubmission.parse(saved.put("categoryid", 0).toString()));
    }

    @Test
    public void exitOnSubmittedOnlyWhenItReadsAsOne() throws Exception {
        assertTrue(submission("a", "Retry", ",\"exit_on_submitted\":\"1\"").isExitOnSubmitted());
        assertFalse(submission("a", "Retry", ",\"exit_on_submitted\":\"yes\"").isExitOnSubmitted());
        assertFalse(submission("a", "Retry", "").isExitOnSubmitted());
    }
}
