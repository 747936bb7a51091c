/*
 * Runs SubmitPluginData against StandInServer, reached through the JVM's HTTP proxy properties. A
 * saved submission is sent with sendPending, and the alert shown afterwards, together with what
 * the server received, tells whether it was kept for a retry, sent, or not sent again. After each
 * send the test pumps the main looper until a dialog appears. A second case shows an expired
 * submission reading as failed without any send.
 */
package plugin.submit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import java.net.ServerSocket;
import java.net.URL;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SubmitPluginDataTest {
    // The submission keeps only the plugin URL's scheme and host, so it reaches the stand-in
    // through the JVM's HTTP proxy settings.
    private static final String PLUGIN_URL = "http://plugins.invalid:8080/plugins/form";
    private StandInServer server;

    /**
     * exit_on_submitted is the number 1 here, whereas PluginSubmissionTest passes it as a string.
     */
    private static String config(String sendUntil) {
        return "{\"end_point\":\"plugin/submit\",\"send_until\":\"" + sendUntil + "\","
                + "\"alert_success\":{\"title\":\"Sent\",\"message\":\"ok\"},"
                + "\"alert_retry\":{\"title\":\"Later\",\"message\":\"retry\"},"
                + "\"alert_failure\":{\"title\":\"Failed\",\"message\":\"no\"},\"exit_on_submitted\":1}";
    }

    private static PluginSubmission submission(String id, String sendUntil) throws Exception {
        return new PluginSubmission(12, PLUGIN_URL, id, "answers", config(sendUntil));
    }

    /**
     * Polls every 10 ms for up to millis (15000 gives 1500 rounds), idling the main looper each
     * round so that posted work runs. The last idle runs anything posted after the final check. On
     * timeout it returns without failing, so callers assert afterwards.
     */
    private static void await(BooleanSupplier condition, int millis) throws InterruptedException {
        for (int i = 0; i < millis / 10 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String sendAndShow(Activity activity) throws InterruptedException {
        // Reset first so that a dialog from an earlier send cannot end the wait below.
        ShadowAlertDialog.reset();
        SubmitPluginData.sendPending(activity, null);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 15000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        return shadowOf(dialog).getTitle().toString();
    }

    private static void useProxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    @After
    public void stopServer() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void retryIsSentAgainUntilItSucceedsAndASuccessIsNotSentAgain() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PluginSubmission saved = submission("form-1", "2999-01-01 00:00:00");
        SubmitPluginData.save(activity, saved);

        // Binding port 0 takes a free port, which is closed again before the send, so the proxy
        // points at a port nothing listens on.
        try (ServerSocket closed = new ServerSocket(0)) {
            useProxy(closed.getLocalPort());
        }
        assertEquals("Later", sendAndShow(activity));   // no server: kept for a retry

        server = StandInServer.start();
        // Only the proxy changes between the two sends. The same saved submission goes out again.
        useProxy(new URL(server.url()).getPort());
        assertEquals("Sent", sendAndShow(activity));
        StandInServer.Request post = server.await(StandInServer.PLUGIN_PATH, 1, 1000).get(0);
        assertEquals("POST", post.method);
        assertEquals("/plugin/submit", post.path);
        // The data form field carries the plugin data followed by the category and webview
        // version, with no plugin_data= key in front.
        assertEquals("answers&categoryid=12&webview_version=10", post.form("data"));

        // A submission that succeeded must not be sent again: after another sendPending and a
        // second of looper time, the server still holds only the one request.
        SubmitPluginData.sendPending(activity, null);
        await(() -> false, 1000);
        assertEquals(server.received().toString(), 1, server.received().size());
    }

    @Test
    public void expiredSubmissionShowsFailure() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PluginSubmission expired = submission("old", "2000-01-01 00:00:00");
        // A send_until in the past makes the submission failed and not retryable straight from
        // construction.
        assertTrue(expired.isFailed());
        assertFalse(expired.canRetry());
        assertTrue(PluginSubmission.showFirst(activity, Arrays.asList(expired), null));
        assertEquals("Failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
