package app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.fenvaza.mallcomm.MainActivity;
import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.models.VMEPoi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/**
 * The mall app's map screen from the launcher activity, the sample venue served by the stand-in
 * server. A fix that reaches the map enables the SDK's location tracker button; one off the map is dropped by the SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {
    private static final String OFFSET_TOAST = "Your location will be offset since you are too far from the map";

    private StandInServer server;
    private ActivityController<MainActivity> launch;
    private MainActivity activity;

    @Before
    public void setUp() throws IOException {
        server = StandInServer.start().addVenue("sample", new File("stubs/venue/sample")).useForSdk();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The launcher shows the map screen, which loads the sample venue from the server and shows the map. */
    @Test
    public void launcherShowsSampleVenueMap() throws Exception {
        showMap();
        assertTrue(server.received().stream().anyMatch(r -> r.path.startsWith("/sample/") && r.path.contains(".zip")));
        assertTrue(activity.findViewById(R.id.selectorView).isShown());
    }

    /** Permission asked once after load; a far fix is offset onto the venue with the toast; updates stop on pause. */
    @Test
    public void livePositionOffsetOntoVenueAndStopsOnPause() throws Exception {
        showMap();
        PermissionsRequest asked = grantLocation();
        View tracker = activity.findViewById(R.id.trackerButton);
        assertFalse(tracker.isEnabled());

        locations().simulateLocation(fix(51.50, -0.10));
        until(tracker::isEnabled);
        assertEquals(OFFSET_TOAST, ShadowToast.getTextOfLatestToast());

        launch.pause();
        assertTrue(locations().getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        launch.resume();
        idle();
        assertEquals(1, locations().getLocationRequests(LocationManager.GPS_PROVIDER).size());
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
    }

    /** A fix within 0.1 degrees of the venue's "outside" POI passes unshifted: off the map it is dropped, with no toast. */
    @Test
    public void nearFixPassesUnshifted() throws Exception {
        showMap();
        grantLocation();
        View tracker = activity.findViewById(R.id.trackerButton);

        locations().simulateLocation(fix(48.93, 2.30));
        idle();
        assertFalse(tracker.isEnabled());
        assertNull(ShadowToast.getTextOfLatestToast());

        nextFix();
        locations().simulateLocation(fix(48.8602, 2.3005));
        until(tracker::isEnabled);
    }

    /** A route from the user's position is spoken instruction by instruction through text-to-speech. */
    @Test
    public void routeInstructionsSpoken() throws Exception {
        showMap();
        grantLocation();
        locations().simulateLocation(fix(48.8602, 2.3005));
        until(activity.findViewById(R.id.trackerButton)::isEnabled);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Robolectric's text-to-speech never reports its start: done here as the engine would.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        activity.findViewById(R.id.locatePoiViewButton).performClick();
        until(() -> activity.findViewById(R.id.listView) != null && activity.findViewById(R.id.listView).isShown());
        ((SearchView) activity.findViewById(R.id.searchView)).setQuery("Game Zone", false);
        ListView list = activity.findViewById(R.id.listView);
        until(() -> list.getAdapter().getCount() > 0 && list.getAdapter().getItem(0) instanceof VMEPoi);
        assertEquals("shop06", ((VMEPoi) list.getAdapter().getItem(0)).getId());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        until(() -> activity.findViewById(R.id.goButton) != null && activity.findViewById(R.id.goButton).isShown());
        activity.findViewById(R.id.goButton).performClick();
        until(() -> shadowOf(tts).getLastSpokenText() != null);
        String first = ((TextView) activity.findViewById(R.id.instructionText)).getText().toString();
        assertEquals(first, shadowOf(tts).getLastSpokenText());
        assertEquals(TextToSpeech.QUEUE_FLUSH, shadowOf(tts).getQueueMode());

        activity.findViewById(R.id.navigationViewNextButton).performClick();
        until(() -> !first.equals(shadowOf(tts).getLastSpokenText()));
    }

    /** Starts the launcher activity, accepts the download prompt and waits for the map's floor selector. */
    private void showMap() throws Exception {
        launch = Robolectric.buildActivity(MainActivity.class).setup();
        activity = launch.get();
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> activity.findViewById(R.id.selectorView) != null && activity.findViewById(R.id.selectorView).isShown());
    }

    /** The location permission request made after the map loaded, granted as the user would. */
    private PermissionsRequest grantLocation() throws Exception {
        until(() -> shadowOf(activity).getLastRequestedPermission() != null);
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(3001, asked.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        idle();
        return asked;
    }

    private ShadowLocationManager locations() {
        return shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** Lets the request's 10 s interval and the SDK's 1 s between accepted fixes pass. */
    private static void nextFix() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Thread.sleep(1100);
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
