/*
 * Runs the SDK's server jobs against a StandInServer that serves a copy of the sample venue under
 * the hash "sample". It covers the online map load with and without a download prompt, the venue
 * cache, the custom data refresh, the statistics upload and usage reports. Each test first copies
 * the venue into a temporary folder, so tests that edit descriptor.json or custom data leave the
 * stubs untouched. The server is stopped after each test. Controllers come from controller(),
 * whose listener counts data loads in loads; tests idle until that count, or the server's recorded
 * requests, reach the expected value.
 */
package com.renlevex.visiomoveessential;

import static com.renlevex.visiomoveessential.SampleMapHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.widget.TextView;

import com.renlevex.visiomoveessential.callbacks.VMECustomDataRefreshCallback;
import com.renlevex.visiomoveessential.internal.models.VMEStatisticsHelper;
import com.renlevex.visiomoveessential.listeners.VMELifeCycleListener;
import com.renlevex.visiomoveessential.models.VMEVenueInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import server.StandInServer;

/** The SDK's jobs that need a server (online load, 12 custom data, 13 statistics, 14 usage report), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MapServerTest {

    /**
     * JUnit creates this folder before each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;
    private File venue;
    private Activity activity;
    /**
     * Shared by every controller a test builds, since each listener adds one; a test that loads
     * twice waits for 2.
     */
    private int loads;

    @Before
    public void setUp() throws IOException {
        venue = folder.newFolder("venue");
        SampleMapHost.copySampleVenue(venue.toPath());
        // Registers the copy under "sample", the hash every controller here asks for.
        server = StandInServer.start().addVenue("sample", venue).useForSdk();
        // A plain activity used as context; unlike SampleMapHost, no AppCompat theme is set.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Stopped after each test, so the next test starts with a new server and an empty request
        // log.
        server.stop();
    }

    /** Online load: the prompt accepted as a user would, the venue comes from the server; the next load from the cache. */
    @Test
    public void loadsVenueFromServerThenFromCache() throws Exception {
        VMEMapController controller = controller(true);
        controller.loadMapData();
        // With the prompt on, the load waits on an AlertDialog; pressing its positive button, as a
        // user would, lets the download go ahead.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> loads == 1);
        // Exactly one zip request for the venue bundle.
        assertEquals(1, zipDownloads());

        // Reset so that the assertion below sees only a dialog from the second load.
        ShadowAlertDialog.reset();
        controller(true).loadMapData();
        idleUntil(() -> loads == 2);
        // A fresh controller finds the bundle in the cache: no prompt, and still one zip download
        // in total.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, zipDownloads());
    }

    /** A declined download leaves no bundle: the SDK's error view. */
    @Test
    public void declinedDownloadEndsInErrorView() throws Exception {
        // Only this test loads a map view, because the error is shown inside it.
        VMEMapView mapView = new VMEMapView(activity, null);
        activity.setContentView(mapView);
        VMEMapController controller = controller(true);
        controller.loadMapView(mapView);
        controller.loadMapData();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Refusing leaves no bundle, so the view shows the BundleUpdater_NoHashNoAsset text and
        // mapDataDidLoad never runs.
        idleUntil(() -> mapView.findViewById(R.id.errorText) != null);
        assertEquals(activity.getString(R.string.BundleUpdater_NoHashNoAsset),
                ((TextView) mapView.findViewById(R.id.errorText)).getText().toString());
        assertEquals(0, loads);
    }

    /** Custom data comes with the venue; a refresh fetches a newer one; a server without it fails the refresh. */
    @Test
    public void customDataLoadsAndRefreshes() throws Exception {
        // A customData_hash in the descriptor makes the venue carry custom data, served from the
        // file written below.
        SampleMapHost.setMapField(venue.toPath(), "customData_hash", "sample-custom");
        File customData = new File(venue, StandInServer.CUSTOM_DATA_FILE);
        Files.write(customData.toPath(), "{\"offer\":\"first\"}".getBytes(StandardCharsets.UTF_8));
        // The modification time is set here and raised for the second file, so the refresh sees
        // that file as newer.
        customData.setLastModified(1_000_000_000_000L);

        VMEMapController controller = controller(false);
        controller.loadMapData();
        idleUntil(() -> loads == 1);
        assertEquals("first", controller.getCustomData().getString("offer"));

        Files.write(customData.toPath(), "{\"offer\":\"second\"}".getBytes(StandardCharsets.UTF_8));
        customData.setLastModified(1_100_000_000_000L);
        Refresh refresh = new Refresh();
        // Refresh sets message on every finish, so waiting for a non-null message waits for either
        // outcome.
        controller.fetchCustomData(refresh);
        idleUntil(() -> refresh.message != null);
        assertTrue(refresh.success);
        assertEquals("second", controller.getCustomData().getString("offer"));

        // With the file deleted the server answers 404, and the failure message carries that code.
        assertTrue(customData.delete());
        Refresh failed = new Refresh();
        controller.fetchCustomData(failed);
        idleUntil(() -> failed.message != null);
        assertFalse(failed.success);
        assertEquals("Got response code: 404", failed.message);
    }

    /** With statistics on, a record is stored, sent with its hash, and deleted after the server's 200. */
    @Test
    public void statisticsSentAndDeletedAfterServerAnswer() throws Exception {
        VMEMapController controller = controller(false);
        controller.loadMapData();
        idleUntil(() -> loads == 1);
        // Logging is switched on after the load; the wait below sees a record written to the stats
        // table.
        controller.setStatisticsLog(true);
        idleUntil(() -> storedRecords() > 0);

        // Advances the main looper's clock by 61 seconds, so work posted with a delay up to that
        // long runs without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // Waits up to 10 000 ms for one POST to the statistics path; its log form field holds the
        // record's JSON.
        List<StandInServer.Request> posts = server.await(StandInServer.STATISTICS_PATH, 1, 10_000);
        assertEquals(200, posts.get(0).status);
        assertTrue(posts.get(0).form("log").contains("\"sessionInfo\""));
        // After the 200 answer the stored record is deleted, leaving the table empty.
        idleUntil(() -> storedRecords() == 0);
    }

    /** Each data load posts a usage report whose signature the server accepts. */
    @Test
    public void usageReportPostedOnEachLoad() throws Exception {
        controller(false).loadMapData();
        idleUntil(() -> loads == 1);
        List<StandInServer.Request> posts = server.await(StandInServer.USAGE_LOG_PATH, 1, 10_000);
        assertEquals(200, posts.get(0).status);
        // The report body is JSON naming the load action.
        assertTrue(posts.get(0).body.contains("\"action\":\"load\""));

        controller(false).loadMapData();
        idleUntil(() -> loads == 2);
        // A second controller's load adds a second report; await returns both.
        assertEquals(2, server.await(StandInServer.USAGE_LOG_PATH, 2, 10_000).size());
    }

    /** A controller built as MapPresenter builds it (map hash only) counting its data loads. */
    private VMEMapController controller(boolean prompt) {
        VMEMapControllerBuilder builder = new VMEMapControllerBuilder();
        builder.setMapHash("sample");
        // With prompt true, loadMapData asks the user before downloading; with false the tests
        // load without any dialog.
        builder.setPromptUserToDownloadMap(prompt);
        VMEMapController controller = new VMEMapController(activity, builder);
        controller.setLifeCycleListener(new VMELifeCycleListener() {
            @Override
            public void mapDataDidLoad(VMEVenueInfo venueInfo) {
                // Called on each successful data load of this controller.
                loads++;
            }
        });
        return controller;
    }

    /**
     * Counts requests for zip files under the venue's /sample/ path, so the cache test can tell a
     * download from a cached load.
     */
    private long zipDownloads() {
        return server.received().stream().filter(r -> r.path.startsWith("/sample/") && r.path.contains(".zip")).count();
    }

    private long storedRecords() {
        // Rows in the stats table of the SDK's statistics database, read through the helper's
        // shared instance.
        return DatabaseUtils.queryNumEntries(VMEStatisticsHelper.getInstance(activity).getReadableDatabase(), "stats");
    }

    /**
     * Holds the last refresh outcome; message stays null until refreshCustomDataDidFinish runs.
     */
    private static class Refresh implements VMECustomDataRefreshCallback {
        boolean success;
        String message;

        @Override
        public void refreshCustomDataDidFinish(boolean success, String message) {
            this.success = success;
            this.message = message;
        }
    }
}
